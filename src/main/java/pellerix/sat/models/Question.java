/*
 * Holds one row of the questions table. DatabaseHelper fills every field by name, TEXT fields as
 * strings and int fields as numbers.
 */
package pellerix.sat.models;

/**
 * A question of a part or a test. An empty result marks a selection question with four answers; otherwise result is the typed answer.
 */
public class Question {

    private int id;
    private String token;
    private String part_token;
    private String test_token;
    private String title_prepend;
    private String title;
    private String description;
    /**
     * Missing from a bank row, this column is NULL and reads back as null rather than an empty
     * string.
     */
    private String result;
    private int point;
    private String hint;
    private String explain;
    /**
     * setBookmarked changes only the object; the stored value changes only when the Question is
     * passed to DatabaseHelper.update.
     */
    private int bookmarked;
    /**
     * Has no accessor but is still stored, like every non-static field, and defaults to 0 when the
     * bank omits it.
     */
    private int premium;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getTitle_prepend() {
        return title_prepend;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getPoint() {
        return point;
    }

    public String getHint() {
        return hint;
    }

    public String getExplain() {
        return explain;
    }

    public int getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(int bookmarked) {
        this.bookmarked = bookmarked;
    }
}
