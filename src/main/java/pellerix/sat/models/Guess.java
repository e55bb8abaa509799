package pellerix.sat.models;

/**
 * The answer given to one question of a quiz: an answer token or the typed text, with the point
 * it earned (0 when wrong).
 */
public class Guess {

    private int id;
    private int quizId;
    private int questionId;
    private String question_token;
    private String answer;
    private int point;
    private int partId;

    Guess() {
    }

    public Guess(int quizId, int questionId, String question_token, String answer, int point, int partId) {
        this.quizId = quizId;
        this.questionId = questionId;
        this.question_token = question_token;
        this.answer = answer;
        this.point = point;
        this.partId = partId;
    }

    public String getQuestion_token() {
        return question_token;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
