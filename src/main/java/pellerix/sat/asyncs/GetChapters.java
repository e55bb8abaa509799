/*
 * Reads chapters through selectEqual on the worker thread: the key token matches column token, and
 * practiceToken matches practice_token. Both are joined with AND when given, and results are
 * ordered by id. An empty where returns every chapter.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Chapter;

import org.json.JSONObject;

/**
 * A chapter by "token", or the chapters of a practice ("practiceToken").
 */
public class GetChapters extends BackgroundTask {

    private JSONObject where;

    public GetChapters(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Chapter.class, where, "token", "token", "practiceToken", "practice_token");
    }
}
