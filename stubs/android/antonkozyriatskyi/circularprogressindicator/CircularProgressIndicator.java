// Small stand-in for the CircularProgressIndicator library
// (antonkozyriatskyi.circularprogressindicator), which no registry here serves; written from
// the app's calls.
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Grey circular track, coloured arc for current/max and the progress text in the centre. */
public class CircularProgressIndicator extends View {

    public interface ProgressTextAdapter {
        String formatText(double currentProgress);
    }

    private double maxProgress = 100;
    private double currentProgress = 0;
    private ProgressTextAdapter textAdapter;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    /**
     * attrs only reach View here: none of the library's layout attributes are read, so colours,
     * stroke width and text size stay fixed. The library styles the view from those attributes.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF3F51B5);
        textPaint.setColor(0xDE000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setMaxProgress(double max) {
        maxProgress = max;
        invalidate();
    }

    public void setCurrentProgress(double current) {
        currentProgress = current;
        invalidate();
    }

    public void setProgress(double current, double max) {
        currentProgress = current;
        maxProgress = max;
        invalidate();
    }

    public void setProgressTextAdapter(ProgressTextAdapter adapter) {
        textAdapter = adapter;
        invalidate();
    }

    /** The text drawn in the centre. */
    public String getProgressText() {
        if (textAdapter != null) {
            return textAdapter.formatText(currentProgress);
        }
        return String.valueOf((int) currentProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        float diameter = Math.min(getWidth(), getHeight()) - stroke;
        if (diameter <= 0) {
            return;
        }
        float left = (getWidth() - diameter) / 2f;
        float top = (getHeight() - diameter) / 2f;
        arcRect.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(arcRect, trackPaint);

        double fraction = maxProgress > 0 ? currentProgress / maxProgress : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        canvas.drawArc(arcRect, -90f, (float) (360 * fraction), false, progressPaint);

        String text = getProgressText();
        if (text != null) {
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }
}
