// Small stand-in for the LovelyDialog library (com.yarolegovich:lovely-dialog), which no
// registry here serves; written from the app's calls.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Common part of the dialogs: a white vertical layout with a coloured top bar (icon and
 * title), the message, an optional custom view and a button bar. All views are built in code.
 */
abstract class AbstractDialog<T extends AbstractDialog<T>> {

    private static final int DEFAULT_TOP_COLOR = 0xFF37474F;
    private static final int DARK_TEXT = 0xDE000000;

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout topBar;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView messageView;
    protected final FrameLayout customFrame;
    protected final LinearLayout buttonBar;

    AbstractDialog(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(pad, pad, pad, pad);
        topBar.setBackgroundColor(DEFAULT_TOP_COLOR);
        root.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = dp(12);
        topBar.addView(iconView, iconParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        topBar.addView(titleView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        messageView = new TextView(context);
        messageView.setTextColor(DARK_TEXT);
        messageView.setTextSize(16);
        messageView.setPadding(pad, pad, pad, 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        customFrame = new FrameLayout(context);
        root.addView(customFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setPadding(dp(8), dp(8), dp(8), dp(8));
        root.addView(buttonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        dialog.setContentView(scroll);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    protected int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("deprecation")
    protected int color(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public T setTopColorRes(int colorRes) {
        topBar.setBackgroundColor(color(colorRes));
        return self();
    }

    public T setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        return self();
    }

    public T setTitle(int stringRes) {
        return setTitle(context.getString(stringRes));
    }

    public T setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return self();
    }

    public T setMessage(int stringRes) {
        return setMessage(context.getString(stringRes));
    }

    public T setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /** Shows the dialog and returns the underlying android.app.Dialog. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
