package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Chapter;

/**
 * Writes the chapter back to its row; gives the number of rows written.
 */
public class UpdateChapter extends BackgroundTask {

    private Chapter chapter;

    public UpdateChapter(Activity activity, Chapter chapter, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.chapter = chapter;
    }

    @Override
    protected Object work() {
        return database().update(chapter);
    }
}
