/*
 * Reads practices through selectEqual on the worker thread, matching the where key token against
 * column token. Without that key the selection is null and every practice comes back in id order,
 * as MainActivity's empty where asks.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Practice;

import org.json.JSONObject;

/**
 * A practice by "token", or all practices.
 */
public class GetPractices extends BackgroundTask {

    private JSONObject where;

    public GetPractices(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Practice.class, where, "token", "token");
    }
}
