/*
 * Holds a bottom drawer whose height is set through its layout params. open and close switch
 * between two preset heights and record the status. Dragging sets the height freely above the
 * closed height, and letting go below the auto-rewind height closes it. The three heights must be
 * set before use, since they all start at 0.
 */
package pellerix.sat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A drawer rising from the bottom of the screen: closed (status 0) at the closed height, open
 * (status 1) at the partly open height. Its top can be dragged; let go below the auto-rewind
 * height, it closes.
 */
public class SlidingDrawer extends LinearLayout {

    /**
     * All heights are in pixels, as layout params use.
     */
    private int closedPositionHeight;
    private int partlyPositionHeight;
    private int autoRewindHeight;
    /**
     * Only open and close change it. A drag that ends at or above the auto-rewind height leaves
     * the status as it was.
     */
    private int status = 0;
    private float dragStartY;
    private int dragStartHeight;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The new height applies at once only while the drawer is closed; when open, it is used at the
     * next close.
     */
    public void setClosedPostionHeight(int height) {
        this.closedPositionHeight = height;
        if (status == 0) {
            setHeight(height);
        }
    }

    /**
     * Used only at the next call to open.
     */
    public void setPartlyPositionHeight(int height) {
        this.partlyPositionHeight = height;
    }

    public void setAutoRewindHeight(int height) {
        this.autoRewindHeight = height;
    }

    public int getStatus() {
        return status;
    }

    public void open() {
        status = 1;
        setHeight(partlyPositionHeight);
    }

    public void close() {
        status = 0;
        setHeight(closedPositionHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because the view's own coordinates move as its height
                // changes during the drag. Returning true claims the gesture, so MOVE and UP are
                // delivered here.
                dragStartY = event.getRawY();
                dragStartHeight = getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Starting at height 300 with the finger at Y 1000, moving the finger to 900 sets
                // the height to 400. Dragging down past the closed height clamps to it, and there
                // is no upper limit.
                setHeight(Math.max(closedPositionHeight, dragStartHeight + (int) (dragStartY - event.getRawY())));
                return true;
            case MotionEvent.ACTION_UP:
                // Compares the height last set by the drag, not the measured height. Released at
                // or above autoRewindHeight, the drawer stays where it was let go.
                if (getLayoutParams().height < autoRewindHeight) {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setHeight(int height) {
        // Requires layout params, so the view must already be laid out in a parent; before that
        // getLayoutParams returns null and this throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
