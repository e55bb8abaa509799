/*
 * Plays QuizActivity through its views as a user would: tapping choice rows or typing, then next,
 * skip, previous, back and end, answering dialogs by their button text, and finally reading the
 * guesses and quizzes tables and the stats map handed to StatsActivity. The intent extra chooses
 * the mode: partToken, testToken, testBuilderId with count and minutes, or quizId for a review.
 * Every click is followed by looper draining, so page moves and dialogs settle before checks.
 * Timers are tested by saving state, rewriting startDate in the Bundle and rebuilding, and by
 * waiting in real time for them to run out.
 */
package pellerix.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pellerix.sat.helpers.DatabaseHelper;
import pellerix.sat.views.SlidingDrawer;

/** The quiz screen run as a user does: part quiz, test, test builder, review and restore. */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * Tokens of one part and one test in the bundled data; the titles and counts checked below
     * depend on their rows.
     */
    static final String PART = "mAR1JF3yz4zQ0cv", TEST = "qX4boUpHW0mzoQs";

    @Before
    public void inline() {
        // AsyncTask bodies run inline, so quiz loading and saving finish inside the idle passes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Five passes, so work posted during one pass is run by the next.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class);
        // A String value becomes a String extra, anything else is unboxed as Integer into an int
        // extra; intent("quizId", 1) gives an int 1, and a value of another type throws
        // ClassCastException.
        return value instanceof String ? i.putExtra(key, (String) value) : i.putExtra(key, (int) (Integer) value);
    }

    static ActivityController<QuizActivity> build(Intent intent, Bundle saved) {
        ActivityController<QuizActivity> c = Robolectric.buildActivity(QuizActivity.class, intent);
        // With a Bundle the activity is created as if restored from saved state; without one, as a
        // fresh start.
        c = saved == null ? c.setup() : c.setup(saved);
        idle();
        return c;
    }

    static QuizActivity start(Intent intent) {
        return build(intent, null).get();
    }

    static void click(QuizActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(QuizActivity a, String text) {
        ((TextView) a.findViewById(R.id.answerInput)).setText(text);
    }

    static String txt(QuizActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TextView find(View v, String text) {
        // Depth-first search for a TextView whose text equals the given text exactly; returns null
        // when none matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** clicks the button or text of the showing latest dialog */
    static void dialogClick(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicks only land on a dialog still showing; a missing button makes find return null and
        // the click throws.
        assertTrue(d.isShowing());
        find(d.getWindow().getDecorView(), text).performClick();
        idle();
    }

    static int image(QuizActivity a, int id) {
        // The drawable's source resource id, so icons compare by R.drawable constant.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String web(View v) {
        // The HTML most recently passed to loadDataWithBaseURL on that WebView.
        return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
    }

    static ViewPager pager(QuizActivity a) {
        return a.findViewById(R.id.viewPager);
    }

    static int item(QuizActivity a) {
        return pager(a).getCurrentItem();
    }

    static int secondsLeft(QuizActivity a) {
        String[] t = txt(a, R.id.quizTimer).split(":");
        // Parses "mm:ss": "25:00" gives 25 × 60 + 0 = 1500 seconds.
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /** the first rows of a query, columns joined with "," and rows with ";" */
    static String rows(String sql) {
        StringBuilder b = new StringBuilder();
        try (Cursor c = DatabaseHelper.get(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Column strings joined by commas, then ";" ends the row; a null column is
                // appended as "null". A row with done 1 and score 67 reads "1,67;".
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? "," : "").append(c.getString(i));
                b.append(";");
            }
        }
        return b.toString();
    }

    static void sql(String sql, Object... args) {
        // The arguments bind to the SQL's ? placeholders.
        DatabaseHelper.get(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Integer> stats(Intent started) {
        assertEquals(StatsActivity.class.getName(), started.getComponent().getClassName());
        // The class is checked first, so a wrong target fails before the cast.
        return (HashMap<String, Integer>) started.getSerializableExtra("stats");
    }

    /** plays the part (3 free questions: choice, typed, choice) to its end and returns the stats screen intent */
    static Intent playPart(int answer1, String typed, int answer3) {
        // Three answers with next after each; after the third the end dialog appears and is
        // confirmed.
        QuizActivity a = start(intent("partToken", PART));
        click(a, answer1);
        click(a, R.id.nextFab);
        type(a, typed);
        click(a, R.id.nextFab);
        click(a, answer3);
        click(a, R.id.nextFab);
        dialogClick(a.getString(R.string.yes_end_now));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void partQuizAnswersHintBookmarkSkipAndEnd() {
        QuizActivity a = start(intent("partToken", PART));
        // The part holds three questions, one page each.
        assertEquals(3, pager(a).getAdapter().getCount());
        assertEquals("Linear equations", txt(a, R.id.pageNameTv));
        click(a, R.id.answerBll);
        // Tapping B marks only B as selected; A keeps the unanswered icon.
        assertEquals(R.drawable.ic_selected_answer_blue, image(a, R.id.answerBIv));
        assertEquals(R.drawable.ic_no_answer_gray, image(a, R.id.answerAIv));
        click(a, R.id.hintTv);
        // Status 1 is read as the hint drawer open and 0, below, as closed.
        assertEquals(1, ((SlidingDrawer) a.findViewById(R.id.hintSlidingdrawer)).getStatus());
        ViewGroup hints = a.findViewById(R.id.hintContainer);
        assertTrue(web(hints.getChildAt(0)).contains("Subtract 5 from both sides first."));
        click(a, R.id.nextFab); // closes the drawer, stays on the question
        assertEquals(0, ((SlidingDrawer) a.findViewById(R.id.hintSlidingdrawer)).getStatus());
        assertEquals(0, item(a));
        click(a, R.id.bookmarkIv);
        // The bookmark is written to the database at once, not when the quiz ends.
        assertEquals("1;", rows("select bookmarked from questions where token = 'cjnvIcruciLSMLh'"));
        assertEquals(a.getString(R.string.question_is_now_bookmarked), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_filled_yellow, image(a, R.id.bookmarkIv));
        click(a, R.id.nextFab);
        assertEquals(1, item(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.inputContainer).getVisibility());
        type(a, "7");
        click(a, R.id.skipTv);
        dialogClick("Cancel"); // a typed answer would be lost: the user stays
        assertEquals(1, item(a));
        // With "7" still typed, next keeps the answer and moves on.
        click(a, R.id.nextFab);
        assertEquals(2, item(a));
        // no hint of its own: the part's hints are shown
        assertTrue(web(hints.getChildAt(0)).contains("Do the same thing to both sides"));
        click(a, R.id.answerCll);
        click(a, R.id.skipTv);
        dialogClick(a.getString(R.string.yes_skip)); // last question: skip leads to the end dialog
        dialogClick(a.getString(R.string.yes_end_now));
        Intent started = shadowOf(a).getNextStartedActivity();
        HashMap<String, Integer> s = stats(started);
        // Two correct of three: 200 / 3 = 66.7, shown rounded to 67; the question skipped with a
        // choice selected counts as not answered.
        assertEquals(67, (int) s.get("score"));
        assertEquals(2, (int) s.get("countCorrectAnswered"));
        assertEquals(0, (int) s.get("countWrongAnswered"));
        assertEquals(1, (int) s.get("countNotAnswered"));
        assertEquals(3, (int) s.get("allQuestionsCount"));
        // The first quiz stored in this test's database gets id 1.
        assertEquals(1L, started.getLongExtra("quizId", 0));
        assertEquals(PART, started.getStringExtra("partToken"));
        // Only the two answered questions have guess rows, each with point 1; the skipped one left
        // none.
        assertEquals("cjnvIcruciLSMLh,P4MsXIEbpo9dYAu,1;qI5tmPufN3nClsl,7,1;",
                rows("select question_token, answer, point from guesses where quizId = 1 order by id"));
        assertEquals("1,67;", rows("select done, score from quizzes"));
    }

    @Test
    public void fullScoreCompletesPartChapterPracticeAndLowerScoreUndoes() {
        // Starts every chapter at child_completed 1, so its rise to 2 after a full score shows one
        // increment.
        sql("update chapters set child_completed = 1");
        // B, "7" and A are the right answers, giving 3 of 3 and score 100.
        assertEquals(100, (int) stats(playPart(R.id.answerBll, "7", R.id.answerAll)).get("score"));
        assertEquals("1,4;", rows("select completed, child_completed from parts where token = '" + PART + "'"));
        assertEquals("1,2;", rows("select completed, child_completed from chapters"));
        assertEquals("1;", rows("select child_completed from practices"));

        // second try: a wrong answer changed on the way back (back button), a wrong typed answer
        QuizActivity a = start(intent("partToken", PART));
        click(a, R.id.answerAll);
        click(a, R.id.nextFab);
        // Back returns to question one with its earlier answer A still marked.
        a.onBackPressed();
        idle();
        assertEquals(0, item(a));
        assertEquals(R.drawable.ic_selected_answer_blue, image(a, R.id.answerAIv));
        click(a, R.id.answerBll);
        click(a, R.id.nextFab);
        type(a, "8");
        click(a, R.id.nextFab);
        click(a, R.id.answerAll);
        click(a, R.id.nextFab);
        dialogClick(a.getString(R.string.yes_end_now));
        HashMap<String, Integer> s = stats(shadowOf(a).getNextStartedActivity());
        // One wrong of three, the typed "8", so the score is 67 again.
        assertEquals(67, (int) s.get("score"));
        assertEquals(1, (int) s.get("countWrongAnswered"));
        // Changing A to B replaced the first question's guess: one row remains, with B's token and
        // point 1.
        assertEquals("P4MsXIEbpo9dYAu,1;", rows("select answer, point from guesses where quizId = 2 and question_token = 'cjnvIcruciLSMLh'"));
        // The lower score clears completion and lowers the counters again: the chapter goes from 2
        // back to 1.
        assertEquals("0,2;", rows("select completed, child_completed from parts where token = '" + PART + "'"));
        assertEquals("0,1;", rows("select completed, child_completed from chapters"));
        assertEquals("0;", rows("select child_completed from practices"));
    }

    @Test
    public void testIsTimedAndKeepsItsTwoParts() {
        QuizActivity a = start(intent("testToken", TEST));
        // 22 questions; the checks below show part one as pages 0 to 19 and part two as 20 and 21.
        assertEquals(22, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.quizTimer).getVisibility());
        // Part one is timed at 25 minutes.
        assertEquals("25:00", txt(a, R.id.quizTimer));
        assertEquals("End Part One", txt(a, R.id.endQuizNowTv));
        pager(a).setCurrentItem(20); // a swipe cannot leave part one
        idle();
        // Asking for page 20 stops at 19, the last page of part one.
        assertEquals(19, item(a));
        click(a, R.id.nextFab); // next on index 19 asks to move on
        dialogClick("I want to stay in this part");
        assertEquals(19, item(a));
        click(a, R.id.endQuizNowTv);
        // Moving on starts part two on page 20 with its own 55-minute clock.
        dialogClick("Ok, start next part");
        assertEquals(20, item(a));
        assertEquals("End Test", txt(a, R.id.endQuizNowTv));
        assertEquals("55:00", txt(a, R.id.quizTimer));
        assertEquals("Question: What is 21 × 3?", txt(a, R.id.questionTitleTv));
        pager(a).setCurrentItem(19); // nor go back to part one
        idle();
        assertEquals(20, item(a));
    }

    static ActivityController<QuizActivity> restoreStartedAt(ActivityController<QuizActivity> c, String startDate) {
        Bundle b = new Bundle();
        // State is saved and the activity destroyed before startDate in the Bundle is overwritten,
        // so the rebuilt activity times itself from the given start.
        c.saveInstanceState(b);
        c.pause().stop().destroy();
        b.putString("startDate", startDate);
        return build(c.getIntent(), b);
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The timer runs in real time, so each round sleeps 50 ms and idles, for at most 6 s,
        // stopping early once the condition holds; it never fails by itself, the caller's
        // assertions do.
        for (long end = System.currentTimeMillis() + 6000; !done.getAsBoolean() && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(50);
        }
    }

    @Test
    public void timeUpMovesToPartTwoThenEndsTheTest() throws Exception {
        // the activity comes back long after the test started: the timer is floored at 2 s
        ActivityController<QuizActivity> c = restoreStartedAt(build(intent("testToken", TEST), null), "2000-01-01 00:00:00");
        QuizActivity a = c.get();
        assertEquals("00:02", txt(a, R.id.quizTimer));
        // Time running out should carry the test into part two without any click.
        waitFor(() -> item(a) == 20);
        assertEquals(20, item(a));
        assertEquals("End Test", txt(a, R.id.endQuizNowTv));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Time is up! next part is started."));
        dialogClick("Ok, Show questions");

        // Restoring again with the same old start keeps part two and lets its time run out too,
        // which ends the quiz and finishes the activity.
        QuizActivity b = restoreStartedAt(c, "2000-01-01 00:00:00").get();
        assertEquals(20, item(b));
        waitFor(() -> b.isFinishing());
        // Nothing was answered, so all 22 questions count as not answered and the score is 0.
        assertEquals(22, (int) stats(shadowOf(b).getNextStartedActivity()).get("countNotAnswered"));
        assertEquals("1,0;", rows("select done, score from quizzes"));
    }

    @Test
    public void testBuilderRandomBookmarkedAndRetry() {
        // Id 0 asks for a new random build: five questions and 2 minutes, shown as "02:00".
        QuizActivity a = start(intent("testBuilderId", 0).putExtra("questionCount", 5f).putExtra("time", 2f));
        assertEquals(5, pager(a).getAdapter().getCount());
        assertEquals("02:00", txt(a, R.id.quizTimer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bookmarkIv).getVisibility());
        String questions = rows("select questions from quizzes where id = 1");
        // Five stored question ids, joined by commas.
        assertEquals(5, questions.split(",").length);
        assertEquals("test_builder;", rows("select origin from quizzes where id = 1"));

        // a retry (StatsActivity sends the earlier quiz's id) copies its questions
        a = start(intent("testBuilderId", 1));
        assertEquals(5, pager(a).getAdapter().getCount());
        // The retry's quiz row lists the same ids as the first, and its origin token is that
        // quiz's id.
        assertEquals(questions, rows("select questions from quizzes where id = 2"));
        assertEquals("1;", rows("select origin_token from quizzes where id = 2"));

        // With one bookmarked question the bookmarked-only build has one page, though five were
        // asked for.
        sql("update questions set bookmarked = 1 where token = 'CWlukVLSMKyrjH5'");
        a = start(intent("testBuilderId", 0).putExtra("questionCount", 5f).putExtra("time", 2f).putExtra("bookmarked", true));
        assertEquals(1, pager(a).getAdapter().getCount());
        assertTrue(web(a.findViewById(R.id.titleMathView)).contains("Which line has a slope of 2?"));
        assertEquals(R.drawable.ic_star_filled_yellow, image(a, R.id.bookmarkIv));
    }

    @Test
    public void reviewMarksAnswersAndEndsToStats() {
        playPart(R.id.answerAll, "8", R.id.answerAll); // wrong, wrong, right
        // Id 1 reopens the part quiz just played, in review mode.
        QuizActivity a = start(intent("quizId", 1));
        assertEquals("End Review", txt(a, R.id.endQuizNowTv));
        // The user's wrong choice A shows red, the right answer B green, the untouched C gray.
        assertEquals(R.drawable.ic_wrong_red, image(a, R.id.answerAIv));
        assertEquals(R.drawable.ic_correct_green, image(a, R.id.answerBIv));
        assertEquals(R.drawable.ic_no_answer_gray, image(a, R.id.answerCIv));
        assertEquals(a.getString(R.string.your_answer_was_wrong), txt(a, R.id.yourAnswerReviewTv));
        // There is no previous page on the first question.
        assertEquals(View.GONE, a.findViewById(R.id.previousTv).getVisibility());
        click(a, R.id.nextFab);
        assertEquals(1, item(a));
        // The typed question shows the right answer next to the user's stored "8".
        assertEquals("The correct answer is: 7", txt(a, R.id.correctAnswerTv));
        assertTrue(a.findViewById(R.id.correctAnswerTv).isShown());
        assertEquals("8", txt(a, R.id.answerInput));
        assertEquals(a.getString(R.string.your_answer_was_wrong), txt(a, R.id.yourAnswerReviewTv));
        click(a, R.id.nextFab);
        assertFalse(a.findViewById(R.id.correctAnswerTv).isShown()); // a choice question right after a typed one
        assertEquals(R.drawable.ic_correct_green, image(a, R.id.answerAIv));
        assertEquals(a.getString(R.string.your_answer_was_correct), txt(a, R.id.yourAnswerReviewTv));
        click(a, R.id.previousTv);
        click(a, R.id.previousTv);
        assertEquals(0, item(a));
        click(a, R.id.endQuizNowTv);
        dialogClick(a.getString(R.string.end_review_and_show_stats));
        Intent started = shadowOf(a).getNextStartedActivity();
        // One correct of three: 100 / 3 = 33.3, shown as 33; the review flag tells the stats
        // screen it came from a review.
        assertEquals(33, (int) stats(started).get("score"));
        assertTrue(started.getBooleanExtra("review", false));
        // Ending the review leaves the quiz row as the play stored it.
        assertEquals("1,33;", rows("select done, score from quizzes"));
    }

    @Test
    public void restoreKeepsQuestionTimeAndHalf() {
        ActivityController<QuizActivity> c = build(intent("testToken", TEST), null);
        // ten minutes into part one the activity is recreated
        String tenMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 600000));
        // The stored row gets the same start as the Bundle.
        sql("update quizzes set startDate = ?", tenMinutesAgo);
        c = restoreStartedAt(c, tenMinutesAgo);
        QuizActivity a = c.get();
        // 25 minutes minus 10 leave 15, that is 900 seconds; two seconds of slack cover the run
        // time.
        assertTrue(Math.abs(900 - secondsLeft(a)) <= 2);
        assertEquals("End Part One", txt(a, R.id.endQuizNowTv));
        click(a, R.id.endQuizNowTv);
        dialogClick("Ok, start next part");

        // Recreating after the switch must keep part two.
        c.recreate();
        idle();
        a = c.get();
        assertEquals(20, item(a));
        assertTrue(web(a.findViewById(R.id.titleMathView)).contains("What is 21"));
        assertEquals("End Test", txt(a, R.id.endQuizNowTv));
        // Part two's 55 minutes are 3300 s; at least 3297 shows the ten minutes spent in part one
        // are not taken from it.
        assertTrue(secondsLeft(a) + " s left", secondsLeft(a) >= 3297);
        pager(a).setCurrentItem(19);
        idle();
        assertEquals(20, item(a));
        click(a, R.id.answerAll);
        click(a, R.id.nextFab);
        assertEquals(21, item(a));
        // The only guess is the one answered on page 20, with point 1.
        assertEquals("cvJ5xjCjuMBPbCf,R5bCxWMv6dZ2nKc,1;", rows("select question_token, answer, point from guesses"));
    }
}
