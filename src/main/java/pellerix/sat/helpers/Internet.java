/*
 * Works for one activity. isNetworkConnected asks the connectivity service about the active
 * network. The two dialog methods share showDialog and differ only in their title and message
 * resources.
 */
package pellerix.sat.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import pellerix.sat.R;

/**
 * Whether the device is online, and the dialogs shown when it is not or the server fails.
 */
public class Internet {

    private Activity activity;

    public Internet(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and counts as offline. So does a network that exists but is
        // not connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void showNoInternetDialog() {
        showDialog(R.string.no_internet, R.string.no_internet_description);
    }

    public void showConnectionProblemDialog() {
        showDialog(R.string.connection_problem, R.string.connection_problem_description);
    }

    /**
     * title and message are string resource ids. Colours and the single OK button are fixed, so
     * both dialogs look alike.
     */
    private void showDialog(int title, int message) {
        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.colorPrimaryDark)
                .setButtonsColorRes(R.color.colorPrimaryDark)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
