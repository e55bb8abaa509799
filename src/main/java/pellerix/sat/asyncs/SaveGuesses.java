/*
 * Calls DatabaseHelper.insert once per guess on the worker thread. The delegate gets an ArrayList
 * of Long in which ids.get(i) belongs to guesses.get(i), and an empty guess list gives an empty
 * result.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Guess;

import java.util.ArrayList;

/**
 * Inserts the guesses and gives their new ids, in the same order.
 */
public class SaveGuesses extends BackgroundTask {

    private ArrayList<Guess> guesses;

    public SaveGuesses(Activity activity, ArrayList<Guess> guesses, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.guesses = guesses;
    }

    @Override
    protected Object work() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Guess item : guesses) {
            ids.add(database().insert(item));
        }
        return ids;
    }
}
