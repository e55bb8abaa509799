package pellerix.sat.models;

/**
 * A timed two-half test; cheetsheat is its shared hint text.
 */
public class Test {

    private int id;
    private String token;
    private String name;
    private String cheetsheat;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getCheetsheat() {
        return cheetsheat;
    }
}
