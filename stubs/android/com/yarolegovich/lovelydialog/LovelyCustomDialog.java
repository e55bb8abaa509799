// Small stand-in for the LovelyDialog library (com.yarolegovich:lovely-dialog), which no
// registry here serves; written from the app's calls.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Dialog with a title, a message and a custom view inflated from a layout. */
public class LovelyCustomDialog extends AbstractDialog<LovelyCustomDialog> {

    private View customView;
    private ViewConfigurator<View> configurator;

    public LovelyCustomDialog(Context context) {
        super(context);
    }

    public LovelyCustomDialog setView(int layoutRes) {
        customFrame.removeAllViews();
        customView = LayoutInflater.from(context).inflate(layoutRes, customFrame, false);
        customFrame.addView(customView);
        if (configurator != null) {
            configurator.configureView(customView);
        }
        return this;
    }

    /** Runs the configurator on the inflated custom view now (or as soon as setView is called). */
    public LovelyCustomDialog configureView(ViewConfigurator<View> configurator) {
        this.configurator = configurator;
        if (customView != null) {
            configurator.configureView(customView);
        }
        return this;
    }
}
