package pellerix.sat.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog showing a message above a small spinner; it cannot be cancelled by the user.
 */
public class WaitingLoader extends AlertDialog.Builder {

    public LinearLayout layout;

    private android.app.AlertDialog alertDialog;
    Context context;


    public WaitingLoader(Context context, String content) {
        super(context);
        this.context = context;
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        layout.setPadding(50, 40, 50, 20);

        TextView textview = new TextView(context);
        textview.setText(content);
        textview.setPadding(0, 0, 0, 20);
        textview.setGravity(Gravity.CENTER);

        layout.addView(textview);

        ProgressBar myProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        myProgressBar.setPadding(0, 0, 0, 20);
        layout.addView(myProgressBar);

        // Back presses and outside taps cannot close it; only hide() does.
        setCancelable(false);

    }


    public void display() {

        final AlertDialog.Builder builder = this;
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets display() be called from a background thread. The dialog
        // is created later, after display() has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // A second display() reuses the layout, which still sits in the earlier dialog.
                if (layout.getParent() != null) {
                    ((ViewGroup) layout.getParent()).removeView(layout);
                }
                builder.setView(layout);
                alertDialog = builder.create();

                alertDialog.show();
            }

        });


    }

    public void hide() {
        // Posted like display(), so it runs after the dialog is created. Without display() there is
        // no dialog. If display() is called twice, only the latest dialog is kept here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }

        });
    }



}
