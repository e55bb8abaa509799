/*
 * Holds one row of the practices table; each field maps to the column of the same name.
 */
package pellerix.sat.models;

/**
 * A practice: a group of chapters.
 */
public class Practice {

    private int id;
    private String token;
    private String name;
    private int child_count;
    private int child_completed;
    /**
     * Has no accessor, yet it is still a column, since DatabaseHelper maps every non-static field.
     */
    private int completed;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public int getChild_count() {
        return child_count;
    }

    public int getChild_completed() {
        return child_completed;
    }

    public void setChild_completed(int child_completed) {
        this.child_completed = child_completed;
    }
}
