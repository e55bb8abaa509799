/*
 * Inserts the quizzes one at a time on the worker thread through the activity's DatabaseHelper.
 * The delegate gets an ArrayList of Long in which ids.get(i) matches quizzes.get(i), and no
 * quizzes means an empty list.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Quiz;

import java.util.ArrayList;

/**
 * Inserts the quizzes and gives their new ids, in the same order.
 */
public class SaveQuizzes extends BackgroundTask {

    private ArrayList<Quiz> quizzes;

    public SaveQuizzes(Activity activity, ArrayList<Quiz> quizzes, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.quizzes = quizzes;
    }

    @Override
    protected Object work() {
        ArrayList<Long> ids = new ArrayList<>();
        for (Quiz item : quizzes) {
            ids.add(database().insert(item));
        }
        return ids;
    }
}
