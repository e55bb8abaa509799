package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Question;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Questions by "token", "idSet" (ids joined with commas, kept in that order), "partToken",
 * "testToken" or "getRandom" (that many at random, bookmarked ones only when "bookmarked" is
 * "yes"). A part's and a random set's premium questions are left out unless the user is premium;
 * "getPartPremiumCount" (a part token) counts them.
 */
public class GetQuestions extends BackgroundTask {

    private JSONObject where;

    public GetQuestions(Activity activity, AsyncResponse delegate, JSONObject where, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.where = where;
    }

    @Override
    protected Object work() throws Exception {
        String free = new OurPreferences(activity).checkIfPremium() ? "" : " AND premium = 0";
        if (where.has("getPartPremiumCount")) {
            return database().select(Question.class, "part_token = ? AND premium > 0",
                    new String[]{where.getString("getPartPremiumCount")}, null, null).size();
        } else if (where.has("getRandom")) {
            String bookmarked = where.optString("bookmarked").equals("yes") ? " AND bookmarked > 0" : "";
            return database().select(Question.class, "1 = 1" + free + bookmarked, null, "RANDOM()", String.valueOf(where.getInt("getRandom")));
        } else if (where.has("idSet")) {
            ArrayList<Question> questions = new ArrayList<>();
            for (String id : where.getString("idSet").split(",")) {
                questions.addAll(database().select(Question.class, "id = ?", new String[]{id}, null, null));
            }
            return questions;
        } else if (where.has("partToken")) {
            return database().select(Question.class, "part_token = ?" + free, new String[]{where.getString("partToken")}, "id", null);
        }
        return selectEqual(Question.class, where, "token", "token", "testToken", "test_token");
    }
}
