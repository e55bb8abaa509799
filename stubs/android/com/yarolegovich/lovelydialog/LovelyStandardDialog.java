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

    public enum ButtonLayout { HORIZONTAL, VERTICAL }

    private final ButtonLayout buttonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Integer buttonsColor;

    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        super(context);
        this.buttonLayout = buttonLayout;
        buttonBar.setOrientation(buttonLayout == ButtonLayout.VERTICAL
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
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

    // Vertical: positive above negative. Horizontal: negative left of positive, right-aligned.
    private void layoutButtons() {
        buttonBar.removeAllViews();
        Button first = buttonLayout == ButtonLayout.VERTICAL ? positiveButton : negativeButton;
        Button second = buttonLayout == ButtonLayout.VERTICAL ? negativeButton : positiveButton;
        if (buttonLayout == ButtonLayout.HORIZONTAL) {
            buttonBar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
        }
        int width = buttonLayout == ButtonLayout.VERTICAL
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (first != null) {
            buttonBar.addView(first, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (second != null) {
            buttonBar.addView(second, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
