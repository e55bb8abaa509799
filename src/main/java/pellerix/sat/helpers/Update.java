/*
 * Runs two kinds of maintenance: an app-update prompt through the AppUpdater library, and a
 * one-time patch of stored question and answer records. checkForDatabaseUpdate reads the installed
 * version code and a saved marker from OurPreferences, and calls updateVersion13 only when both
 * allow it. That method starts many asynchronous lookups, each keyed by a token in a JSON request.
 * Each callback edits the first returned record and starts a matching update task. The context
 * must be an Activity, since every task receives it cast to Activity.
 */
package pellerix.sat.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.github.javiersantos.appupdater.AppUpdater;

import pellerix.sat.R;
import pellerix.sat.asyncs.GetAnswers;
import pellerix.sat.asyncs.GetQuestions;
import pellerix.sat.asyncs.UpdateAnswer;
import pellerix.sat.asyncs.UpdateQuestion;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Answer;
import pellerix.sat.models.Question;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {

    /**
     * Used as a plain Context for package and preference lookups, and cast to Activity in
     * updateVersion13.
     */
    Context context;

    public Update(Context context) {
        this.context = context;
    }

    /**
     * Builds the library's update dialog from the app's own string resources for the available and
     * not-available cases and for the three buttons. setCancelable(true) lets the user dismiss it
     * without choosing a button.
     */
    public void CheckForUpdate() {

        AppUpdater appUpdater = new AppUpdater(context)
                .setTitleOnUpdateAvailable(R.string.update_available)
                .setContentOnUpdateAvailable(R.string.checkout_latest_version_available_of_app)
                .setTitleOnUpdateNotAvailable(R.string.update_not_available)
                .setContentOnUpdateNotAvailable(R.string.no_update_is_available)
                .setButtonUpdate(R.string.update_now)
                .setButtonDismiss(R.string.maybe_later)
                .setButtonDoNotShowAgain(R.string.not_interested)
                .setCancelable(true);
        // Nothing is checked or shown until start() runs; every text set above applies to the
        // dialog it opens.
        appUpdater.start();

    }

    public void checkForDatabaseUpdate() {


        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Both conditions must hold: the installed version code is 13 or lower, and the stored
            // marker is below 13. Once updateVersion13 writes 13 to the marker, later calls skip
            // the patch. A version code of 14 or more also skips it.
            if (pInfo.versionCode <= 13 && new OurPreferences(context).getLatestUpdateVersion() < 13) {
                updateVersion13();
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    /**
     * Every block follows one order: build a JSON request holding a token, start a lookup task,
     * and in its callback change fields on the first result and pass it to an update task. The
     * lookups run asynchronously, so the blocks do not wait for each other and their callbacks may
     * arrive in any order. An empty result list leaves that record untouched. The update tasks'
     * callbacks do nothing with their output.
     */
    private void updateVersion13(){

        //p8r9hg3SjnV1zME
        JSONObject request = new JSONObject();
        try {
            request.put("token", "p8r9hg3SjnV1zME");
        } catch (JSONException ignored) {
        }
        // The lookup's output is cast to ArrayList<Answer>. Only index 0 is edited, so any further
        // matches stay as they are.
        new GetAnswers((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Answer> list = (ArrayList<Answer>) output;
                if (list.size() > 0) {
                    // The answer text becomes the string "-1" before the record is handed to
                    // UpdateAnswer.
                    list.get(0).setText("-1");
                    new UpdateAnswer((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request, false).execute();

        //e5XXYthddQCx86b
        JSONObject request1 = new JSONObject();
        try {
            request1.put("token", "e5XXYthddQCx86b");
        } catch (JSONException ignored) {
        }
        // Same answer pattern as above, this time replacing the first answer's text with a LaTeX
        // fraction.
        new GetAnswers((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Answer> list = (ArrayList<Answer>) output;
                if (list.size() > 0) {
                    list.get(0).setText("$$\\frac{4}{5}$$");
                    new UpdateAnswer((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request1, false).execute();


        //WWZWOFjbBUTSP5M
        JSONObject request8 = new JSONObject();
        try {
            request8.put("token", "WWZWOFjbBUTSP5M");
        } catch (JSONException ignored) {
        }
        // Questions follow the answer pattern through GetQuestions and UpdateQuestion; this block
        // rewrites both the title equation and the result.
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    // Titles are LaTeX inside $$ delimiters, like the other titles below, and
                    // results are stored as strings.
                    list.get(0).setTitle("$$6^{\u20132v} = 36$$");
                    list.get(0).setResult("-1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request8, false).execute();

        //exXclPwVELc9QKK
        JSONObject request7 = new JSONObject();
        try {
            request7.put("token", "exXclPwVELc9QKK");
        } catch (JSONException ignored) {
        }
        // Sets a new title equation and the result "1".
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setTitle("$$3^{2n} = 9$$");
                    list.get(0).setResult("1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request7, false).execute();

        //EjAmj26D7Tc9ZFy
        JSONObject request6 = new JSONObject();
        try {
            request6.put("token", "EjAmj26D7Tc9ZFy");
        } catch (JSONException ignored) {
        }
        // Another title-and-result rewrite; the title here is a LaTeX fraction of powers.
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setTitle("$$\\frac{6^{2a}}{6^{-a}} = 216$$");
                    list.get(0).setResult("1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request6, false).execute();

        //ae3E7zf3TLzAa7m
        JSONObject request5 = new JSONObject();
        try {
            request5.put("token", "ae3E7zf3TLzAa7m");
        } catch (JSONException ignored) {
        }
        // This block and the next two change only the result and leave the stored title as it is.
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setResult("-1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request5, false).execute();

        //4xCIfHN5ldC9s2J
        JSONObject request4 = new JSONObject();
        try {
            request4.put("token", "4xCIfHN5ldC9s2J");
        } catch (JSONException ignored) {
        }
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setResult("1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request4, false).execute();

        //lJ8XLhHcuJU7MRo
        JSONObject request3 = new JSONObject();
        try {
            request3.put("token", "lJ8XLhHcuJU7MRo");
        } catch (JSONException ignored) {
        }
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setResult("-2");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request3, false).execute();

        //M1A4UhgxQtCTNzg
        JSONObject request2 = new JSONObject();
        try {
            request2.put("token", "M1A4UhgxQtCTNzg");
        } catch (JSONException ignored) {
        }
        // Title and result change together here, and the result is a decimal string.
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setTitle("$$2^{2x} = 8$$");
                    list.get(0).setResult("1.5");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request2, false).execute();

        // 4xCIfHN5ldC9s2J
        JSONObject request10 = new JSONObject();
        try {
            request10.put("token", "4xCIfHN5ldC9s2J");
        } catch (JSONException ignored) {
        }
        // Uses the same token as request4, so the same lookup runs twice. This callback sets the
        // title as well as the result "1".
        new GetQuestions((Activity) context, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Question> list = (ArrayList<Question>) output;
                if (list.size() > 0) {
                    list.get(0).setTitle("$$3^{3n} = 27$$");
                    list.get(0).setResult("1");
                    new UpdateQuestion((Activity) context, list.get(0), new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {

                        }
                    }, false).execute();
                }
            }
        }, request10, false).execute();

        // Written as soon as the tasks are started, before any callback has run, so the marker
        // does not depend on how the tasks end.
        new OurPreferences(context).setLatestUpdateVersion(13);
    }

}
