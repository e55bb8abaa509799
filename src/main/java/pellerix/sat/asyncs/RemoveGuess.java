/*
 * Calls DatabaseHelper.delete for the given guess off the main thread. The delegate receives the
 * result as a plain Object and must cast it back.
 */
package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Guess;

/**
 * Deletes the guess's row; gives the number of rows deleted.
 */
public class RemoveGuess extends BackgroundTask {

    private Guess guess;

    public RemoveGuess(Activity activity, Guess guess, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.guess = guess;
    }

    @Override
    protected Object work() {
        return database().delete(guess);
    }
}
