/*
 * Holds one row of the parts table; DatabaseHelper maps each field to a column of the same name.
 */
package pellerix.sat.models;

/**
 * A part (topic) of a chapter: a group of questions. hints is the part's shared hint text.
 */
public class Part {

    /**
     * Unlike Chapter, the id is exposed, so callers can refer to a part by its row id.
     */
    private int id;
    private String token;
    private String chapter_token;
    private String name;
    /**
     * A bank row without hints leaves this TEXT column NULL, so getHints can return null.
     */
    private String hints;
    private int child_count;
    private int child_completed;
    /**
     * completed and child_completed change through their setters and persist only when the Part is
     * passed to DatabaseHelper.update.
     */
    private int completed;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getChapter_token() {
        return chapter_token;
    }

    public String getName() {
        return name;
    }

    public String getHints() {
        return hints;
    }

    public int getChild_count() {
        return child_count;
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
