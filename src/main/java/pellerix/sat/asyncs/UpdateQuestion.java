package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Question;

/**
 * Writes the question back to its row; gives the number of rows written.
 */
public class UpdateQuestion extends BackgroundTask {

    private Question question;

    public UpdateQuestion(Activity activity, Question question, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.question = question;
    }

    @Override
    protected Object work() {
        return database().update(question);
    }
}
