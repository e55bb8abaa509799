package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Answer;

import org.json.JSONObject;

/**
 * The answers of a question ("parentToken", in A to D order) or one answer ("token").
 */
public class GetAnswers extends BackgroundTask {

    private JSONObject where;

    public GetAnswers(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Answer.class, where, "parentToken", "parent_token", "token", "token");
    }
}
