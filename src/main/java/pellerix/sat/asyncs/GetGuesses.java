package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Guess;

import org.json.JSONObject;

/**
 * The guesses of a quiz ("quizId"), or of one of its questions (with "questionId").
 */
public class GetGuesses extends BackgroundTask {

    private JSONObject where;

    public GetGuesses(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Guess.class, where, "quizId", "quizId", "questionId", "questionId");
    }
}
