/*
 * Holds one row of the chapters table. DatabaseHelper fills and saves it by field name, so
 * renaming a field renames the column it maps to.
 */
package pellerix.sat.models;

/**
 * A chapter of a practice: a group of parts.
 */
public class Chapter {

    /**
     * No setter: the value comes only from the AUTOINCREMENT key when the row is read through
     * select.
     */
    private int id;
    private String token;
    private String practice_token;
    private String name;
    /**
     * The three int fields default to 0 in the table, so a bank row that omits them starts with no
     * progress.
     */
    private int child_count;
    private int child_completed;
    private int completed;

    public String getToken() {
        return token;
    }

    public String getPractice_token() {
        return practice_token;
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

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }
}
