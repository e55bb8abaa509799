/*
 * Starts StatsActivity with the extras QuizActivity would send and checks the score texts, star
 * count, retry, review and next-step buttons, premium offers, failed and completed purchases, and
 * score comparison. Before each test a score server class is loaded by name and started through
 * reflection on the port at the end of Config's URL, with the app and register tokens; after each
 * test it is stopped and the helper's database closed. The stats helper derives the map from
 * counts the same way in every test, and quiz rows are inserted directly so each has an id to
 * pass.
 */
package pellerix.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.airbnb.lottie.LottieTask;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pellerix.sat.configs.Config;
import pellerix.sat.helpers.DatabaseHelper;
import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.models.Part;
import pellerix.sat.models.Quiz;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * PART2 is the part the stats screen offers after PART1; TEST is the test token shared with
     * the other suites.
     */
    static final String PART1 = "mAR1JF3yz4zQ0cv", PART2 = "b8Iy4QW2Of5wjkb", TEST = "qX4boUpHW0mzoQs";
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept as Object, since start and stop are reached only by reflection.
     */
    Object server;
    /**
     * The controller of the last started screen; the purchase test reads the activity from it
     * again.
     */
    ActivityController<StatsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // AsyncTask and Lottie work both run inline, so they finish inside idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LottieTask.EXECUTOR = Runnable::run;
        Config c = new Config();
        // The port is the text after the URL's last colon, so the configured URL must end in its
        // port number or parseInt throws.
        int port = Integer.parseInt(c.getUrl().substring(c.getUrl().lastIndexOf(':') + 1));
        // Static start(int, String, String) invoked with a null target; the returned object is
        // what tearDown stops.
        server = Class.forName("ScoreServer").getMethod("start", int.class, String.class, String.class)
                .invoke(null, port, c.getAppToken(), c.getRegisterToken());
    }

    @After
    public void tearDown() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
        // Closed after the server stops, so no open database carries into the next test.
        DatabaseHelper.get(ctx).close();
    }

    static void idle() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    long quiz(String origin, String token) {
        // Inserts a quiz row with the given origin and token and returns the new row id.
        return DatabaseHelper.get(ctx).insert(new Quiz(origin, token, "", 0, "2026-01-01 10:00:00"));
    }

    /** starts StatsActivity as QuizActivity.showStatsActivity does */
    StatsActivity stats(long quizId, String origin, String token, int all, int correct, int wrong, int points) {
        HashMap<String, Integer> s = new HashMap<>();
        // Rounded percentage in integer arithmetic: 2 of 4 gives (200 + 2) / 4 = 50, 2 of 3 gives
        // (200 + 1) / 3 = 67; zero questions give 0 instead of dividing by zero.
        int score = all > 0 ? (correct * 100 + all / 2) / all : 0;
        s.put("score", score);
        // Whatever was neither correct nor wrong counts as not answered: 4 − 2 − 1 = 1.
        s.put("countNotAnswered", all - correct - wrong);
        s.put("countAnswered", correct + wrong);
        s.put("countWrongAnswered", wrong);
        s.put("countCorrectAnswered", correct);
        s.put("countPoints", points);
        s.put("allQuestionsCount", all);
        // quizId goes as a Long extra; a test_builder origin adds no token extra.
        Intent i = new Intent(ctx, StatsActivity.class).putExtra("stats", s).putExtra("quizId", Long.valueOf(quizId));
        if (origin.equals("test")) i.putExtra("testToken", token);
        if (origin.equals("part")) i.putExtra("partToken", token);
        controller = Robolectric.buildActivity(StatsActivity.class, i).setup();
        idle();
        return controller.get();
    }

    static String text(StatsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent click(StatsActivity a, int id) {
        // performClick returns true only when a click listener ran, so a button without one fails
        // here.
        assertTrue(a.findViewById(id).performClick());
        idle();
        // The intent the click started, or null if it started none.
        return shadowOf(a).getNextStartedActivity();
    }

    static TextView find(View v, String text) {
        // Depth-first search for the first TextView with exactly this text; null when none.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsPartResult() {
        long id = quiz("part", PART1);
        StatsActivity a = stats(id, "part", PART1, 4, 2, 1, 2);
        // 2 correct of 4 read as 50%, with two stars animated.
        assertEquals("Your score: 50%", text(a, R.id.reviewScoreTv));
        assertEquals("2/4 correct", ((CircularProgressIndicator) a.findViewById(R.id.reviewCorrectAnsweredCountCircle)).getProgressText());
        assertEquals("1/4 wrong", ((CircularProgressIndicator) a.findViewById(R.id.reviewWrongAnsweredCountCircle)).getProgressText());
        assertEquals("1/4 not answered", ((CircularProgressIndicator) a.findViewById(R.id.reviewNotAnsweredCountCircle)).getProgressText());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.animatedStarsContainer)).getChildCount());
        Intent retry = click(a, R.id.retryTestBtn);
        assertEquals(QuizActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(PART1, retry.getStringExtra("partToken"));
        Intent review = click(a, R.id.reviewTestTv);
        // The review intent carries the quiz id as an int, read back here.
        assertEquals((int) id, review.getIntExtra("quizId", 0));
        assertEquals("Back to the chapter", text(a, R.id.goToDashboard));
        Intent chapter = click(a, R.id.goToDashboard);
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("puLIEi2NvSBbI1r", chapter.getStringExtra("token"));
        // Going back to the chapter scrolls its list to the part just played.
        assertEquals(PART1, chapter.getStringExtra("scrollTo"));
        // back press: review or dashboard
        a.onBackPressed();
        // The first back press asks whether to review; choosing yes opens the same quiz for
        // review.
        assertNotNull(find(latest().getWindow().getDecorView(), "Do you want to review your answers?"));
        find(latest().getWindow().getDecorView(), "Yes, show my answers").performClick();
        assertEquals((int) id, shadowOf(a).getNextStartedActivity().getIntExtra("quizId", 0));
        a.onBackPressed();
        // A second back press offers the dashboard instead.
        find(latest().getWindow().getDecorView(), "Go to dashboard").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullPartScoreOffersNextTopicThenChaptersListThenNothing() {
        StatsActivity a = stats(quiz("part", PART1), "part", PART1, 4, 4, 0, 4);
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.animatedStarsContainer)).getChildCount());
        // A full score hides the retry button and offers the next part.
        assertEquals(View.GONE, a.findViewById(R.id.retryTestBtn).getVisibility());
        assertEquals("Next Topic: Exponents", text(a, R.id.goToNextPartBtn));
        assertEquals(PART2, click(a, R.id.goToNextPartBtn).getStringExtra("partToken"));
        // the next part already completed: the practice's chapters list
        Part p2 = DatabaseHelper.get(ctx).select(Part.class, "token = ?", new String[]{PART2}, null, null).get(0);
        p2.setCompleted(1);
        DatabaseHelper.get(ctx).update(p2);
        a = stats(quiz("part", PART1), "part", PART1, 4, 4, 0, 4);
        assertEquals("Show chapters list", text(a, R.id.goToNextPartBtn));
        Intent practice = click(a, R.id.goToNextPartBtn);
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals("QSr6rz24LpOqJ3O", practice.getStringExtra("token"));
        // no practice at all: the button hides
        DatabaseHelper.get(ctx).getWritableDatabase().delete("practices", null, null);
        a = stats(quiz("part", PART2), "part", PART2, 4, 4, 0, 4);
        assertEquals(View.GONE, a.findViewById(R.id.goToNextPartBtn).getVisibility());
    }

    @Test
    public void notPremiumSellsPremiumAndBuyingFailsUnpaid() {
        StatsActivity a = stats(quiz("part", PART2), "part", PART2, 3, 1, 1, 1);
        // Without premium the ads and the part offer show.
        assertEquals(View.VISIBLE, a.findViewById(R.id.buyPremiumAds).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buyPremiumPartTextContainer).getVisibility());
        assertEquals("Get 1 more questions about Exponents", text(a, R.id.buyPremiumPartTitleTv));
        click(a, R.id.buyPremiumBtn);
        // Buying fails here, shown by a toast, and premium stays off.
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(new OurPreferences(ctx).checkIfPremium());

        long testQuiz = quiz("test", TEST);
        a = stats(testQuiz, "test", TEST, 22, 10, 5, 10);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buyPremiumTestTextContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.buyPremiumPartTextContainer).getVisibility());
        // Points stay hidden without premium.
        assertEquals(View.GONE, a.findViewById(R.id.pointLl).getVisibility());
        // Retrying a test sends its token.
        assertEquals(TEST, click(a, R.id.retryTestBtn).getStringExtra("testToken"));
        ShadowToast.reset();
        click(a, R.id.compareMyScoreBtn);
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        // Comparing without premium leads to the purchase, which fails, so no user is registered.
        assertEquals("", new OurPreferences(ctx).getRegisterToken());

        long built = quiz("test_builder", "");
        a = stats(built, "test_builder", "", 5, 2, 2, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buyPremiumTestBuilderTextContainer).getVisibility());
        assertEquals("Get +2 more questions in your selection for next building", text(a, R.id.buyPremiumTestBuilderTitleTv));
        assertEquals("Go to dashboard", text(a, R.id.goToDashboard));
        assertEquals(MainActivity.class.getName(), click(a, R.id.goToDashboard).getComponent().getClassName());
        // Retrying a built test sends its quiz id as testBuilderId, which QuizActivity uses to
        // copy the same questions.
        assertEquals((int) built, click(a, R.id.retryTestBtn).getIntExtra("testBuilderId", 0));
    }

    static String compareText(StatsActivity a) {
        LinearLayout ll = a.findViewById(R.id.compareLl);
        // The comparison result is the last child of compareLl.
        return ((TextView) ll.getChildAt(ll.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void premiumShowsPointsAndComparesScore() {
        // Premium is set straight in the preferences, skipping any purchase.
        new OurPreferences(ctx).makeUserPremium();
        long id = quiz("test", TEST);
        StatsActivity a = stats(id, "test", TEST, 22, 20, 2, 20);
        assertEquals(View.GONE, a.findViewById(R.id.buyPremiumAds).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pointLl).getVisibility());
        // 20 of 22 correct shows 450 points out of 800.
        assertEquals("450", text(a, R.id.currentPoint));
        assertEquals("/800", text(a, R.id.allPoints));
        click(a, R.id.compareMyScoreBtn);
        // The first comparison registers a user with the server, saved as a 15-character token,
        // and marks the quiz synced.
        String user = new OurPreferences(ctx).getRegisterToken();
        assertEquals(15, user.length());
        assertTrue(DatabaseHelper.get(ctx).select(Quiz.class, "id = ?", new String[]{"" + id}, null, null).get(0).getSynced());
        assertEquals(View.GONE, a.findViewById(R.id.compareMyScoreBtn).getVisibility());
        assertTrue(compareText(a), compareText(a).startsWith("Your ranking is 1 from 1 test takers."));
        // a lower score of another quiz: added as a second try
        a = stats(quiz("test", TEST), "test", TEST, 22, 11, 2, 11);
        click(a, R.id.compareMyScoreBtn);
        assertEquals(user, new OurPreferences(ctx).getRegisterToken());
        assertTrue(compareText(a), compareText(a).startsWith("Your ranking is 2 from 2 test takers."));
        // the synced quiz again: compared only, no new try
        a = stats(id, "test", TEST, 22, 20, 2, 20);
        click(a, R.id.compareMyScoreBtn);
        assertTrue(compareText(a), compareText(a).startsWith("Your ranking is 1 from 2 test takers."));
    }

    @Test
    public void compareFailuresShowDialogs() {
        new OurPreferences(ctx).makeUserPremium();
        long id = quiz("test", TEST);
        StatsActivity a = stats(id, "test", TEST, 22, 20, 2, 20);
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // The active network is swapped for a disconnected wifi one, so the compare sees no
        // connection and no user is registered.
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(a, R.id.compareMyScoreBtn);
        assertNotNull(find(latest().getWindow().getDecorView(), "No internet connection"));
        assertEquals("", new OurPreferences(ctx).getRegisterToken());
        // online again, but the server does not know the saved user: it answers an error
        cm.setActiveNetworkInfo(online);
        new OurPreferences(ctx).setRegisterToken("unknownUser0000");
        click(a, R.id.compareMyScoreBtn);
        assertNotNull(find(latest().getWindow().getDecorView(), "Connection problem"));
        // After the error the compare button stays and the quiz is not marked synced, so it can be
        // tried again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.compareMyScoreBtn).getVisibility());
        assertFalse(DatabaseHelper.get(ctx).select(Quiz.class, "id = ?", new String[]{"" + id}, null, null).get(0).getSynced());
    }

    @Test
    public void purchaseMakesPremiumAndShowsPoints() {
        StatsActivity a = stats(quiz("test", TEST), "test", TEST, 22, 5, 2, 5);
        // The purchase callback is called directly with the premium product and no details.
        a.onProductPurchased("premium", null);
        idle();
        assertTrue(new OurPreferences(ctx).checkIfPremium());
        assertEquals("This is a premium account now.", ShadowToast.getTextOfLatestToast());
        // The screen is read again from the controller after the purchase.
        a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pointLl).getVisibility());
        // Points now show: 5 of 22 gives 260.
        assertEquals("260", text(a, R.id.currentPoint));
        assertEquals(View.GONE, a.findViewById(R.id.buyPremiumAds).getVisibility());
    }
}
