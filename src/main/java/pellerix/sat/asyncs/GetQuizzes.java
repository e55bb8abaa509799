/*
 * Reads quizzes through selectEqual, matching the where key id against column id. The result is a
 * list of the rows with that id, or every quiz when id is absent.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Quiz;

import org.json.JSONObject;

/**
 * A quiz by "id".
 */
public class GetQuizzes extends BackgroundTask {

    private JSONObject where;

    public GetQuizzes(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Quiz.class, where, "id", "id");
    }
}
