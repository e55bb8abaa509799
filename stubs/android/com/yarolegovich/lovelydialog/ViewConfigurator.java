// Small stand-in for the LovelyDialog library (com.yarolegovich:lovely-dialog), which no
// registry here serves; written from the app's calls.
package com.yarolegovich.lovelydialog;

import android.view.View;

public interface ViewConfigurator<T extends View> {
    void configureView(T v);
}
