package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Answer;

/**
 * Writes the answer back to its row; gives the number of rows written.
 */
public class UpdateAnswer extends BackgroundTask {

    private Answer answer;

    public UpdateAnswer(Activity activity, Answer answer, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.answer = answer;
    }

    @Override
    protected Object work() {
        return database().update(answer);
    }
}
