/*
 * Records one quiz attempt as a row of the quizzes table. It is created with the public
 * constructor and inserted, later updated through its setters, and read back through select.
 */
package pellerix.sat.models;

/**
 * One try of a part ("part"), a test ("test") or a built test ("test_builder"). questions holds
 * the ids of its questions joined with commas; timer is in seconds.
 */
public class Quiz {

    private int id;
    private String origin;
    private String origin_token;
    /**
     * Ids joined by commas, for example "12,15,20", kept as one TEXT column.
     */
    private String questions;
    private int timer;
    /**
     * Both dates are plain TEXT. DateAndTime.getDateTimeDifferenceSeconds can compare them only
     * when they follow its yyyy-MM-dd HH:mm:ss pattern.
     */
    private String startDate;
    private String endDate;
    private int done;
    private int score;
    /**
     * The only boolean column; DatabaseHelper stores it as 0 or 1.
     */
    private boolean synced;

    /**
     * The no-argument constructor select uses through reflection.
     */
    Quiz() {
    }

    /**
     * id stays 0 after insert, because insert does not write back the generated key. update and
     * delete therefore need the Quiz read back through select. endDate, done and score keep their
     * defaults until set.
     */
    public Quiz(String origin, String origin_token, String questions, int timer, String startDate) {
        this.origin = origin;
        this.origin_token = origin_token;
        this.questions = questions;
        this.timer = timer;
        this.startDate = startDate;
    }

    public int getId() {
        return id;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOrigin_token() {
        return origin_token;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
