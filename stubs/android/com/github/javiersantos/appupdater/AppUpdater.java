// Small stand-in for the AppUpdater library (com.github.javiersantos:AppUpdater), which no
// registry here serves; written from the app's calls.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The real library asks the app store for the latest version. No store can be reached here,
 * so the only version known is the installed one: the app is always up to date, and start()
 * shows the "update not available" dialog (unless the user chose "do not show again").
 */
public class AppUpdater {

    private static final String PREFS = "AppUpdater";
    private static final String KEY_DO_NOT_SHOW = "doNotShowAgain";

    private final Context context;
    // The update-available texts are only kept: with no store answer that branch never runs.
    private int titleUpdate, contentUpdate, titleNoUpdate, contentNoUpdate;
    private int buttonUpdate, buttonDismiss, buttonDoNotShowAgain;
    private boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setTitleOnUpdateAvailable(int res) { titleUpdate = res; return this; }

    public AppUpdater setContentOnUpdateAvailable(int res) { contentUpdate = res; return this; }

    public AppUpdater setTitleOnUpdateNotAvailable(int res) { titleNoUpdate = res; return this; }

    public AppUpdater setContentOnUpdateNotAvailable(int res) { contentNoUpdate = res; return this; }

    public AppUpdater setButtonUpdate(int res) { buttonUpdate = res; return this; }

    public AppUpdater setButtonDismiss(int res) { buttonDismiss = res; return this; }

    public AppUpdater setButtonDoNotShowAgain(int res) { buttonDoNotShowAgain = res; return this; }

    public AppUpdater setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

    public void start() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DO_NOT_SHOW, false)) {
            return;
        }
        // The installed version is the only (and so the latest) version there is an answer for.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setPositiveButton(buttonDismiss != 0 ? buttonDismiss : android.R.string.ok, null);
        if (titleNoUpdate != 0) {
            builder.setTitle(titleNoUpdate);
        }
        if (contentNoUpdate != 0) {
            builder.setMessage(contentNoUpdate);
        }
        if (buttonDoNotShowAgain != 0) {
            builder.setNeutralButton(buttonDoNotShowAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean(KEY_DO_NOT_SHOW, true).apply();
                }
            });
        }
        builder.show();
    }
}
