/*
 * Keeps three values in one private preferences file. Each setter uses apply, so the disk write
 * happens in the background while later reads already see the new value.
 */
package pellerix.sat.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: premium, the score server's user token and the last data update applied.
 */
public class OurPreferences {

    private SharedPreferences preferences;

    public OurPreferences(Context context) {
        preferences = context.getSharedPreferences("pellerix.sat", Context.MODE_PRIVATE);
    }

    public boolean checkIfPremium() {
        return preferences.getBoolean("premium", false);
    }

    public void makeUserPremium() {
        preferences.edit().putBoolean("premium", true).apply();
    }

    public String getRegisterToken() {
        // Returns an empty string until a token has been stored.
        return preferences.getString("registerToken", "");
    }

    public void setRegisterToken(String registerToken) {
        preferences.edit().putString("registerToken", registerToken).apply();
    }

    public int getLatestUpdateVersion() {
        // Returns 0 until a version has been stored.
        return preferences.getInt("latestUpdateVersion", 0);
    }

    public void setLatestUpdateVersion(int version) {
        preferences.edit().putInt("latestUpdateVersion", version).apply();
    }
}
