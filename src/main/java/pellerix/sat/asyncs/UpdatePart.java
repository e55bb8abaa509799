package pellerix.sat.asyncs;

import android.app.Activity;

import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Part;

/**
 * Writes the part back to its row; gives the number of rows written.
 */
public class UpdatePart extends BackgroundTask {

    private Part part;

    public UpdatePart(Activity activity, Part part, AsyncResponse delegate, boolean showLoader) {
        super(activity, delegate, showLoader);
        this.part = part;
    }

    @Override
    protected Object work() {
        return database().update(part);
    }
}
