package pellerix.sat.configs;

/**
 * Addresses and keys the app is built with.
 */
public class Config {

    /**
     * how many premium questions the bank holds beyond the free ones
     */
    public int premiumQuestionCount = 2;

    /**
     * the score server; here the stand-in server of stubs/server on this machine
     */
    private String url = "http://127.0.0.1:8754";

    private String appToken = "sQ7mXc2LpR9tKw4";

    private String registerToken = "Hn3vB8zTq5YdLe1";

    /**
     * the store's licence key for in-app billing; this build holds none
     */
    private String googleSecret = "";

    public String getUrl() {
        return url;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getRegisterToken() {
        return registerToken;
    }

    public String getGoogleSecret() {
        return googleSecret;
    }
}
