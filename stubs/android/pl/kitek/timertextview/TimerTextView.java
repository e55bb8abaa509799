// Small stand-in for the TimerTextView library (pl.kitek:timertextview), which no registry
// here serves; written from the app's calls.
package pl.kitek.timertextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** TextView counting down to a wall-clock end time, shown as mm:ss (h:mm:ss past an hour). */
public class TimerTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endTime - System.currentTimeMillis());
            long seconds = (left + 999) / 1000;
            setText(format(seconds));
            if (left > 0) {
                long delay = left % 1000;
                handler.postDelayed(this, delay == 0 ? 1000 : delay);
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTimeMillis) {
        endTime = endTimeMillis;
        handler.removeCallbacks(tick);
        tick.run();
    }

    private static String format(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime >= 0) {
            handler.removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
