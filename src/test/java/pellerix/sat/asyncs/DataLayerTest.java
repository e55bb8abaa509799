/*
 * Exercises the app's database tasks against the shipped question bank, each called as the
 * activities call it. Every background task runs inline on the test thread, and the main looper is
 * then drained so that the task's callback delivers its result. run() collects that result,
 * where() builds the JSONObject filter that each Get task reads, and the helpers below wrap the
 * two most common queries. Some tests turn on premium through OurPreferences partway through, and
 * later queries in the same test then return premium rows as well.
 */
package pellerix.sat.asyncs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.*;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pellerix.sat.MainActivity;
import pellerix.sat.helpers.DateAndTime;
import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.*;

/** The asyncs over the one database, called as the activities call them, on the shipped bank. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Tokens of rows in the shipped bank. PART1 and PART2 are parts of CHAPTER, and PREMIUM1 and
     * PREMIUM2 are questions that only a premium user gets.
     */
    static final String PART1 = "mAR1JF3yz4zQ0cv", PART2 = "b8Iy4QW2Of5wjkb", CHAPTER = "puLIEi2NvSBbI1r",
            TEST = "qX4boUpHW0mzoQs", PREMIUM1 = "br02NQblPWxPlSb", PREMIUM2 = "j5DHnI8iwzXiZTJ";
    MainActivity act;

    @Before
    public void setUp() {
        // Background work now runs inside execute() on the calling thread, while the result is
        // still posted to the main looper. That is why each call is followed by idle() or
        // runOneTask().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, and idle() runs whatever
        // that startup posted, so each test begins with a settled looper.
        act = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The callback stores the result in out[0], and idle() is what makes it fire. If "none" is
     * returned, the callback never ran, which is different from a null result.
     */
    Object run(Function<AsyncResponse, BackgroundTask> task) {
        Object[] out = {"none"};
        task.apply(o -> out[0] = o).execute();
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /**
     * Arguments alternate key and value, so where("partToken", PART1) gives {"partToken": PART1}
     * and no arguments give an empty object. An odd count, a non-String key or a JSONException is
     * rethrown as IllegalStateException.
     */
    static JSONObject where(Object... kv) {
        try {
            JSONObject w = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) w.put((String) kv[i], kv[i + 1]);
            return w;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The final false means no loader dialog is shown, as loaderShowsWhileATaskRunsOnlyWhenAsked
     * checks.
     */
    @SuppressWarnings("unchecked")
    List<Question> questions(Object... kv) {
        return (List<Question>) run(r -> new GetQuestions(act, r, where(kv), false));
    }

    @SuppressWarnings("unchecked")
    List<Part> parts(Object... kv) {
        return (List<Part>) run(r -> new GetParts(act, r, where(kv), false));
    }

    /**
     * Keeps the order of the list, so assertions on the result also check the order of the rows.
     */
    static List<String> tokens(List<Question> qs) {
        List<String> t = new ArrayList<>();
        for (Question q : qs) t.add(q.getToken());
        return t;
    }

    @Test
    public void partQuestionsLeaveOutPremiumUnlessUserIsPremium() {
        // A free user gets the three free questions of PART1 in bank order.
        assertEquals(Arrays.asList("cjnvIcruciLSMLh", "qI5tmPufN3nClsl", "CWlukVLSMKyrjH5"), tokens(questions("partToken", PART1)));
        // The getPartPremiumCount key makes the task return an Integer instead of a list. An
        // unknown part token gives 0.
        assertEquals(Integer.valueOf(1), run(r -> new GetQuestions(act, r, where("getPartPremiumCount", PART2), false)));
        assertEquals(Integer.valueOf(0), run(r -> new GetQuestions(act, r, where("getPartPremiumCount", "nope"), false)));
        // The flag is stored in preferences, so every later query in this test sees a premium
        // user.
        new OurPreferences(act).makeUserPremium();
        assertEquals(PREMIUM1, tokens(questions("partToken", PART1)).get(3));
        assertEquals(4, questions("partToken", PART2).size());
    }

    @Test
    public void randomDrawsThatManyFreeOrBookmarked() {
        // as the test builder sends it: a float count
        List<String> all = tokens(questions("getRandom", 100f));
        // Asking for 100 caps at all 28 free questions with no duplicates. After premium the same
        // call gives 30, so two premium rows are reachable this way.
        assertEquals(28, all.size());
        assertEquals(28, new HashSet<>(all).size());
        assertFalse(all.contains(PREMIUM1) || all.contains(PREMIUM2));
        Set<String> firsts = new HashSet<>();
        // Ten draws of three: a fixed order would always give the same first token, so at least
        // two different first tokens show that the order is shuffled.
        for (int i = 0; i < 10; i++) {
            List<String> three = tokens(questions("getRandom", 3f));
            assertEquals(3, three.size());
            firsts.add(three.get(0));
        }
        assertTrue(firsts.size() > 1);
        // The bank ships with nothing bookmarked.
        assertTrue(questions("getRandom", 5f, "bookmarked", "yes").isEmpty());
        // bookmark one free and one premium question as QuizActivity does: fetch by token, update
        for (String token : new String[]{"qI5tmPufN3nClsl", PREMIUM2}) {
            Question q = questions("token", token).get(0);
            q.setBookmarked(1);
            // UpdateQuestion reports the number of rows it changed, here 1.
            assertEquals(1, run(r -> new UpdateQuestion(act, q, r, false)));
        }
        // The bookmarked premium question stays hidden from a free user. Once the user is premium,
        // both bookmarks are drawn.
        assertEquals(Arrays.asList("qI5tmPufN3nClsl"), tokens(questions("getRandom", 5f, "bookmarked", "yes")));
        assertEquals(5, questions("getRandom", 5f).size());
        new OurPreferences(act).makeUserPremium();
        assertEquals(2, questions("getRandom", 5f, "bookmarked", "yes").size());
        assertEquals(30, questions("getRandom", 100f).size());
    }

    @Test
    public void idSetKeepsTheOrderGiven() {
        List<Question> test = questions("testToken", TEST);
        // The idSet value is a comma-separated list of ids. The result follows that list (7, 2,
        // 15), not the bank order.
        assertEquals(22, test.size());
        String ids = test.get(7).getId() + "," + test.get(2).getId() + "," + test.get(15).getId();
        List<Question> got = questions("idSet", ids);
        assertEquals(Arrays.asList(test.get(7).getToken(), test.get(2).getToken(), test.get(15).getToken()), tokens(got));
    }

    @Test
    public void nextPartIsFirstNotCompletedLaterPartOfTheChapter() {
        Part first = parts("token", PART1).get(0), second = parts("token", PART2).get(0);
        // nextPart takes the current part's id and a chapter token. From PART1 it yields only
        // PART2, and from PART2, the last part, it yields nothing.
        List<Part> next = parts("nextPart", first.getId(), "chapterToCheck", CHAPTER);
        assertEquals(PART2, next.get(0).getToken());
        assertEquals(1, next.size());
        assertTrue(parts("nextPart", second.getId(), "chapterToCheck", CHAPTER).isEmpty());
        // Once PART2 is marked completed, nextPart from PART1 becomes empty, so completed parts
        // are skipped rather than returned.
        second.setCompleted(1);
        assertEquals(1, run(r -> new UpdatePart(act, second, r, false)));
        assertEquals(1, parts("id", second.getId()).get(0).getCompleted());
        assertTrue(parts("nextPart", first.getId(), "chapterToCheck", CHAPTER).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void noKeyGivesAllAndChildCountsMatchTheBank() {
        // Premium is set first so that the question lists compared with child counts include the
        // premium rows.
        new OurPreferences(act).makeUserPremium();
        // An empty filter returns every row: here one practice and one test.
        List<Practice> practices = (List<Practice>) run(r -> new GetPractices(act, r, new JSONObject(), false));
        List<pellerix.sat.models.Test> tests = (List<pellerix.sat.models.Test>) run(r -> new GetTests(act, r, new JSONObject(), false));
        assertEquals(1, practices.size());
        assertEquals(Arrays.asList(TEST), Arrays.asList(tests.get(0).getToken()));
        assertEquals(1, ((List<?>) run(r -> new GetTests(act, r, where("token", TEST), false))).size());
        assertTrue(((List<?>) run(r -> new GetPractices(act, r, where("token", "nope"), false))).isEmpty());
        // Walks practice, then chapters, then parts, then questions, checking each stored child
        // count against the rows actually found.
        for (Practice p : practices) {
            List<Chapter> chapters = (List<Chapter>) run(r -> new GetChapters(act, r, where("practiceToken", p.getToken()), false));
            assertEquals(p.getChild_count(), chapters.size());
            for (Chapter c : chapters) {
                List<Part> ps = parts("chapterToken", c.getToken());
                assertEquals(c.getChild_count(), ps.size());
                for (Part part : ps) assertEquals(part.getChild_count(), questions("partToken", part.getToken()).size());
            }
        }
    }

    /**
     * Compares every field declared on the runtime class, leaving out superclass fields and id,
     * because the id is only assigned on save.
     */
    static void assertSameFields(Object saved, Object read) throws Exception {
        for (Field f : saved.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (!f.getName().equals("id")) assertEquals(f.getName(), f.get(saved), f.get(read));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveUpdateAndRemoveRowsById() throws Exception {
        String now = new DateAndTime().getDateTimeFormated();
        Quiz a = new Quiz("part", PART1, "", 0, now), b = new Quiz("test_builder", "", "3,1", 600, now);
        // The generated ids come back in input order, and the second insert gets the larger id.
        List<Long> ids = (List<Long>) run(r -> new SaveQuizzes(act, new ArrayList<>(Arrays.asList(a, b)), r, false));
        assertEquals(2, ids.size());
        assertTrue(ids.get(1) > ids.get(0));
        Quiz readB = ((List<Quiz>) run(r -> new GetQuizzes(act, r, where("id", ids.get(1)), false))).get(0);
        assertEquals(ids.get(1).intValue(), readB.getId());
        assertSameFields(b, readB);
        readB.setSynced(true);
        readB.setDone(1);
        readB.setScore(75);
        readB.setEndDate(now);
        assertEquals(1, run(r -> new UpdateQuiz(act, readB, r, false)));
        assertSameFields(readB, ((List<Quiz>) run(r -> new GetQuizzes(act, r, where("id", ids.get(1)), false))).get(0));
        assertSameFields(a, ((List<Quiz>) run(r -> new GetQuizzes(act, r, where("id", ids.get(0)), false))).get(0));

        int quizId = ids.get(0).intValue();
        Guess g1 = new Guess(quizId, 1, "cjnvIcruciLSMLh", "P4MsXIEbpo9dYAu", 1, 1), g2 = new Guess(quizId, 2, "qI5tmPufN3nClsl", "8", 0, 1);
        List<Long> gids = (List<Long>) run(r -> new SaveGuesses(act, new ArrayList<>(Arrays.asList(g1, g2)), r, false));
        assertEquals(2, gids.size());
        // With only quizId given, both guesses come back in the order they were saved.
        List<Guess> both = (List<Guess>) run(r -> new GetGuesses(act, r, where("quizId", quizId), false));
        assertSameFields(g1, both.get(0));
        assertSameFields(g2, both.get(1));
        // Adding questionId narrows the result to the second guess alone.
        Guess second = ((List<Guess>) run(r -> new GetGuesses(act, r, where("quizId", quizId, "questionId", 2), false))).get(0);
        second.setAnswer("7");
        second.setPoint(1);
        assertEquals(1, run(r -> new UpdateGuess(act, second, r, false)));
        assertSameFields(second, ((List<Guess>) run(r -> new GetGuesses(act, r, where("quizId", quizId, "questionId", 2), false))).get(0));
        // RemoveGuess reports one deleted row, leaving only g1 for the quiz.
        assertEquals(1, run(r -> new RemoveGuess(act, second, r, false)));
        List<Guess> left = (List<Guess>) run(r -> new GetGuesses(act, r, where("quizId", quizId), false));
        assertEquals(Arrays.asList("cjnvIcruciLSMLh"), Arrays.asList(left.get(0).getQuestion_token()));
        assertEquals(1, left.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersOfAQuestionAreFourAToDWithOneCorrect() {
        List<Answer> first = (List<Answer>) run(r -> new GetAnswers(act, r, where("parentToken", "cjnvIcruciLSMLh"), false));
        List<String> texts = new ArrayList<>();
        for (Answer a : first) texts.add(a.getText());
        // The answers come in bank order, and index 1, "5", is the correct one.
        assertEquals(Arrays.asList("3", "5", "15", "25/3"), texts);
        assertEquals(1, first.get(1).getCorrect());
        new OurPreferences(act).makeUserPremium();
        // For every question a premium user can draw: an empty result means four answers with
        // exactly one correct, and a non-empty result means no answer rows at all.
        for (Question q : questions("getRandom", 100f)) {
            List<Answer> answers = (List<Answer>) run(r -> new GetAnswers(act, r, where("parentToken", q.getToken()), false));
            int correct = 0;
            for (Answer a : answers) correct += a.getCorrect() > 0 ? 1 : 0;
            // The token is passed as the message so that a failure names the question.
            assertEquals(q.getToken(), q.getResult().isEmpty() ? 4 : 0, answers.size());
            assertEquals(q.getToken(), q.getResult().isEmpty() ? 1 : 0, correct);
        }
    }

    @Test
    public void dateDifferenceInSeconds() throws ParseException {
        DateAndTime d = new DateAndTime();
        // The first date minus the second, in seconds. 00:00:10 minus 23:59:50 on the day before
        // gives 20, and 09:58:00 minus 10:00:05 gives -125.
        assertEquals(20, d.getDateTimeDifferenceSeconds("2024-05-15 00:00:10", "2024-05-14 23:59:50"));
        assertEquals(-125, d.getDateTimeDifferenceSeconds("2024-05-14 09:58:00", "2024-05-14 10:00:05"));
        String now = d.getDateTimeFormated();
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, d.getDateTimeDifferenceSeconds(now, now));
        // Text that does not match yyyy-MM-dd HH:mm:ss throws ParseException.
        assertThrows(ParseException.class, () -> d.getDateTimeDifferenceSeconds("soon", now));
    }

    @Test
    public void loaderShowsWhileATaskRunsOnlyWhenAsked() {
        // Counted relative to whatever dialogs setUp already showed.
        int shown = ShadowDialog.getShownDialogs().size();
        Object[] out = {null};
        new GetTests(act, o -> out[0] = o, new JSONObject(), true).execute();
        // Running only one queued task leaves the loader on screen with no result yet. idle() at
        // 243 then delivers the result and dismisses the loader.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(loader.isShowing());
        assertNull(out[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loader.isShowing());
        assertEquals(1, ((List<?>) out[0]).size());
        // false, as QuizActivity and helpers/Update pass it, shows none, also when chained
        assertEquals(1, run(r -> new GetQuestions(act, o -> new UpdateQuestion(act, ((List<Question>) o).get(0), r, false).execute(),
                where("token", PREMIUM1), false)));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
