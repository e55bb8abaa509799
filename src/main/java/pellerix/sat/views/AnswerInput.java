package pellerix.sat.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The one-line field where the answer of a typed-answer question is entered.
 */
public class AnswerInput extends AppCompatEditText {

    public AnswerInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
