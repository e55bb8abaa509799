package pellerix.sat.fragments;

import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * A question page; the activity that hosts it listens for its interactions.
 */
public class QuestionFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
