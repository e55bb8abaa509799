package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Part;

import org.json.JSONObject;

/**
 * A part by "id" or "token", the parts of a chapter ("chapterToken"), or the first not
 * completed part of "chapterToCheck" after the part whose id is "nextPart".
 */
public class GetParts extends BackgroundTask {

    private JSONObject where;

    public GetParts(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        if (where.has("nextPart")) {
            return database().select(Part.class, "chapter_token = ? AND id > ? AND completed = 0",
                    new String[]{where.getString("chapterToCheck"), where.getString("nextPart")}, "id", "1");
        }
        return selectEqual(Part.class, where, "id", "id", "token", "token", "chapterToken", "chapter_token");
    }
}
