/*
 * Base for the database and network tasks. A subclass supplies work(), which doInBackground runs
 * on a worker thread. Its result reaches the delegate's processFinish in onPostExecute on the main
 * thread, after any loader is hidden. selectEqual turns a where object into an equality query,
 * joined with AND, over the activity's DatabaseHelper. As with any AsyncTask, each instance can be
 * executed only once.
 */
package pellerix.sat.asyncs;

import android.app.Activity;
import android.os.AsyncTask;

import pellerix.sat.R;
import pellerix.sat.helpers.DatabaseHelper;
import pellerix.sat.helpers.WaitingLoader;
import pellerix.sat.interfaces.AsyncResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs work() off the main thread and hands its result to the delegate on the main thread. With
 * showLoader, a WaitingLoader is shown while it runs.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {

    /**
     * Used for the loader, its text and the database, so it is held for the task's whole run.
     */
    protected Activity activity;
    private AsyncResponse delegate;
    private boolean showLoader;
    private WaitingLoader waitingLoader;

    protected BackgroundTask(Activity activity, AsyncResponse delegate, boolean showLoader) {
        this.activity = activity;
        this.delegate = delegate;
        this.showLoader = showLoader;
    }

    protected abstract Object work() throws Exception;

    protected DatabaseHelper database() {
        return DatabaseHelper.get(activity);
    }

    /**
     * rows whose columns equal the where values; keyColumns pairs each where key with its column
     */
    protected <T> ArrayList<T> selectEqual(Class<T> type, JSONObject where, String... keyColumns) throws Exception {
        // For example, keyColumns "token","token","practiceToken","practice_token" with where
        // {practiceToken:"p1"} gives "practice_token = ?" and args ["p1"]. When both keys are
        // present it gives "token = ? AND practice_token = ?". A key missing from where adds
        // nothing.
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        // The loop steps by two, so keyColumns must have an even length, or keyColumns[i + 1] is
        // out of range.
        for (int i = 0; i < keyColumns.length; i += 2) {
            if (where.has(keyColumns[i])) {
                selection.append(selection.length() > 0 ? " AND " : "").append(keyColumns[i + 1]).append(" = ?");
                args.add(where.getString(keyColumns[i]));
            }
        }
        // An empty where gives a null selection, so every row is returned. Rows are ordered by id,
        // and the final null sets no limit.
        return database().select(type, selection.length() > 0 ? selection.toString() : null, args.toArray(new String[0]), "id", null);
    }

    @Override
    protected void onPreExecute() {
        if (showLoader) {
            waitingLoader = new WaitingLoader(activity, activity.getString(R.string.please_wait));
            waitingLoader.display();
        }
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            // An exception from work is rethrown unchecked, so the task fails and neither
            // onPostExecute nor the delegate is reached.
            return work();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Checked for null because the loader exists only when showLoader was true.
        if (waitingLoader != null) {
            waitingLoader.hide();
        }
        delegate.processFinish(result);
    }
}
