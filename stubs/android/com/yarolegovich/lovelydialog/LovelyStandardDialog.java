// Small stand-in for the LovelyDialog library (com.yarolegovich:lovely-dialog), which no
// registry here serves; written from the app's calls.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/** Dialog with a title, a message and up to two buttons. */
public class LovelyStandardDialog extends AbstractDialog<LovelyStandardDialog> {

    public enum ButtonLayout { VERTICAL }

    private Button positiveButton;
    private Button negativeButton;
    private Integer buttonsColor;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context);
        // The buttonLayout argument is ignored in this stub, so the buttons are always stacked; in
        // the library the argument chooses how the buttons are laid out.
        buttonBar.setOrientation(LinearLayout.VERTICAL);
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = color(colorRes);
        if (positiveButton != null) positiveButton.setTextColor(buttonsColor);
        if (negativeButton != null) negativeButton.setTextColor(buttonsColor);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int stringRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(stringRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton = makeButton(text, listener);
        layoutButtons();
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int stringRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(stringRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton = makeButton(text, listener);
        layoutButtons();
        return this;
    }

    private Button makeButton(String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(buttonsColor != null ? buttonsColor : 0xFF37474F);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return button;
    }

    // Stacked: positive above negative.
    private void layoutButtons() {
        buttonBar.removeAllViews();
        for (Button button : new Button[]{positiveButton, negativeButton}) {
            if (button != null) {
                buttonBar.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
