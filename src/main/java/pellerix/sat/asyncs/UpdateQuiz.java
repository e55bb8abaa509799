package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Quiz;

/**
 * Writes the quiz back to its row; gives the number of rows written.
 */
public class UpdateQuiz extends BackgroundTask {

    private Quiz quiz;

    public UpdateQuiz(Activity activity, Quiz quiz, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.quiz = quiz;
    }

    @Override
    protected Object work() {
        return database().update(quiz);
    }
}
