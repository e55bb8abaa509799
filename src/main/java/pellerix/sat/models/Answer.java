package pellerix.sat.models;

/**
 * One of the four answers (A to D) of a selection question; correct is 1 for the right one.
 */
public class Answer {

    private int id;
    private String token;
    private String parent_token;
    private String text;
    private String image;
    private int correct;

    public String getToken() {
        return token;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public int getCorrect() {
        return correct;
    }
}
