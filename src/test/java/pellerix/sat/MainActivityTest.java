/*
 * Runs the launcher and the list screens under Robolectric against the app database, checking row
 * texts, the intents each tap starts and the quiz rows that QuizActivity then stores. Every test
 * opens a writable database in setUp, may seed or change rows through it before starting an
 * activity, and closes the helper's database afterwards. AsyncTask work is forced inline, so the
 * loops in start and idle are enough for lists, dialogs and database corrections to finish.
 * Helpers read list rows by index from listLl, tap a view and pop the intent it started, and look
 * stored values up by token.
 */
package pellerix.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import pellerix.sat.helpers.DatabaseHelper;
import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.helpers.WaitingLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start and the list screens: launcher, practices, chapters, parts, tests, test builder, drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // AsyncTask bodies run at once on the calling thread instead of a background pool, so
        // whatever an activity loads has landed before start returns; without this the rows and
        // dialogs checked below could still be pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Opened before any activity starts, so rows inserted or updated through it are what the
        // activity reads.
        db = DatabaseHelper.get(ctx).getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        // Closes what setUp opened through the same helper call, so no open database carries from
        // one test into the next.
        DatabaseHelper.get(ctx).close();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the window visible; idle then drains what
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Ten passes over the main looper, so work posted while an earlier pass ran also gets its
        // turn.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** runs the drawer's slide: frames are not drawn here, so its computeScroll is called as a draw would */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give one second of looper time; each computeScroll advances the
        // drawer's scroller one step, which a drawn frame would otherwise do.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static Intent launch() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static TextView row(Activity activity, int i) {
        // Row i is the i-th child of the listLl container, taken to be a TextView; a child of
        // another type fails the cast.
        return (TextView) ((LinearLayout) activity.findViewById(R.id.listLl)).getChildAt(i);
    }

    /** taps the row and gives the intent it started, checking its target */
    private static Intent tap(View view, Activity from, Class<?> to) {
        view.performClick();
        // Pops the oldest started intent not yet read; if the tap started nothing it is null and
        // the next line fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    private String value(String table, String column, String token) {
        // Table and column are pasted into the SQL and only the token is bound; stringForQuery
        // throws when no row matches, which fails the test.
        return DatabaseUtils.stringForQuery(db, "SELECT " + column + " FROM " + table + " WHERE token = ?", new String[]{token});
    }

    /** the started quiz as stored: origin, origin token, timer and question ids */
    private String[] quiz() {
        try (Cursor c = db.rawQuery("SELECT origin, origin_token, timer, questions FROM quizzes", null)) {
            // Exactly one quiz row must exist, so a test may start at most one quiz; the array
            // keeps the SELECT's column order for indexing.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    private static String texts(View view) {
        // Depth-first: every TextView adds its text and a "|", other views only their children; a
        // group holding TextViews "A" then "B" yields "A|B|".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void launchShowsPracticesPromptsUpdateAndCorrectsRowsOnce() {
        // Seeds one answer and one question that the launch is expected to rewrite; both are
        // checked by token below.
        ContentValues answer = new ContentValues();
        answer.put("token", "p8r9hg3SjnV1zME");
        answer.put("text", "4");
        db.insert("answers", null, answer);
        ContentValues question = new ContentValues();
        question.put("token", "M1A4UhgxQtCTNzg");
        question.put("title", "$$2^x = 8$$");
        question.put("result", "3");
        db.insert("questions", null, question);

        MainActivity main = start(MainActivity.class, launch());
        // The exact row text, two spaces included, for the first practice.
        assertEquals("SAT Math  0/1", row(main, 0).getText().toString());
        String dialogs = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed are skipped, so only those still showing after launch
            // count.
            dialogs += dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
        }
        assertTrue(dialogs.contains("Update not available|You already have the latest version of the app.|"));
        // The waiting loader must be gone once loading has finished.
        assertFalse(dialogs.contains("Please wait"));
        // After the first launch the seeded rows hold rewritten values: the answer text, the
        // question title and its result each changed.
        assertEquals("-1", value("answers", "text", "p8r9hg3SjnV1zME"));
        assertEquals("$$2^{2x} = 8$$", value("questions", "title", "M1A4UhgxQtCTNzg"));
        assertEquals("1.5", value("questions", "result", "M1A4UhgxQtCTNzg"));
        assertEquals(13, new OurPreferences(ctx).getLatestUpdateVersion());
        // the loader hidden before its dialog is made, then shown again
        WaitingLoader loader = new WaitingLoader(main, "Please wait");
        // display, hide and display again with no idle between; after idling the dialog shows, so
        // the final display wins over the early hide.
        loader.display();
        loader.hide();
        loader.display();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        loader.hide();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Puts the old answer text back and launches again; since it stays "4", the rewrite is not
        // applied a second time.
        db.execSQL("UPDATE answers SET text = '4' WHERE token = 'p8r9hg3SjnV1zME'");
        start(MainActivity.class, launch());
        assertEquals("4", value("answers", "text", "p8r9hg3SjnV1zME"));
    }

    @Test
    public void practiceChapterPartStartsPartQuiz() {
        MainActivity main = start(MainActivity.class, launch());
        // The first main row opens PracticeActivity for its practice token, the same token the
        // drawer test passes directly.
        Intent practice = tap(row(main, 0), main, PracticeActivity.class);
        assertEquals("QSr6rz24LpOqJ3O", practice.getStringExtra("token"));

        PracticeActivity practiceActivity = start(PracticeActivity.class, practice);
        assertEquals("Heart of Algebra  0/2", row(practiceActivity, 0).getText().toString());
        Intent chapter = tap(row(practiceActivity, 0), practiceActivity, ChapterActivity.class);
        assertEquals("puLIEi2NvSBbI1r", chapter.getStringExtra("token"));

        ChapterActivity chapterActivity = start(ChapterActivity.class, chapter);
        assertEquals("Exponents", row(chapterActivity, 1).getText().toString());
        Intent quiz = tap(row(chapterActivity, 1), chapterActivity, QuizActivity.class);
        assertEquals("b8Iy4QW2Of5wjkb", quiz.getStringExtra("partToken"));
        start(QuizActivity.class, quiz);
        // quiz() runs twice, each time asserting a single row; index 0 is the origin and 1 its
        // token.
        assertEquals("part b8Iy4QW2Of5wjkb", quiz()[0] + " " + quiz()[1]);
    }

    @Test
    public void chapterScrollsToTheGivenPart() {
        // Thirty added parts make the chapter list longer than the screen, so scrolling to one of
        // them really moves the view.
        for (int i = 0; i < 30; i++) {
            ContentValues part = new ContentValues();
            part.put("token", "extraPart" + i);
            part.put("chapter_token", "puLIEi2NvSBbI1r");
            part.put("name", "Part " + i);
            db.insert("parts", null, part);
        }
        Intent intent = new Intent(ctx, ChapterActivity.class).putExtra("token", "puLIEi2NvSBbI1r").putExtra("scrollTo", "extraPart20");
        ChapterActivity chapter = start(ChapterActivity.class, intent);
        ScrollView scroll = chapter.findViewById(R.id.listSv);
        // The test takes row 22 for extraPart20, with two rows before the added parts; a top above
        // zero keeps the equality below from passing at an unscrolled 0.
        assertTrue(row(chapter, 22).getTop() > 0);
        assertEquals(row(chapter, 22).getTop(), scroll.getScrollY());
    }

    @Test
    public void testsListStartsTest() {
        // The fragment extra picks the page MainActivity shows instead of the practices list.
        MainActivity main = start(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("fragment", "tests"));
        assertEquals("Tests", main.getTitle().toString());
        assertEquals("Practice Test 1", row(main, 0).getText().toString());
        Intent quiz = tap(row(main, 0), main, QuizActivity.class);
        assertEquals("qX4boUpHW0mzoQs", quiz.getStringExtra("testToken"));
        start(QuizActivity.class, quiz);
        assertEquals("test qX4boUpHW0mzoQs", quiz()[0] + " " + quiz()[1]);
    }

    @Test
    public void builderStartsBookmarkedRandomTest() {
        // Three bookmarked questions form the pool from which the bookmarked-only build draws two.
        db.execSQL("UPDATE questions SET bookmarked = 1 WHERE token IN ('cjnvIcruciLSMLh', 'NpWbCUZdFEwCm6A', '1wzeaQJdl59idMx')");
        MainActivity main = start(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("fragment", "builder"));
        assertEquals("Test builder", main.getTitle().toString());
        ((EditText) main.findViewById(R.id.builderQuestionCount)).setText("2");
        ((EditText) main.findViewById(R.id.builderTime)).setText("20");
        // the quiz counts whole minutes, so the time field takes no fraction
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) main.findViewById(R.id.builderTime)).getInputType());
        ((CheckBox) main.findViewById(R.id.builderBookmarked)).performClick();
        Intent quiz = tap(main.findViewById(R.id.builderStartBtn), main, QuizActivity.class);
        assertTrue(quiz.hasExtra("testBuilderId"));
        // A new build carries id 0; a retry carries an earlier quiz id instead.
        assertEquals(0, quiz.getIntExtra("testBuilderId", -1));
        assertEquals(2f, quiz.getFloatExtra("questionCount", 0), 0);
        assertEquals(20f, quiz.getFloatExtra("time", 0), 0);
        assertTrue(quiz.getBooleanExtra("bookmarked", false));

        start(QuizActivity.class, quiz);
        // Timer 1200 is 20 minutes times 60 seconds; index 0 is the origin, 2 the timer.
        assertEquals("test_builder 1200", quiz()[0] + " " + quiz()[2]);
        // The questions column stores ids joined by commas; each drawn id must belong to a
        // bookmarked question.
        String[] ids = quiz()[3].split(",");
        assertEquals(2, ids.length);
        for (String id : ids) {
            assertEquals("1", DatabaseUtils.stringForQuery(db, "SELECT bookmarked FROM questions WHERE id = ?", new String[]{id}));
        }
    }

    @Test
    public void drawerItemOpensDashboardPageAndCloses() {
        PracticeActivity practice = start(PracticeActivity.class, new Intent(ctx, PracticeActivity.class).putExtra("token", "QSr6rz24LpOqJ3O"));
        DrawerLayout drawer = practice.findViewById(R.id.drawer_layout);
        // Opening through the toolbar button starts an animated slide that settle carries to its
        // end.
        practice.findViewById(R.id.navigationDrawerBtn).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = practice.findViewById(R.id.nav_view);
        // The handler is called directly with the menu item rather than by tapping its view.
        practice.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_tests));
        Intent next = shadowOf(practice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tests", next.getStringExtra("fragment"));
        // The drawer slides shut after the selection, again only as settle steps it.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
