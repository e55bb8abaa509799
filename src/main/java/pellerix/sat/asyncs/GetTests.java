/*
 * Reads tests through selectEqual, matching the where keys id and token against the same-named
 * columns, joined with AND when both are given. MainActivity passes an empty where and so gets
 * every test in id order.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Test;

import org.json.JSONObject;

/**
 * A test by "id" or "token", or all tests.
 */
public class GetTests extends BackgroundTask {

    private JSONObject where;

    public GetTests(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        return selectEqual(Test.class, where, "id", "id", "token", "token");
    }
}
