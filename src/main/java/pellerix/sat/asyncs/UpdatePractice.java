package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Practice;

/**
 * Writes the practice back to its row; gives the number of rows written.
 */
public class UpdatePractice extends BackgroundTask {

    private Practice practice;

    public UpdatePractice(Activity activity, Practice practice, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.practice = practice;
    }

    @Override
    protected Object work() {
        return database().update(practice);
    }
}
