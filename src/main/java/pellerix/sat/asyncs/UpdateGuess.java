package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Guess;

/**
 * Writes the guess back to its row; gives the number of rows written.
 */
public class UpdateGuess extends BackgroundTask {

    private Guess guess;

    public UpdateGuess(Activity activity, Guess guess, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.guess = guess;
    }

    @Override
    protected Object work() {
        return database().update(guess);
    }
}
