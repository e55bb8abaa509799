/*
 * Runs a timed question session for a part, a test or a test builder, and replays a finished
 * session as a read-only review. onCreate reads the intent and any saved state, wires the toolbar,
 * drawers and buttons, then initiateQuiz either inserts a new Quiz row or reloads an existing one;
 * loadQuizModel builds the pager and initiateQuestions fetches the questions, whose ids are stored
 * on the quiz so a restore or review loads the same set. Every page change runs
 * updateQuestionLayout on one shared set of views, and moving forward stores the answer through
 * saveGuess in the gusses and gussesStatus maps and in the database. Tests are split into two
 * halves at pager item 20: onPageSelected keeps the user inside the current half, and a background
 * timer moves to the second half or ends the session. quizEndAction turns gussesStatus into stats,
 * marks the quiz done, updates part, chapter and practice completion counts and hands over to
 * StatsActivity.
 */
package pellerix.sat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.ViewConfigurator;

import pellerix.sat.adapters.QuestionPagerAdapter;
import pellerix.sat.asyncs.GetAnswers;
import pellerix.sat.asyncs.GetChapters;
import pellerix.sat.asyncs.GetGuesses;
import pellerix.sat.asyncs.GetParts;
import pellerix.sat.asyncs.GetPractices;
import pellerix.sat.asyncs.GetQuestions;
import pellerix.sat.asyncs.GetQuizzes;
import pellerix.sat.asyncs.GetTests;
import pellerix.sat.asyncs.RemoveGuess;
import pellerix.sat.asyncs.SaveGuesses;
import pellerix.sat.asyncs.SaveQuizzes;
import pellerix.sat.asyncs.UpdateChapter;
import pellerix.sat.asyncs.UpdateGuess;
import pellerix.sat.asyncs.UpdatePart;
import pellerix.sat.asyncs.UpdatePractice;
import pellerix.sat.asyncs.UpdateQuestion;
import pellerix.sat.asyncs.UpdateQuiz;
import pellerix.sat.fragments.QuestionFragment;
import pellerix.sat.helpers.DateAndTime;
import pellerix.sat.helpers.NavigationDrawerHelper;
import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.helpers.QuestionsShadowTransformer;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Answer;
import pellerix.sat.models.Chapter;
import pellerix.sat.models.Guess;
import pellerix.sat.models.Part;
import pellerix.sat.models.Practice;
import pellerix.sat.models.Question;
import pellerix.sat.models.Quiz;
import pellerix.sat.models.Test;
import pellerix.sat.views.AnswerInput;
import pellerix.sat.views.MathView;
import pellerix.sat.views.SlidingDrawer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.kitek.timertextview.TimerTextView;

/**
 * Acts as its own navigation drawer listener, fragment listener and pager listener; among the
 * pager callbacks only onPageSelected does any work, and the fragment callback is empty.
 */
public class QuizActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, QuestionFragment.OnFragmentInteractionListener, ViewPager.OnPageChangeListener {
    NavigationView navigationView = null;
    /**
     * Read once in onCreate from the stored premium flag; explanation content and the test point
     * panel are shown only when it is true.
     */
    Boolean premium = false;
    /**
     * asks to move from the first part of the test to the second part
     */
    private LovelyStandardDialog nextPartDialog;
    /**
     * skip dialog (if alrady answered and remove it) dialog
     */
    LovelyStandardDialog skipDialog;
    /**
     * If user try to open chapter page from test (by pressing back button) confirm to leave the test
     */
    LovelyStandardDialog openChapterDialog;
    /**
     * confirms ending the quiz or review from its last question and showing the stats
     */
    LovelyStandardDialog quizEndDialogStandard;
    /**
     * Custom end dialog built by quizEnd when the end button is tapped outside the first half of a
     * test; kept in a field so its own buttons and onPause can dismiss it.
     */
    LovelyCustomDialog quizEndDialog;
    /**
     * Reference answer for the question on screen: the token of the answer with a positive correct
     * flag for choice questions, or the result with spaces removed for input questions. saveGuess
     * compares the user's space-free input against it to decide the points.
     */
    private String correctAnswer;
    /**
     * True until the first question has been drawn; while true the title goes through the
     * MathView. It is cleared when answers finish loading or when an input question is shown.
     */
    private Boolean firstLoad = true;
    private final FragmentTransaction[] fragmentTransaction = {getSupportFragmentManager().beginTransaction()};
    /**
     * time of quiz/test in seconds and in mili seconds
     */
    double defaultTimeSec = 1500.0;
    /**
     * 1500 seconds is 25 minutes. goToSecondHalfOfTestAction raises both values to 3300 seconds
     * and 3,300,000 ms, the 55 minutes given to the second half of a test.
     */
    double defaultTimeMiliSec = 1500000;
    /**
     * time of end in mili seconds (current time plus defaultTimeMiliSec)
     */
    private long endTime = (long) (System.currentTimeMillis() + defaultTimeMiliSec);
    /**
     * Set to true by enableTimer; applySettings uses it to show or hide the countdown view.
     */
    private Boolean showTimer = false;
    /**
     * timer in seconds, from intent or from saved state
     */
    private int timer = 0;
    /**
     * full time of the current part in seconds, counted from the quiz start date
     */
    private int originalTimer = 0;
    private Boolean showCorrectAnswersAtEnd = false;
    /**
     * show explain when reviewing (if user is premium)
     */
    private Boolean showExplain = false;
    /**
     * show hint in every question
     */
    private Boolean showHints = true;
    /**
     * source of the last shown explain (product, part, test or test_builder)
     */
    private String lastExplainType = "";
    /**
     * source of the last shown hint (product, part, test or test_builder)
     */
    private String lastHintType = "";
    /**
     * show skip button
     */
    private Boolean showSkip = true;
    /**
     * show previous button
     */
    private Boolean showPrevious = false;
    /**
     * is user In review mode (view check results)
     */
    private Boolean review = false;
    /**
     * is hints displayed? for goToNext
     */
    private Boolean hintsDisplayed = false;
    /**
     * is explain displayed?
     */
    private Boolean explainDisplayed = false;
    /**
     * the current quiz
     */
    private Quiz quiz;
    /**
     * Explain and hint panels. A getStatus() of 0 is treated as closed throughout: the FAB and the
     * back button navigate only when both report 0, and otherwise they just close the panels.
     */
    SlidingDrawer explainSlidingDrawer;
    SlidingDrawer hintSlidingDrawer;
    /**
     * Countdown display only; it receives the absolute end time in milliseconds, while the end of
     * the session is fired separately by actualTimer.
     */
    TimerTextView timerTextView;
    private TextView tvInsideHint;
    private TextView tvInsideExplain;
    private LinearLayout hintContainer;
    private LinearLayout explainContainer;
    private FloatingActionButton fb;
    private ViewPager mViewPager;
    /**
     * Pager index to show after loading: 0 for a fresh start, or the saved item after a restore.
     * processInitiateQuestions draws this question first, and review mode scrolls the pager to it.
     */
    int currentQuestionNumber;
    /**
     * Background java.util.Timer whose single task calls quizEnd(true, false) when time runs out.
     * It is replaced by a new timer for the second half of a test and cancelled in onDestroy.
     */
    Timer actualTimer;
    private FrameLayout flHint;
    private FrameLayout flExplain;
    /**
     * adapter of questions
     */
    private QuestionPagerAdapter mQuestionAdapter;
    /**
     * page transformer of the question cards
     */
    private QuestionsShadowTransformer mQuestionShadowTransformer;
    private TextView hintTv;
    private TextView skipTv;
    /**
     * Progress dialog created and dismissed by chromeClient while the title page loads.
     */
    private ProgressDialog questionsLoading;
    /**
     * Set asynchronously by updateTestInfo when the quiz comes from a test. Outside review, test
     * != null is what switches navigation to the two-half rules.
     */
    private Test test;
    private TextView previousTv;
    private TextView explainTv;
    private ImageView bookmarkIv;
    /**
     * is current question bookmarked (true or false)
     */
    private Boolean bookmarked = false;
    /**
     * Holds the four choice rows; extractUserInput also uses its visibility to tell a choice
     * question from an input question.
     */
    private LinearLayout llAnswersList;
    private LinearLayout inputContainer;
    private TextView questionTitleTv;
    private LinearLayout answerAll;
    private LinearLayout answerBll;
    private LinearLayout answerCll;
    private LinearLayout answerDll;
    private MathView answerAMathView;
    private MathView answerBMathView;
    private MathView answerCMathView;
    private MathView answerDMathView;
    private TextView answerATv;
    private TextView answerBTv;
    private TextView answerCTv;
    private TextView answerDTv;
    private ImageView answerAIv;
    private ImageView answerBIv;
    private ImageView answerCIv;
    private ImageView answerDIv;
    private AnswerInput answerInput;
    private LinearLayout yourAnswerReviewContainer;
    private TextView yourAnswerReviewtv;
    private TextView correctAnswerTv;
    private TextView endQuizNowTv;
    /**
     * Set by updatePartInfo for part quizzes and null otherwise; when present it enables the
     * chapter links and the part, chapter and practice completion updates at the end.
     */
    private Part part;
    /**
     * Row id of the quiz. Null or 0 makes initiateQuiz insert a new quiz; otherwise it comes from
     * the review intent, from saved state or from the insert id returned to saveQuiz.
     */
    private Long quizId;
    /**
     * Which half of a test is active. The first half covers pager items 0 to 19 and the second
     * starts at item 20; these flags are consulted only while a test is loaded and not in review.
     */
    private boolean firstHalf = true;
    private boolean secondHalf = false;
    private MathView titleMathView;
    /**
     * The four lists below hold the A to D views in the same order, so index i in each of them, in
     * selectedPosition and in the answer list from GetAnswers all refer to the same option.
     */
    private ArrayList<LinearLayout> answerLls = new ArrayList<>();
    private ArrayList<MathView> answerMathViews = new ArrayList<>();
    private ArrayList<TextView> answerTvs = new ArrayList<>();
    private ArrayList<ImageView> radioImageViews = new ArrayList<>();
    /**
     * Question token to stored answer: the token of the chosen answer for choice questions, or the
     * typed text with spaces removed for input questions.
     */
    HashMap<String , String> gusses = new HashMap<>();
    /**
     * Question token to result: the question's points when correct, 0 when wrong and -1 when not
     * answered. calculateStats counts only this map, and loadUserGuesses refills it from the
     * stored guess points.
     */
    HashMap<String , Integer> gussesStatus = new HashMap<>();
    /**
     * Created on the first non-empty explain or hint and reused afterwards, so each drawer holds
     * at most one MathView whose content is replaced per question.
     */
    MathView explainMathView = null;
    MathView hintMathView = null;
    /**
     * Index 0 to 3 of the tapped choice row, or -1 when none; reset for every new question outside
     * review, and the skip flow asks before discarding it.
     */
    public int selectedPosition = -1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.quiz != null) {
            outState.putInt("quizId", this.quiz.getId());
            outState.putInt("timer", this.timer);
            outState.putInt("originalTimer", this.originalTimer);
            outState.putString("startDate", this.quiz.getStartDate());
            outState.putInt("currentQuestionNumber", this.mViewPager.getCurrentItem());
            // The half flag is written only for a running test; when the key is missing onCreate
            // leaves both flags at their defaults, the first half.
            if (!this.review & this.test != null) {
                if (this.secondHalf) {
                    outState.putBoolean("secondHalf", true);
                } else {
                    outState.putBoolean("secondHalf", false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Checked once per creation; the flag is not refreshed while the activity runs.
        if(new OurPreferences(this).checkIfPremium()){
            premium = true;
        }
        // A positive time extra sets both the remaining and the full time. A part quiz without
        // that extra gets a full time of 0, and any other quiz falls back to the 1500-second
        // default.
        if (this.getIntent().getFloatExtra("time", 0) > 0) {
            // The "time" extra is in minutes: 2.5 gives 150 seconds.
            this.timer = (int) (this.getIntent().getFloatExtra("time", 0) * 60);
            this.originalTimer = this.timer;
        } else if(this.getIntent().hasExtra("partToken") || this.getIntent().hasExtra("partId")) {
            this.originalTimer = 0;
        } else {
            this.originalTimer = (int) this.defaultTimeSec;
        }

        // On restore the remaining time is worked out from the clock instead of the saved value:
        // originalTimer minus the seconds since the quiz start date. For example 1500 s with 600 s
        // elapsed leaves 900 s; with 1600 s elapsed the result is raised to 2 s, so the timer
        // still fires and ends the session almost at once.
        if (savedState != null) {

            if(savedState.containsKey("secondHalf")){
                if(savedState.getBoolean("secondHalf")){
                    this.secondHalf = true;
                    this.firstHalf = false;
                } else {
                    this.secondHalf = false;
                    this.firstHalf = true;
                }
            }
            // A non-zero saved id makes initiateQuiz reload the existing quiz and its guesses
            // instead of inserting another one.
            this.quizId = (long) savedState.getInt("quizId", 0);
            this.timer = savedState.getInt("timer", 0);
            DateAndTime dateAndTime = new DateAndTime();
            // If either date cannot be parsed, the saved timer value read just above is kept
            // unchanged.
            try {
                int timePast = (int) dateAndTime.getDateTimeDifferenceSeconds(dateAndTime.getDateTimeFormated(), savedState.getString("startDate"));
                this.originalTimer = savedState.getInt("originalTimer", 0);
                this.timer = this.originalTimer - timePast;
                if (this.timer < 2) {
                    this.timer = 2;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The saved page is applied later, once the questions have loaded.
            this.currentQuestionNumber = savedState.getInt("currentQuestionNumber", 0);
        }
        // A quizId extra opens a finished quiz for review: previous navigation is on, hints are
        // off, and explanations are on for premium users. The id from the intent replaces any id
        // read from saved state.
        if (this.getIntent().hasExtra("quizId")) {
            this.review = true;
            this.showPrevious = true;

            if(premium){
                this.showExplain = true;
            }
            this.showHints = false;
            this.quizId = (long) this.getIntent().getIntExtra("quizId", 0);
        }

        setContentView(R.layout.activity_quiz);
        /*toolbar*/

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*end of toolbar*/

        /*draw side navigation*/
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // The custom button opens the drawer when it is closed and closes it when it is open.
        Button navigationDrawerBtn = findViewById(R.id.navigationDrawerBtn);
        navigationDrawerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(drawer.isDrawerOpen(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        navigationDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(
                null,
                AppCompatResources.getDrawable(this, R.drawable.ic_menu),
                null,
                null
        );
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.bringToFront();
        /*end draw*/

        /*double hint slidingdrawers*/

        this.explainSlidingDrawer = findViewById(R.id.explainSlidingdrawer);
        this.explainSlidingDrawer.setClosedPostionHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_closed));
        this.explainSlidingDrawer.setPartlyPositionHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_partly));
        this.explainSlidingDrawer.setAutoRewindHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_rewind));

        this.hintSlidingDrawer = findViewById(R.id.hintSlidingdrawer);
        this.hintSlidingDrawer.setClosedPostionHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_closed));
        this.hintSlidingDrawer.setPartlyPositionHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_partly));
        this.hintSlidingDrawer.setAutoRewindHeight((int) this.getResources().getDimension(R.dimen.sliding_drawer_rewind));

        /*end double hint sliding drawers*/

        /*Timer and Hint contains*/
        this.timerTextView = this.findViewById(R.id.quizTimer);
        this.tvInsideHint = this.findViewById(R.id.tvInsideHint);
        this.tvInsideExplain = this.findViewById(R.id.tvInsideExplain);
        this.hintContainer = this.findViewById(R.id.hintContainer);
        this.explainContainer = this.findViewById(R.id.explainContainer);

        /*end Timer and Hint contains*/

        /*floating action*/
        this.fb = this.findViewById(R.id.nextFab);
        // The FAB moves forward only when both drawers are closed; otherwise its tap just closes
        // them, and hideHintAndExplain then resets its icon to next or check.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if both sliding drawers are closed (status 0) go to next question
                if (QuizActivity.this.explainSlidingDrawer.getStatus() == 0 && QuizActivity.this.hintSlidingDrawer.getStatus() == 0) {
                    QuizActivity.this.goToNextQuestion(false);
                } else {
                    QuizActivity.this.hideHintAndExplain();
                }
            }
        });
        this.fb.bringToFront();
        /*end floating action*/


        LinearLayout toolsLL = this.findViewById(R.id.toolsLL);
        toolsLL.bringToFront();
        this.hintTv = this.findViewById(R.id.hintTv);

        // The hint button opens the hint drawer when it is closed, switches to the hint when the
        // explain panel is active, and otherwise closes both, so repeated taps toggle it.
        hintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QuizActivity.this.hintSlidingDrawer.getStatus() == 0) {
                    QuizActivity.this.displayHint();
                } else {
                    //if explain is open close it and open hint
                    if (QuizActivity.this.explainDisplayed) {
                        QuizActivity.this.displayHint();
                    } else {
                        QuizActivity.this.hideHintAndExplain();
                    }
                }
            }
        });


        this.skipTv = this.findViewById(R.id.skipTv);
        // Skip goes through goToNextQuestion with skip true, which may ask for confirmation before
        // discarding an answer already given.
        skipTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QuizActivity.this.goToNextQuestion(true);
            }
        });

        this.previousTv = this.findViewById(R.id.previousTv);
        previousTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QuizActivity.this.goToPreviousQuestion();
            }
        });

        this.explainTv = this.findViewById(R.id.explainTv);
        // Mirrors the hint button: opens explain when closed, switches from hint to explain, or
        // closes both.
        this.explainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QuizActivity.this.explainSlidingDrawer.getStatus() == 0) {
                    QuizActivity.this.displayExplain();
                } else {
                    //if hint is open close it and open explain
                    if (QuizActivity.this.hintsDisplayed) {
                        QuizActivity.this.displayExplain();
                    } else {
                        //otherwise close both
                        QuizActivity.this.hideHintAndExplain();
                    }
                }
            }
        });


        bookmarkIv = this.findViewById(R.id.bookmarkIv);
        bookmarkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuizActivity.this.toggleBookmark();
            }
        });


        // Views are bound before initiateQuiz because the database callbacks it starts write into
        // them.
        this.initiateViews();
        this.initiateQuestionViews();
        this.initiateQuiz();
    }

    /**
     * Sets the gray idle icons on the tool buttons and the timer; displayHint, displayExplain and
     * hideHintAndExplain later swap the hint and explain icons between gray and active.
     */
    private void initiateViews() {

        //replace material icons with our own
        this.timerTextView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_timer_white), null, null, null);
        this.hintTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_icon_help_gray), null, null, null);
        this.previousTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_back_gray), null, null, null);
        this.explainTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_explain_gray), null, null, null);
        this.skipTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_skip_gray), null, null, null);

    }

    /**
     * Sets the FAB icon: check on the last question of the current range, next elsewhere, view
     * while a drawer is open. Any other value leaves the icon as it is.
     */
    private void changeFabStatus(String fabStatus) {
        if(fabStatus.equals("check")){
            this.fb.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_icon_check_white));
        } else if(fabStatus.equals("next")){
            this.fb.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_next_white));
        } else if(fabStatus.equals("view")){
            this.fb.setImageDrawable(AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_view_white));
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initiateQuestionViews() {
        llAnswersList = this.findViewById(R.id.llAnswersList);
        inputContainer = this.findViewById(R.id.inputContainer);
        titleMathView = this.findViewById(R.id.titleMathView);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            titleMathView.addJavascriptInterface(this, "MyApp");
            titleMathView.setCallBack("MyApp.resize(document.body.getBoundingClientRect().height,'title')");
        }
        titleMathView.setWebChromeClient(new chromeClient());
        questionTitleTv = this.findViewById(R.id.questionTitleTv);

        //container of answer
        answerAll = this.findViewById(R.id.answerAll);
        answerBll = this.findViewById(R.id.answerBll);
        answerCll = this.findViewById(R.id.answerCll);
        answerDll = this.findViewById(R.id.answerDll);
        answerLls.add(answerAll);
        answerLls.add(answerBll);
        answerLls.add(answerCll);
        answerLls.add(answerDll);

        //webviews of answers
        answerAMathView = this.findViewById(R.id.answerAMathView);
        answerBMathView = this.findViewById(R.id.answerBMathView);
        answerCMathView = this.findViewById(R.id.answerCMathView);
        answerDMathView = this.findViewById(R.id.answerDMathView);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            answerAMathView.addJavascriptInterface(this, "MyApp");
            answerAMathView.setCallBack("MyApp.resize(document.body.getBoundingClientRect().height,'answerA')");


            answerBMathView.addJavascriptInterface(this, "MyApp");
            answerBMathView.setCallBack("MyApp.resize(document.body.getBoundingClientRect().height,'answerB')");


            answerCMathView.addJavascriptInterface(this, "MyApp");
            answerCMathView.setCallBack("MyApp.resize(document.body.getBoundingClientRect().height,'answerC')");


            answerDMathView.addJavascriptInterface(this, "MyApp");
            answerDMathView.setCallBack("MyApp.resize(document.body.getBoundingClientRect().height,'answerD')");
        }
        answerMathViews.add(answerAMathView);
        answerMathViews.add(answerBMathView);
        answerMathViews.add(answerCMathView);
        answerMathViews.add(answerDMathView);


        //normal textviews of answers
        answerATv = this.findViewById(R.id.answerATv);
        answerBTv = this.findViewById(R.id.answerBTv);
        answerCTv = this.findViewById(R.id.answerCTv);
        answerDTv = this.findViewById(R.id.answerDTv);
        answerTvs.add(answerATv);
        answerTvs.add(answerBTv);
        answerTvs.add(answerCTv);
        answerTvs.add(answerDTv);


        //ImageViews (radios)
        answerAIv = this.findViewById(R.id.answerAIv);
        answerBIv = this.findViewById(R.id.answerBIv);
        answerCIv = this.findViewById(R.id.answerCIv);
        answerDIv = this.findViewById(R.id.answerDIv);
        radioImageViews.add(answerAIv);
        radioImageViews.add(answerBIv);
        radioImageViews.add(answerCIv);
        radioImageViews.add(answerDIv);


        this.answerInput = this.findViewById(R.id.answerInput);
        this.yourAnswerReviewContainer = this.findViewById(R.id.yourAnswerReviewContainer);
        this.yourAnswerReviewtv = this.findViewById(R.id.yourAnswerReviewTv);
        this.correctAnswerTv = this.findViewById(R.id.correctAnswerTv);
        this.endQuizNowTv = this.findViewById(R.id.endQuizNowTv);
        this.endQuizNowTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_end_white),
                null,
                null,
                null
        );
        this.endQuizNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end button passes endFromLastQuestion false, so quizEnd shows the dialog
                // with end, leave and cancel choices, or offers the second half during part one of
                // a test.
                QuizActivity.this.quizEnd(false, false);
            }
        });

    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void updateQuestionLayout(final Question question){

        for(LinearLayout answerl : this.answerLls){
            answerl.setVisibility(View.GONE);
        }
        applyBookmark(question);

        final String questionToken = question.getToken();

        // Outside review the previous selection, typed text and radio tags are cleared for the new
        // question; in review they are left for showCorrectAnswer to repaint.
        if (!this.review) {
            this.selectedPosition = -1;
            this.answerInput.setText("");
            for(ImageView iv : this.radioImageViews){
                iv.setTag(null);
                changeRadioImageStatus(iv, "unchecked");
            }
            this.yourAnswerReviewContainer.setVisibility(View.GONE);
        }
        // Parts are joined with a $$$$ separator: prepend "Read" and title "x+1" give "Question:
        // Read$$$$x+1", and a description is appended the same way. A prepend or description equal
        // to the string "null" is treated as absent.
        String preTitle = null;
        if (!question.getTitle_prepend().equals("") && !question.getTitle_prepend().equals("null")) {
            preTitle = "Question: " + question.getTitle_prepend() + "$$$$" + question.getTitle();
        } else {
            preTitle = "Question: " + question.getTitle();
        }

        if (!question.getDescription().equals("") && !question.getDescription().equals("null")) {
            preTitle = preTitle + "$$$$" + question.getDescription();
        }
        // The first question goes to the MathView. Later titles use the MathView only when the
        // text holds a backslash, $$ or http; other titles go to the plain TextView, with each
        // $$$$ turned into a line break.
        if (this.firstLoad) {
            this.titleMathView.displayText(preTitle);
        } else {
            if(preTitle.contains("\\") || question.getTitle().contains("$$") || question.getDescription().contains("$$") || question.getDescription().contains("http") || preTitle.contains("http")){
                this.titleMathView.displayText(preTitle);

                this.questionTitleTv.setVisibility(View.GONE);
                this.titleMathView.setVisibility(View.VISIBLE);
            } else {
                this.titleMathView.setVisibility(View.GONE);
                this.questionTitleTv.setVisibility(View.VISIBLE);
                this.questionTitleTv.setText(preTitle.replaceAll("\\$\\$\\$\\$","\n"));
            }
        }

        // An empty or "null" result marks a choice question, whose options are then loaded. Any
        // other result makes it an input question whose reference answer is that result with
        // spaces removed, so "3 / 4" becomes "3/4".
        if (question.getResult().equals("") || question.getResult().equals("null")) {

            this.inputContainer.setVisibility(View.GONE);
            this.showQuestionAnswers(question);
            this.llAnswersList.setVisibility(View.VISIBLE);

        } else {
            this.correctAnswer = question.getResult();
            this.correctAnswer = this.correctAnswer.replaceAll(" ","");
            this.inputContainer.setVisibility(View.VISIBLE);
            this.llAnswersList.setVisibility(View.GONE);
            this.firstLoad = false;
            if (!this.review) {
                this.showSelectedAnswer(question);
            } else {
                this.showCorrectAnswer(question, null);
            }

        }

        // Listeners are attached again for every question, each capturing its row index so
        // setGuess marks the matching radio. Rows use clicks, the plain TextViews a touch listener
        // that returns false so normal handling continues, and the MathViews the release-based
        // listener below.
        int i=0;
        for(LinearLayout li : this.answerLls){
            final int finalI = i;
            li.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuizActivity.this.setGuess(finalI);
                }
            });
            i++;
        }

        i=0;
        for(MathView mathView : this.answerMathViews){
            this.setOnClickListenerForAnswerMathView(mathView, i);
            i++;
        }

        i=0;
        for(TextView tvItem : this.answerTvs){
            final int finalI = i;
            tvItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    QuizActivity.this.setGuess(finalI);
                    return false;
                }
            });
            i++;
        }

    }

    /**
     * webview intercepts clicks, so select the answer when the finger is released on the webview
     */
    private void setOnClickListenerForAnswerMathView(final MathView mv, final int position) {
        // Every event other than ACTION_UP sets the state to FINGER_UNDEFINED; an ACTION_UP
        // selects the answer unless the state is FINGER_DRAGGING. Each path returns false so the
        // WebView still receives the touch and can scroll.
        mv.setOnTouchListener(new View.OnTouchListener() {
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;

            private int fingerState = FINGER_RELEASED;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    fingerState = FINGER_UNDEFINED;
                    return false;
                } else {
                    if (fingerState != FINGER_DRAGGING) {
                        fingerState = FINGER_RELEASED;
                        QuizActivity.this.setGuess(position);
                        return false;
                    } else if (fingerState == FINGER_DRAGGING) {
                        fingerState = FINGER_RELEASED;
                        return false;
                    } else {
                        fingerState = FINGER_UNDEFINED;
                        return false;
                    }
                }

            }
        });
    }

    /**
     * Stores the answer of the current page, so it must run before the pager moves. An empty input
     * deletes any stored guess. Otherwise the guess earns the question's points only on an exact
     * match with correctAnswer; an existing row for this quiz and question is fetched and updated,
     * or a new row is inserted. The in-memory maps change at once without waiting for the
     * database.
     */
    public void saveGuess() {
        String userAnswer = this.extractUserInput();
        final Question q = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());
        final String questionToken = q.getToken();
        if (userAnswer.equals("")) {
            this.removeCurrentGuess();
        } else {
            int point = 0;
            // Both sides are space-free, so a typed "3 / 4" matches a result of "3/4".
            if (this.correctAnswer.equals(userAnswer)) {
                point = q.getPoint();
            }
            // gusses decides between update and insert; it holds the guesses loaded by
            // loadUserGuesses plus those saved during this session.
            if (this.gusses.containsKey(questionToken)) {
                JSONObject where = new JSONObject();
                try {
                    where.put("quizId", this.quiz.getId());
                    where.put("questionId", q.getId());
                } catch (JSONException ignored) {
                }
                final int finalPoint = point;
                new GetGuesses(this, new AsyncResponse() {
                    public void processFinish(Object output) {
                        ArrayList result = (ArrayList) output;
                        if (result.size() > 0) {
                            ((Guess) result.get(0)).setAnswer(userAnswer);
                            ((Guess) result.get(0)).setPoint(finalPoint);
                            new UpdateGuess(QuizActivity.this, (Guess) result.get(0), new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {

                                }
                            },false).execute();
                        }
                    }
                }, where, false).execute();
            } else {
                // Guesses outside a part are stored with part id 0; the part id is used once the
                // part has loaded.
                Guess newGuess = new Guess(this.quiz.getId(), q.getId(), q.getToken(), userAnswer, point, 0);
                if(this.part != null){
                    newGuess = new Guess(this.quiz.getId(), q.getId(), q.getToken(), userAnswer, point, this.part.getId());
                }
                ArrayList<Guess> guesses = new ArrayList<Guess>();
                guesses.add(newGuess);
                new SaveGuesses(this, guesses, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                },false).execute();
            }
            // The status repeats the point rule above: the question's points when correct, 0 when
            // wrong, and -1 for an empty or "null" answer.
            this.gusses.put(questionToken, userAnswer);
            if (userAnswer.equals("") || userAnswer.equals("null")) {
                this.gussesStatus.put(questionToken, -1);
                return;
            } else if (this.correctAnswer.equals(userAnswer)) {
                this.gussesStatus.put(questionToken, q.getPoint());
                return;
            } else {
                this.gussesStatus.put(questionToken, 0);
                return;
            }
        }
    }

    /**
     * Deletes the guess of the current page, so it must run before the pager moves. The database
     * row is looked up by quiz and question id and removed in the background, while the maps drop
     * the answer and mark the question -1 at once, so calculateStats counts it as not answered.
     */
    public void removeCurrentGuess() {
        final Question q = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());
        final String questionToken = q.getToken();
        if (this.gusses.containsKey(questionToken)) {
            JSONObject where = new JSONObject();
            try {
                where.put("quizId", this.quiz.getId());
                where.put("questionId", q.getId());
            } catch (JSONException er) {
            }
            new GetGuesses(this, new AsyncResponse() {
                public void processFinish(Object output) {
                    ArrayList result = (ArrayList) output;
                    if (result.size() > 0) {
                        new RemoveGuess(QuizActivity.this, (Guess) result.get(0), new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {

                            }
                        },false).execute();
                    }
                }
            }, where, false).execute();
        }
        this.gusses.remove(questionToken);
        this.gussesStatus.put(questionToken, -1);
    }

    /**
     * Typed text wins over a radio choice. With no typed text and the choice list visible, the
     * result is the tag of the radio at selectedPosition, which showQuestionAnswers set to that
     * answer's token; with no selection or no tag it stays empty. Spaces are removed from every
     * result.
     */
    public String extractUserInput(){
        String userAnswer = "";
        if (this.answerInput.getText().toString().equals("")) {
            if (this.llAnswersList.getVisibility() == View.VISIBLE) {
                int i = 0;
                for (ImageView radioImageView : this.radioImageViews) {
                    if(this.selectedPosition == i){
                        if(radioImageView.getTag() != null){
                            userAnswer = radioImageView.getTag().toString();
                        }
                    }
                    i++;
                }
            }
        } else {
            userAnswer = this.answerInput.getText().toString();
        }
        return userAnswer.replaceAll(" ", "");
    }
    /**
     * call from onclick of theanswers
     */
    private void setGuess(int position){
        // The tapped row is recorded even in review, but the radio icons are repainted only
        // outside review so the review marks stay.
        this.selectedPosition = position;
        if (!this.review) {
            for(ImageView radioImageView : this.radioImageViews){
                changeRadioImageStatus(radioImageView, "unchecked");
            }
            changeRadioImageStatus(this.radioImageViews.get(position), "selected");
        }
    }

    /**
     * Maps a status name to a radio icon: selected (blue), checked (green, the correct answer),
     * wrong (red), unchecked (gray) and unchecked-wrong (the red no-answer icon, used when nothing
     * was answered). Any other name leaves the icon unchanged.
     */
    private void changeRadioImageStatus(ImageView iv, String status) {
        if (status.equals("selected")) {
            iv.setImageResource(R.drawable.ic_selected_answer_blue);
        } else if(status.equals("checked")){
            iv.setImageResource(R.drawable.ic_correct_green);
        } else if(status.equals("wrong")){
            iv.setImageResource(R.drawable.ic_wrong_red);
        } else if(status.equals("unchecked")){
            iv.setImageResource(R.drawable.ic_no_answer_gray);
        } else if(status.equals("unchecked-wrong")){
            iv.setImageResource(R.drawable.ic_no_answer_red);
        }
    }

    /**
     * Loads the answers whose parent is this question and fills the rows by position: each index
     * is used on the text, MathView and radio lists, which have four entries, so the answer list
     * is expected to hold four answers. The callback records correctAnswer, tags every radio with
     * its answer token, then marks the review result or the stored selection before fading the
     * rows in.
     */
    private void showQuestionAnswers(final Question question) {
        JSONObject where = new JSONObject();
        try {
            where.put("parentToken", question.getToken());
        } catch (JSONException er) {
        }
        new GetAnswers(this, new AsyncResponse() {
            public void processFinish(Object output) {
                final ArrayList answers = (ArrayList) output;
                int i = 0;
                for(Answer answerModel : (ArrayList<Answer> )answers){
                    // Text without a backslash or $$ and without an image goes to the plain
                    // TextView; anything else is rendered by the MathView. An image replaces the
                    // answer text with a single \img block between $$ markers.
                    if(!answerModel.getText().contains("\\") && !answerModel.getText().contains("$$") && (((Answer) answers.get(i)).getImage().equals("") || ((Answer) answers.get(i)).getImage().equals("null"))){
                        QuizActivity.this.answerTvs.get(i).setVisibility(View.VISIBLE);
                        QuizActivity.this.answerTvs.get(i).setText(((Answer) answers.get(i)).getText());
                        QuizActivity.this.answerMathViews.get(i).setVisibility(View.GONE);
                    } else {
                        String answer = ((Answer) answers.get(i)).getText();
                        if(!((Answer) answers.get(i)).getImage().equals("") && !((Answer) answers.get(i)).getImage().equals("null")){
                            answer = "$$ \\img{" + ((Answer) answers.get(i)).getImage() + "} $$";
                        }
                        QuizActivity.this.answerMathViews.get(i).displayText(answer);
                        QuizActivity.this.answerMathViews.get(i).setVisibility(View.VISIBLE);
                        QuizActivity.this.answerTvs.get(i).setVisibility(View.GONE);
                    }

                    // The last answer with a positive correct flag becomes the reference token
                    // saveGuess compares with.
                    if (answerModel.getCorrect() > 0) {
                        QuizActivity.this.correctAnswer = answerModel.getToken();
                    }
                    i++;
                }

                // Radios are tagged only here, so showSelectedAnswer and extractUserInput can
                // match tokens only after this callback has run.
                i = 0;
                for(ImageView answerIv : QuizActivity.this.radioImageViews){
                    answerIv.setTag(((Answer) answers.get(i)).getToken());
                    i++;
                }

                if (QuizActivity.this.review) {
                    QuizActivity.this.showCorrectAnswer(question, answers);
                }
                if (!QuizActivity.this.review) {
                    QuizActivity.this.showSelectedAnswer(question);
                }

                //animate
                for(final LinearLayout answerll : QuizActivity.this.answerLls){
                    answerll.setVisibility(View.VISIBLE);
                    answerll.setAlpha(0);
                    answerll.animate().setDuration(2200).alpha(1f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    answerll.setVisibility(View.VISIBLE);
                                }
                            });
                }


                QuizActivity.this.firstLoad = false;

            }
        }, where, false).execute();

    }

    /**
     * set the saved answer of the user, in the input for input type questions or on the radios for selection type questions
     */
    private void showSelectedAnswer(Question question) {
        // For choice questions it must run after the radios are tagged, since it matches the
        // stored token against the tags; for input questions it only fills or clears the field.
        if (question.getResult().equals("") || question.getResult().equals("null")) {
            int i = 0;
            for (ImageView radioImageView : this.radioImageViews) {
                if (radioImageView.getTag() != null && radioImageView.getTag().toString().equals(this.gusses.get(question.getToken()))) {
                    changeRadioImageStatus(radioImageView, "selected");
                    this.selectedPosition = i;
                }
                i++;
            }
            return;
        } else if (this.gusses.get(question.getToken()) != null) {
            if (!this.gusses.get(question.getToken()).equals("") && !this.gusses.get(question.getToken()).equals("null")) {
                this.answerInput.setText(this.gusses.get(question.getToken()));
                return;
            } else {
                this.answerInput.setText("");
                return;
            }
        } else {
            this.answerInput.setText("");
            return;
        }
    }

    /**
     * show correct answer and mark the answers green and red
     */
    private void showCorrectAnswer(Question question, @Nullable ArrayList<Answer> answers) {
        // Without a stored guess the status reads as not answered from the start; for choice
        // questions the loop below may write it again.
        String userGuess = this.gusses.get(question.getToken());
        if (userGuess == null) {
            //selected answer none
            this.setYourAnswerReview("empty");
        }

        // Each correct option gets the green tick and sets the status by comparing with the guess.
        // Wrong options show gray when the user picked something, and the red no-answer icon when
        // nothing or an empty string was stored. A second pass then gives the option the user
        // picked the red wrong icon, unless it is the correct one.
        if (answers != null) {
            String correctAnswer = "";
            int i = 0;
            for (Answer answerModel : answers) {
                if (answerModel.getCorrect() > 0) {
                    //answer correct
                    this.changeRadioImageStatus(radioImageViews.get(i), "checked");
                    correctAnswer = answerModel.getToken();
                    //green tick
                    if (correctAnswer.equals(userGuess)) {
                        //selected is also correct
                        this.setYourAnswerReview("correct");
                    } else if (userGuess != null) {
                        //if user selected anything
                        if (userGuess.equals("")) {
                            //if user did not selected any answer
                            this.setYourAnswerReview("empty");
                        } else {
                            //selected is not correct
                            this.setYourAnswerReview("wrong");
                        }
                    } else {
                        //selected answer none
                        this.setYourAnswerReview("empty");
                    }
                } else {
                    //answer not correct
                    if (userGuess != null) {
                        //if user selected anything
                        if (userGuess.equals("")) {
                            //if user did not selected any answer
                            this.changeRadioImageStatus(radioImageViews.get(i), "unchecked-wrong");
                        } else {
                            //selected is not correct
                            this.changeRadioImageStatus(radioImageViews.get(i), "unchecked");
                        }
                    } else {
                        //selected answer none
                        this.changeRadioImageStatus(radioImageViews.get(i), "unchecked-wrong");
                    }
                }
                i++;
            }
            for (ImageView radioImageView : this.radioImageViews) {
                if (radioImageView.getTag() != null && radioImageView.getTag().toString().equals(userGuess) && !radioImageView.getTag().toString().equals(correctAnswer)) {
                    //selected and wrong
                    this.changeRadioImageStatus(radioImageView, "wrong");
                }
            }
        } else {
            //input type
            this.showSelectedAnswer(question);
            // Input answers are compared with the result after its spaces are removed, the same
            // form saveGuess stores. The field gets a correct, wrong or empty background, then
            // input type TYPE_NULL so it takes no keyboard input during review.
            if (userGuess != null) {
                if (userGuess.equals(question.getResult().replaceAll(" ", ""))) {
                    this.answerInput.setBackground(ContextCompat.getDrawable(this, R.drawable.input_correct_bg));
                    this.setYourAnswerReview("correct");
                    this.answerInput.setText(userGuess);
                } else if (!userGuess.equals("") && !userGuess.equals("null")) {
                    this.setYourAnswerReview("wrong");
                    this.answerInput.setBackground(ContextCompat.getDrawable(this, R.drawable.input_wrong_error_bg));
                    this.answerInput.setText(userGuess);
                } else {
                    this.setYourAnswerReview("empty");
                    this.answerInput.setBackground(ContextCompat.getDrawable(this, R.drawable.input_empty_error_bg));
                    this.answerInput.setText("");
                }
            } else {
                this.setYourAnswerReview("empty");
                this.answerInput.setBackground(ContextCompat.getDrawable(this, R.drawable.input_empty_error_bg));
                this.answerInput.setText("");
            }
            this.correctAnswerTv.setVisibility(View.VISIBLE);
            this.correctAnswerTv.setText(this.getString(R.string.correct_answer_is) + question.getResult());
            this.answerInput.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * set layout status of user answer review
     */
    public void setYourAnswerReview(String status) {
        // An unknown status keeps the previous text and colour but still shows the container.
        switch (status) {
            case "wrong":
                this.yourAnswerReviewtv.setText(R.string.your_answer_was_wrong);
                this.yourAnswerReviewtv.setTextColor(Color.RED);
                break;
            case "correct":
                this.yourAnswerReviewtv.setText(R.string.your_answer_was_correct);
                this.yourAnswerReviewtv.setTextColor(Color.parseColor("#27b50b"));
                break;
            case "empty":
                this.yourAnswerReviewtv.setText(R.string.you_did_not_answer);
                this.yourAnswerReviewtv.setTextColor(Color.BLACK);
                break;
        }
        this.yourAnswerReviewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Flips the bookmarked value of the current question and saves it; the star and the bookmarked
     * field change only in the save callback, through applyBookmark. Nothing happens while no
     * questions are loaded.
     */
    public void toggleBookmark() {
        if (this.mQuestionAdapter.getCount() > 0) {
            final Question bookmarkQuestion = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());
            if (this.bookmarked) {
                bookmarkQuestion.setBookmarked(0);
                new UpdateQuestion(this, bookmarkQuestion, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        QuizActivity.this.applyBookmark(bookmarkQuestion);
                        Toast.makeText(QuizActivity.this, R.string.question_removed_from_bookmarked, Toast.LENGTH_SHORT).show();
                    }
                },false).execute();
            } else {
                bookmarkQuestion.setBookmarked(1);
                new UpdateQuestion(this, bookmarkQuestion, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        QuizActivity.this.applyBookmark(bookmarkQuestion);
                        Toast.makeText(QuizActivity.this, R.string.question_is_now_bookmarked, Toast.LENGTH_SHORT).show();
                    }
                },false).execute();
            }
        }
    }

    /**
     * goes to next question
     *
     * @param skip skip the question (removing its answer after confirmation) instead of saving the answer
     */
    public void goToNextQuestion(Boolean skip) {
        this.hideKeyboard(this);
        // Skip on an input question asks before discarding typed text and skips at once when the
        // field is empty; on a choice question it asks when a radio is selected. Only the positive
        // button skips, and the negative one keeps both the answer and the page.
        if (this.mQuestionAdapter.getCount() > 0) {
            Question q = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());
            if (skip) {
                if (!q.getResult().equals("") && !q.getResult().equals("null")) {
                    //input type, means it has result column
                    if (this.answerInput.getText().toString().equals("") || this.answerInput.getText().toString().equals("null")) {
                        this.skipQuestion();
                    } else {
                        this.skipDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                                .setTopColorRes(R.color.colorPrimaryDark)
                                .setButtonsColorRes(R.color.colorPrimaryDark)
                                .setTitle(R.string.do_you_want_to_remove_answer)
                                .setMessage(R.string.want_to_remove_answer_description)
                                .setPositiveButton(R.string.yes_skip, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        QuizActivity.this.skipQuestion();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null);
                        this.skipDialog.show();
                    }
                } else if (this.selectedPosition != -1) {
                    //selection type with a selected answer
                    this.skipDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setTopColorRes(R.color.colorPrimaryDark)
                            .setButtonsColorRes(R.color.colorPrimaryDark)
                            .setTitle(R.string.do_you_want_to_remove_answer)
                            .setMessage(R.string.remove_answer_sure)
                            .setPositiveButton(R.string.yes_skip, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuizActivity.this.skipQuestion();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null);
                    this.skipDialog.show();
                } else {
                    this.skipQuestion();
                }
            } else {
                this.loadNextQuestion();
            }
        }
    }

    /**
     * Saves the current guess before changing page, because saveGuess and extractUserInput read
     * the page and views on screen now. The guess is not saved in review. Landing on the final
     * question of the current range switches the FAB to check, and a further next tap asks to end.
     */
    private void loadNextQuestion() {
        if (!this.review) {
            this.saveGuess();
        }
        if (!this.review && this.test != null) {
            // The first half ends at pager item 19, the 20th question; reaching it here calls
            // quizEnd with endFromLastQuestion true, which offers the second half instead of
            // ending.
            if (this.firstHalf) {
                if (this.mViewPager.getCurrentItem() == 19) {
                    //last question of first half
                    this.quizEnd(false, true);
                } else {
                    this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                    if (this.mViewPager.getCurrentItem() == 19) {
                        //now on last question of first half
                        this.changeFabStatus("check");
                    }
                }
            } else {
                // The second half ends at the adapter's last item; the null check covers the time
                // before processInitiateQuestions attaches the adapter.
                if (this.mViewPager.getAdapter() != null) {
                    if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                        //next question when last question is already selected
                        this.quizEnd(false, true);
                    } else {
                            this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                            if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                                this.changeFabStatus("check");
                                //now changing to last question
                            }
                    }
                }
            }
        } else {
            // Review, part and builder quizzes, and tests whose row has not loaded yet, use the
            // whole adapter as one range.
            if (this.mViewPager.getAdapter() != null) {
                if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                    //last question
                    this.quizEnd(false, true);
                } else {
                    this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                    if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                        this.changeFabStatus("check");
                    }
                }
            }
        }
        // Previous appears once past the first page, and only where it is enabled; showPrevious is
        // set only for review.
        if (this.mViewPager.getCurrentItem() > 0 && this.showPrevious) {
            this.previousTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * skip question and remove its guess
     */
    public void skipQuestion() {
        // Closes the drawers and drops the guess while the skipped page is still current, then
        // moves on with the same half and last-question rules as loadNextQuestion, without saving.
        this.hideHintAndExplain();
        this.removeCurrentGuess();
        if (!this.review && this.test != null) {

            if (this.firstHalf) {
                if (this.mViewPager.getCurrentItem() == 19) {
                    //last question of first half
                    this.quizEnd(false, true);
                } else {
                    this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                    if (this.mViewPager.getCurrentItem() == 19) {
                        this.changeFabStatus("check");
                    }
                }
            } else {
                if (this.mViewPager.getAdapter() != null) {
                    if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                        //next question when last question is already selected
                        this.quizEnd(false, true);
                    } else {
                            this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                            if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                                //now changing to last question
                                this.changeFabStatus("check");
                            }
                    }
                }
            }
        } else {
            if (this.mViewPager.getAdapter() != null) {
                if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                    //last question
                    this.quizEnd(false, true);
                } else {
                    this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() + 1);
                    if (this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                        this.changeFabStatus("check");
                    }
                }
            }
        }
        if (this.mViewPager.getCurrentItem() > 0 && this.showPrevious) {
            this.previousTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the first page there is nothing to go back to, so it offers to leave instead: review
     * opens the end dialog, a part quiz offers its chapter scrolled to the part, a test offers the
     * test list and a builder quiz the builder screen. On other pages it closes open drawers and
     * steps back one page.
     */
    public void goToPreviousQuestion() {
        if (this.mViewPager.getCurrentItem() == 0) {

            if(this.review){
                this.quizEnd(false, false);
            } else if (this.part != null) {

                this.openChapterDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.colorPrimaryDark)
                    .setTitle(R.string.terminate_test_and_open_chapter)
                    .setMessage(R.string.terminate_test_open_chapter_description)
                    .setPositiveButton(R.string.yes_open_chapter, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goToChapter = new Intent(QuizActivity.this, ChapterActivity.class);
                            goToChapter.putExtra("token", QuizActivity.this.part.getChapter_token());
                            goToChapter.putExtra("scrollTo", QuizActivity.this.part.getToken());
                            QuizActivity.this.startActivity(goToChapter);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
                this.openChapterDialog.show();
            } else if (this.test != null) {
                this.openChapterDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.colorPrimaryDark)
                        .setButtonsColorRes(R.color.colorPrimaryDark)
                        .setTitle(R.string.terminate_test)
                        .setMessage(R.string.test_will_be_terminated_list_of_tests)
                        .setPositiveButton(R.string.yes_terminate_it, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent goToTests = new Intent(QuizActivity.this, MainActivity.class);
                                goToTests.putExtra("fragment", "tests");
                                QuizActivity.this.startActivity(goToTests);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);
                this.openChapterDialog.show();
            } else {
                this.openChapterDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.colorPrimaryDark)
                    .setTitle(R.string.terminate_test)
                    .setMessage(R.string.test_will_be_terminated_test_builder)
                    .setPositiveButton(R.string.yes_terminate_it, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent goToTests = new Intent(QuizActivity.this, MainActivity.class);
                            goToTests.putExtra("fragment", "builder");
                            QuizActivity.this.startActivity(goToTests);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
                this.openChapterDialog.show();
            }
            return;
        }

        if (this.explainSlidingDrawer.getStatus() != 0 || this.hintSlidingDrawer.getStatus() != 0) {
            this.hideKeyboard(this);
            this.hideHintAndExplain();
        }
        // In the second half of a test, stepping back from item 20 to 19 is undone by
        // onPageSelected, which moves the pager forward again.
        this.mViewPager.setCurrentItem(this.mViewPager.getCurrentItem() - 1);
        // Leaving the last page for the one before it restores the next icon and, when allowed,
        // the skip button.
        if (this.mViewPager.getAdapter() != null && this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 2) {
            this.changeFabStatus("next");
            if (showSkip) {
                this.skipTv.setVisibility(View.VISIBLE);
            }
        }
        if (this.mViewPager.getCurrentItem() == 0 && this.showPrevious) {
            this.previousTv.setVisibility(View.GONE);
        }
    }

    /**
     * Makes explain the active panel: its button turns blue, the hint button turns gray, the FAB
     * shows view, the explain drawer opens if closed, and the hint drawer closes if its status is
     * 1.
     */
    public void displayExplain() {
        this.explainDisplayed = true;
        this.hintsDisplayed = false;
        this.explainTv.setTextColor(Color.parseColor("#4655b6"));
        this.explainTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_explain_active),
                null,
                null,
                null
        );
        this.hintTv.setTextColor(Color.parseColor("#999999"));
        this.hintTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_icon_help_gray),
                null,
                null,
                null
        );
        this.changeFabStatus("view");
        if (this.explainSlidingDrawer.getStatus() == 0) {
            this.explainSlidingDrawer.open();
        }
        if (this.hintSlidingDrawer.getStatus() == 1) {
            this.hintSlidingDrawer.close();
        }
    }

    /**
     * Mirror of displayExplain with the roles swapped: hint becomes active and the explain drawer
     * is closed.
     */
    public void displayHint() {
        this.hintsDisplayed = true;
        this.explainDisplayed = false;
        this.explainTv.setTextColor(Color.parseColor("#999999"));
        this.explainTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_explain_gray),
                null,
                null,
                null
        );
        this.hintTv.setTextColor(Color.parseColor("#4655b6"));
        this.hintTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_icon_help_active),
                null,
                null,
                null
        );
        this.changeFabStatus("view");
        if (this.hintSlidingDrawer.getStatus() == 0) {
            this.hintSlidingDrawer.open();
        }
        if (this.explainSlidingDrawer.getStatus() == 1) {
            this.explainSlidingDrawer.close();
        }
    }

    /**
     * Resets both buttons to gray, closes the explain drawer, then closes either drawer that still
     * reports status 1. Once an adapter is set, the FAB returns to check on the last page and next
     * elsewhere, which the FAB listener relies on after a close-only tap.
     */
    public void hideHintAndExplain() {
        this.hintsDisplayed = false;
        this.explainDisplayed = false;

        this.explainTv.setTextColor(Color.parseColor("#999999"));
        this.explainTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_explain_gray),
                null,
                null,
                null
        );
        this.hintTv.setTextColor(Color.parseColor("#999999"));
        this.hintTv.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(QuizActivity.this, R.drawable.ic_icon_help_gray),
                null,
                null,
                null
        );
        this.explainSlidingDrawer.close();
        if(this.mViewPager.getAdapter() != null) {
            if( this.mViewPager.getCurrentItem() == this.mViewPager.getAdapter().getCount() - 1) {
                this.changeFabStatus("check");
            } else {
                this.changeFabStatus("next");
            }
        }

        if (this.hintSlidingDrawer.getStatus() == 1) {
            this.hintSlidingDrawer.close();
        }
        if (this.explainSlidingDrawer.getStatus() == 1) {
            this.explainSlidingDrawer.close();
        }
    }

    /**
     * Fills the pager with the quiz's questions. A list passed in is used directly, which is how
     * builder quizzes made by buildATest arrive; a builder quiz without one loads its stored id
     * set and calls this method again with the list. Part and test quizzes load by stored ids, or
     * by origin token on the first run. A null id list loads nothing.
     */
    public void initiateQuestions(ArrayList<Question> questions) {
        // With one question or none the FAB starts as check and skip is hidden; a null list skips
        // this check until the call made again with real data.
        if (questions != null && questions.size() < 2) {
            this.changeFabStatus("check");
            this.showSkip = false;
        }
        if (this.quiz.getOrigin().equals("test_builder")) {
            if (questions != null) {
                this.processInitiateQuestions(questions);
            } else {
                JSONObject where = new JSONObject();
                try {
                    where.put("idSet", this.quiz.getQuestions());
                } catch (JSONException e) {
                }
                new GetQuestions(this, new AsyncResponse() {
                    public void processFinish(Object output) {
                        ArrayList questions = (ArrayList) output;
                        QuizActivity.this.initiateQuestions(questions);
                    }
                }, where, false).execute();
            }
        } else {
            if (this.quiz.getQuestions() != null) {
                // An empty id list means this is the first load of a part or test quiz, so
                // questions are fetched by the origin's token.
                if (this.quiz.getQuestions().equals("")) {
                    JSONObject where = new JSONObject();
                    try {
                        if (this.quiz.getOrigin().equals("part")) {
                            where.put("partToken", this.quiz.getOrigin_token());
                        } else if (this.quiz.getOrigin().equals("test")) {
                            where.put("testToken", this.quiz.getOrigin_token());
                        }
                    } catch (JSONException e) {
                    }
                    new GetQuestions(this, new AsyncResponse() {
                        public void processFinish(Object output) {
                            final ArrayList questions = (ArrayList) output;
                            if (questions != null && questions.size() > 0) {
                                StringBuilder questionIds = new StringBuilder();
                                int i = 1;
                                for (Question question : (ArrayList<Question>) questions) {
                                    questionIds.append(String.valueOf(question.getId()));
                                    if (i != questions.size()) {
                                        questionIds.append(",");
                                    }
                                    i++;
                                }
                                // Ids are joined in list order, so 4, 9 and 12 become "4,9,12".
                                // Writing them back lets later restores and reviews fetch this
                                // exact set by id; the save runs in the background while the pager
                                // is filled.
                                QuizActivity.this.quiz.setQuestions(questionIds.toString());
                                new UpdateQuiz(QuizActivity.this, QuizActivity.this.quiz, new AsyncResponse() {
                                    @Override
                                    public void processFinish(Object output) {

                                    }
                                },false).execute();
                                QuizActivity.this.processInitiateQuestions(questions);
                            }
                        }
                    }, where, false).execute();
                } else {
                    JSONObject where = new JSONObject();
                    try {
                        where.put("idSet", this.quiz.getQuestions());
                    } catch (JSONException e) {
                    }
                    new GetQuestions(this, new AsyncResponse() {
                        public void processFinish(Object output) {
                            ArrayList questions = (ArrayList) output;
                            QuizActivity.this.processInitiateQuestions(questions);
                        }
                    }, where, false).execute();
                }
            }
            // For part and test quizzes the page transformer and listener are installed again here
            // while loading continues; builder quizzes keep the ones set up by loadQuizModel.
            this.mViewPager.clearOnPageChangeListeners();
            this.mQuestionShadowTransformer = new QuestionsShadowTransformer(this.mViewPager, this.mQuestionAdapter);
            this.mQuestionShadowTransformer.enableScaling(false);
            this.mViewPager.setPageTransformer(false, this.mQuestionShadowTransformer);
            this.mViewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Adds each question as a card and draws the question at currentQuestionNumber, which must be
     * a valid index into the list. The adapter is attached only after the cards exist, then card
     * scaling is turned on. Explain and hint are applied for the current page, and in review every
     * card gets its correct, wrong or unanswered status.
     */
    private void processInitiateQuestions(ArrayList<Question> questions) {
        for (Question question : questions) {
            this.mQuestionAdapter.addCardItem(question);
        }

        if(questions.size() > 0) {
            this.updateQuestionLayout(questions.get(currentQuestionNumber));
        }
        this.mViewPager.setAdapter(this.mQuestionAdapter);
        this.mQuestionShadowTransformer.enableScaling(true);

        applyExplain();
        applyHint();
        if (this.review) {
            this.updateAllQuestionAdapterItemStatusesBasedOnAnswer();
        }
    }

    /**
     * Loads the part or test behind the quiz and hands it to updatePartInfo or updateTestInfo;
     * quizzes with neither go to updateTestBuilderInfo. Part lookups take the intent's partId,
     * then partToken, then id, then token, and the callback reads the first row. For tests the
     * intent extras are written first, and id2 or token2 then replace a value stored under the
     * same key.
     */
    public void updatePageInfo(@Nullable String token, int id, @Nullable String token2, int id2) {
        if (this.getIntent().hasExtra("partToken")
                || this.getIntent().hasExtra("partId")
                || (token != null)
                || (token != null)) {
            JSONObject where = new JSONObject();
            try {
                if (this.getIntent().hasExtra("partId")) {
                    where.put("id", this.getIntent().getIntExtra("partId", 0));
                } else if (this.getIntent().hasExtra("partToken")) {
                    where.put("token", this.getIntent().getStringExtra("partToken"));
                } else if (id > 0) {
                    where.put("id", id);
                } else if (token != null) {
                    where.put("token", token);
                }
            } catch (JSONException e) {
            }
            new GetParts(this, new AsyncResponse() {
                public void processFinish(Object output) {
                    ArrayList parts = (ArrayList) output;
                    QuizActivity.this.updatePartInfo((Part) parts.get(0));
                }
            }, where, false).execute();
            return;
        } else if (this.getIntent().hasExtra("testToken")
                || this.getIntent().hasExtra("testId")
                || token2 != null
                || id2 > 0) {
            JSONObject where = new JSONObject();
            try {
                if (this.getIntent().hasExtra("testId")) {
                    where.put("id", this.getIntent().getIntExtra("testId", 0));
                } else if (this.getIntent().hasExtra("testToken")) {
                    where.put("token", this.getIntent().getStringExtra("testToken"));
                }
                if (id2 > 0) {
                    where.put("id", id2);
                } else if (token2 != null) {
                    where.put("token", token2);
                }
            } catch (JSONException e) {
            }
            new GetTests(this, new AsyncResponse() {
                public void processFinish(Object output) {
                    ArrayList tests = (ArrayList) output;
                    QuizActivity.this.updateTestInfo((Test) tests.get(0));
                }
            }, where, false).execute();
            return;
        } else {
            this.updateTestBuilderInfo();
            return;
        }
    }

    /**
     * Runs once the test row has loaded: it starts the timer unless reviewing, hides bookmarking
     * for tests, and labels the end button by phase.
     */
    public void updateTestInfo(Test test) {
        this.test = test;
        if (!this.review) {
            this.enableTimer();
        }
        this.bookmarkIv.setVisibility(View.GONE);
        if(this.firstHalf && !this.review){
            this.endQuizNowTv.setText("End Part One");
        } else if(this.review){
            this.endQuizNowTv.setText("End Review");
        } else  {
            this.endQuizNowTv.setText("End Test");
        }
    }

    /**
     * Builder quizzes start the timer unless reviewing, and allow bookmarking.
     */
    public void updateTestBuilderInfo() {
        if (!this.review) {
            this.enableTimer();
        }
        this.bookmarkIv.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the part name above the card. A part with fewer than two children is treated as a
     * single question: the FAB starts as check and skip is hidden.
     */
    public void updatePartInfo(Part part) {
        this.part = part;
        TextView pageNameTv = this.findViewById(R.id.pageNameTv);
        pageNameTv.setText(part.getName());
        pageNameTv.setVisibility(View.VISIBLE);
        if (part.getChild_count() < 2) {
            this.changeFabStatus("check");
            this.showSkip = false;
        }
        this.bookmarkIv.setVisibility(View.VISIBLE);
    }

    /**
     * apply explain in first slidingdrawer if user is allowed and explain is not empty
     *
     */
    private void applyExplain() {
        // A question's own explain wins and is tagged product. Without one, the fallback depends
        // on origin: the part's hints, the test's cheat sheet, or nothing for builder quizzes.
        // lastExplainType stops the same fallback from being written again on each page, so
        // consecutive questions without their own explain keep the view as it is.
        if (this.showExplain && premium) {
            Question currentQuestion = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());

            if (!currentQuestion.getExplain().equals("") && !currentQuestion.getExplain().equals("null")) {
                this.insertOrUpdateExplainView(currentQuestion.getExplain());
                this.lastExplainType = "product";
            } else if (this.quiz.getOrigin().equals("part") && !this.lastExplainType.equals("part")) {
                this.insertOrUpdateExplainView(part.getHints());
                this.lastExplainType = "part";
            } else if (this.quiz.getOrigin().equals("test") && !this.lastExplainType.equals("test")) {
                this.lastExplainType = "test";
                this.insertOrUpdateExplainView(this.test.getCheetsheat());
            } else if (this.quiz.getOrigin().equals("test_builder") && !this.lastExplainType.equals("test_builder")) {
                this.lastExplainType = "test_builder";
                this.insertOrUpdateExplainView("");
            }
        }
    }

    /**
     * apply hint in second slidingdrawer if user is allowed and hint is not empty
     */
    private void applyHint(){
        // Same precedence as applyExplain. The test fallback waits until test is set, since
        // updateTestInfo runs asynchronously; until then the type stays unset, so a later page can
        // still apply it.
        if (this.showHints && this.mQuestionAdapter.getCount() > 0) {
            Question currentQuestion = this.mQuestionAdapter.getDataAt(this.mViewPager.getCurrentItem());
            if (!currentQuestion.getHint().equals("") && !currentQuestion.getHint().equals("null")) {
                this.insertOrUpdateHintView(currentQuestion.getHint());
                this.lastHintType = "product";
            } else if (this.quiz.getOrigin().equals("part") && !this.lastHintType.equals("part")) {
                this.insertOrUpdateHintView(this.part.getHints());
                this.lastHintType = "part";
            } else {
                if (this.quiz.getOrigin().equals("test") && !this.lastHintType.equals("test") && this.test != null) {
                    this.insertOrUpdateHintView(this.test.getCheetsheat());
                    this.lastHintType = "test";
                    return;
                }
                if (this.quiz.getOrigin().equals("test_builder") && !this.lastHintType.equals("test_builder")) {
                    this.lastHintType = "test_builder";
                    this.insertOrUpdateHintView("");
                }
            }
        }
    }

    /**
     * insert explain in first slidingdrawer
     */
    private void insertOrUpdateExplainView(String explain) {
        // An empty or "null" text hides the explain button but keeps the old content in the
        // drawer. Otherwise the container is shown and the single MathView is created with
        // full-size layout and a light background on first use, or just refilled later.
        if (this.showExplain && premium) {
            if (explain.equals("") || explain.equals("null")) {
                this.explainTv.setVisibility(View.GONE);
            } else {
                this.explainTv.setVisibility(View.VISIBLE);
                this.explainContainer.setVisibility(View.VISIBLE);
                if (this.explainMathView == null) {
                    this.explainContainer.removeView(this.explainMathView);
                    this.explainMathView = new MathView(this, null);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    this.explainMathView.setLayoutParams(params);
                    this.explainMathView.setBackground("#f9f9f9");
                    this.explainMathView.displayText(explain);
                    this.explainContainer.addView(this.explainMathView);
                } else {
                    this.explainMathView.displayText(explain);
                }
            }
        }
    }

    /**
     * insert hint in second slidingdrawer (if user allowed)
     */
    private void insertOrUpdateHintView(String hint){
        // Same rule as insertOrUpdateExplainView: empty or "null" hides the hint button, otherwise
        // the single hint MathView is created once and refilled afterwards.
        if (this.showHints) {
            if (hint.equals("") || hint.equals("null")) {
                this.hintTv.setVisibility(View.GONE);
            } else {
                this.hintTv.setVisibility(View.VISIBLE);
                if (this.hintMathView == null) {
                    this.hintMathView = new MathView(this, null);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    this.hintMathView.setLayoutParams(params);
                    this.hintMathView.displayText(hint);
                    this.hintMathView.setBackground("#f9f9f9");
                    this.hintContainer.addView(this.hintMathView);
                } else {
                    this.hintMathView.displayText(hint);
                }
            }
        }
    }

    public void initiateQuiz() {
        // Chooses between inserting a new quiz and reloading an existing one by quizId. The data
        // arrives later through callbacks, so applySettings runs here with the initial flags and
        // again from loadQuizModel when the quiz turns out to be finished.
        if(this.quizId == null || this.quizId == 0){
            //new or re-treing a quiz
            this.addNewQuiz();
        } else {
            //existing quiz (restored state or review)
            this.loadUserGuesses();
            this.loadQuizModel(null);
        }

        this.applySettings();
        this.quizStart();
    }

    /**
     * Fills gusses and gussesStatus from the stored guesses of this quiz, using each guess's
     * points as its status: positive for correct and 0 for wrong.
     */
    private void loadUserGuesses() {
        //load all guesses of question and set them to array list
        JSONObject where = new JSONObject();
        try {
            where.put("quizId", Integer.parseInt(this.quizId.toString()));
        } catch (JSONException e) {
        }
        new GetGuesses(this, new AsyncResponse() {
            public void processFinish(Object output) {
                ArrayList guesses = (ArrayList) output;
                if (guesses.size() > 0) {
                    for(Guess guess : (ArrayList<Guess>) guesses){
                        Integer point = guess.getPoint();
                        QuizActivity.this.gusses.put(guess.getQuestion_token(), guess.getAnswer());
                        QuizActivity.this.gussesStatus.put(guess.getQuestion_token(), point);
                    }
                }
            }
        }, where, false).execute();
    }

    /**
     * create a new quiz for the part, test or test builder given in the intent
     */
    public void addNewQuiz() {
        // Part and test quizzes start with an empty question list, which initiateQuestions fills
        // on first load; each new quiz stores the timer seconds and the current date as its start
        // date. Without any of the three extras no quiz is created.
        ArrayList<Quiz> quizes = new ArrayList<Quiz>();
        if (this.getIntent().hasExtra("partToken")) {
            //new quiz for part
            quizes.add(new Quiz("part", this.getIntent().getStringExtra("partToken"), "", this.timer, (new DateAndTime()).getDateTimeFormated()));
            this.saveQuiz(quizes, null);
        } else if (this.getIntent().hasExtra("testToken")) {
            //new quiz for test
            quizes.add(new Quiz("test", this.getIntent().getStringExtra("testToken"), "", this.timer, (new DateAndTime()).getDateTimeFormated()));
            this.saveQuiz(quizes, null);
        } else if (this.getIntent().hasExtra("testBuilderId")) {
            //new quiz for test builder, so need to get questions first
            this.buildATest(this.getIntent().getIntExtra("testBuilderId", 0));
        }
    }

    public void saveQuiz( ArrayList<Quiz> quizes, @Nullable final ArrayList<Question> questions) {
        // Inserts the quizzes and, once done, loads the first one; questions already fetched by
        // buildATest are passed along so they are not queried again.
        new SaveQuizzes(QuizActivity.this, quizes, new AsyncResponse() {
            public void processFinish(Object output) {
                List lastInsertIds = (List) output;
                // The first insert id becomes quizId, which loadQuizModel then uses to read the
                // row back.
                QuizActivity.this.quizId = (Long) lastInsertIds.get(0);
                QuizActivity.this.loadQuizModel(questions);
            }
        },false).execute();
    }

    /**
     * if from test builder, then need to save new quiz, containing the questions also
     * @param testBuilderId
     */
    public void buildATest(final int testBuilderId) {
        final ArrayList<Quiz> quizes = new ArrayList<Quiz>();
        // An id of 0 or less builds a random set: the float extra questionCount sets how many, and
        // the bookmarked extra limits the pool to bookmarked questions. The ids are joined with
        // commas and stored on a new test_builder quiz with an empty origin token.
        if(testBuilderId <= 0) {
            //random questions
            JSONObject where = new JSONObject();
            try {
                where.put("getRandom", this.getIntent().getFloatExtra("questionCount", 0));
                if(this.getIntent().hasExtra("bookmarked")){
                    where.put("bookmarked", "yes");
                }
            } catch (JSONException e) {
            }
            new GetQuestions(this, new AsyncResponse() {
                public void processFinish(Object output) {
                    ArrayList questions = (ArrayList) output;
                    StringBuilder questionIds = new StringBuilder();
                    int i = 1;
                    for (Question question : (ArrayList<Question>) questions) {
                        questionIds.append(String.valueOf(question.getId()));
                        if (i != questions.size()) {
                            questionIds.append(",");
                        }
                        i++;
                    }

                    Quiz quiz = new Quiz("test_builder", "", questionIds.toString(), QuizActivity.this.timer, (new DateAndTime()).getDateTimeFormated());
                    quizes.add(quiz);
                    QuizActivity.this.saveQuiz(quizes, questions);
                }
            }, where, false).execute();
        }else{
            //loaded quiz for re-treing, just copy it
            JSONObject where = new JSONObject();
            try {
                where.put("id", testBuilderId);
            } catch (JSONException e) {
            }
            new GetQuizzes(this, new AsyncResponse() {
                public void processFinish(Object output) {
                    ArrayList earlierQuizzes = (ArrayList) output;
                    if (earlierQuizzes.size() > 0) {
                        Quiz quiz = new Quiz("test_builder", "" + testBuilderId, ((Quiz) earlierQuizzes.get(0)).getQuestions(), QuizActivity.this.timer, (new DateAndTime()).getDateTimeFormated());
                        quizes.add(quiz);
                        QuizActivity.this.saveQuiz(quizes, null);
                    }
                }
            }, where, false).execute();
        }

    }

    /**
     * Reads the quiz row by quizId and sets up everything that depends on it. A done quiz switches
     * to review, so the flags change and applySettings runs again. The part or test is then
     * resolved by origin, and the pager, adapter and transformer are built with scaling off until
     * cards exist, before initiateQuestions fills them.
     */
    public void loadQuizModel( @Nullable final ArrayList<Question> questions) {
        JSONObject where = new JSONObject();
        try {
            where.put("id", this.quizId);
        } catch (JSONException e) {
        }
        new GetQuizzes(this, new AsyncResponse() {
            public void processFinish(Object output) {
                ArrayList quizes = (ArrayList) output;
                if (quizes.size() > 0) {
                    QuizActivity.this.quiz = (Quiz) quizes.get(0);
                    if (QuizActivity.this.quiz.getDone() > 0) {
                        QuizActivity.this.review = true;
                        QuizActivity.this.showSkip = false;
                        QuizActivity.this.showHints = false;
                        if(QuizActivity.this.premium){
                            QuizActivity.this.showExplain = true;
                        }
                        QuizActivity.this.showPrevious = true;
                        QuizActivity.this.applySettings();
                    }
                    if (QuizActivity.this.quiz.getOrigin().equals("test")) {
                        QuizActivity.this.updatePageInfo(null, 0, QuizActivity.this.quiz.getOrigin_token(), 0);
                    } else if (QuizActivity.this.quiz.getOrigin().equals("part")) {
                        QuizActivity.this.updatePageInfo(QuizActivity.this.quiz.getOrigin_token(), 0, null, 0);
                    } else {
                        QuizActivity.this.updatePageInfo(null, 0, null, 0);
                    }
                    // The pager is bound only in this callback, so mViewPager stays null until the
                    // quiz row loads; applySettings checks for that.
                    QuizActivity.this.mViewPager = QuizActivity.this.findViewById(R.id.viewPager);
                    QuizActivity.this.mQuestionAdapter = new QuestionPagerAdapter(QuizActivity.this.quiz);
                    QuizActivity.this.mQuestionAdapter.setViewPager(QuizActivity.this.mViewPager);
                    QuizActivity.this.mViewPager.clearOnPageChangeListeners();
                    QuizActivity.this.mQuestionShadowTransformer = new QuestionsShadowTransformer(QuizActivity.this.mViewPager, QuizActivity.this.mQuestionAdapter);
                    QuizActivity.this.mQuestionShadowTransformer.enableScaling(false);
                    QuizActivity.this.mViewPager.setPageTransformer(false, QuizActivity.this.mQuestionShadowTransformer);
                    QuizActivity.this.mViewPager.addOnPageChangeListener(QuizActivity.this);
                    QuizActivity.this.initiateQuestions(questions);
                }
            }
        }, where, false).execute();
    }

    /**
     * endNow is true only from the timer tasks: a running first half then moves straight to the
     * second, and anything else ends at once. With endNow false, the end button passes
     * endFromLastQuestion false and gets a custom dialog with end, leave and cancel choices, while
     * a next tap on the last question passes true and gets a plain confirmation. In both manual
     * paths a running first half offers the second half instead.
     */
    public void quizEnd(Boolean endNow, Boolean endFromLastQuestion) {
        if (endNow) {
            if (!this.review && this.test != null && this.firstHalf) {
                //first half of test finished
                this.goToSecondHalfOfTest(endNow);
            } else {
                this.quizEndAction();
            }
        } else {
            if (!endFromLastQuestion) {
                if (!this.review && this.test != null && this.firstHalf) {
                    //first half of test finished
                    this.goToSecondHalfOfTest(false);
                } else {
                    String endTitle = this.getString(R.string.do_you_want_end_test);
                    String endMessage = "Do you want to end this test manually?";
                    if (this.review) {
                        endTitle = this.getString(R.string.do_you_want_to_end_review);
                        endMessage = "Review will be ended and stats will be displayed if you agree.";
                    }

                    this.quizEndDialog = new LovelyCustomDialog(this);
                            this.quizEndDialog.setView(R.layout.end_test_item)
                            .setTopColorRes(R.color.colorPrimaryDarker)
                            .setIcon(R.drawable.ic_end_white)
                            .setTitle(endTitle)
                            .setMessage(endMessage)
                            .configureView(new ViewConfigurator<View>() {
                        @Override
                        public void configureView(View view) {
                            Button endNormallyBtn = view.findViewById(R.id.endTestNormally);
                            final TextView cancelEndTestDialogTv = view.findViewById(R.id.cancelEndTestDialog);
                            final TextView terminateTestTv = view.findViewById(R.id.terminateTest);
                            cancelEndTestDialogTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuizActivity.this.quizEndDialog.dismiss();
                                }
                            });


                            endNormallyBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuizActivity.this.quizEndDialog.dismiss();
                                    QuizActivity.this.quizEndAction();
                                }
                            });

                            // In review the main button shows stats and the other link leaves for
                            // the chapter, the test list or the builder screen. Outside review the
                            // same link leaves for those places without marking the quiz done.
                            if (QuizActivity.this.review) {
                                endNormallyBtn.setText(R.string.end_review_and_show_stats);
                                if (QuizActivity.this.part != null) {
                                    terminateTestTv.setText("Show chapter");
                                    terminateTestTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent goToChapter = new Intent(QuizActivity.this, ChapterActivity.class);
                                            goToChapter.putExtra("token", QuizActivity.this.part.getChapter_token());
                                            goToChapter.putExtra("scrollTo", QuizActivity.this.part.getToken());
                                            QuizActivity.this.startActivity(goToChapter);
                                        }
                                    });
                                } else if (QuizActivity.this.test != null) {
                                    terminateTestTv.setText(R.string.show_tests);
                                    terminateTestTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QuizActivity.this.quizEndDialog.dismiss();
                                            Intent goToTests = new Intent(QuizActivity.this, MainActivity.class);
                                            goToTests.putExtra("fragment", "tests");
                                            QuizActivity.this.startActivity(goToTests);
                                        }
                                    });
                                } else {
                                    terminateTestTv.setText(R.string.show_test_builder);
                                    terminateTestTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            QuizActivity.this.quizEndDialog.dismiss();
                                            Intent goToTests = new Intent(QuizActivity.this, MainActivity.class);
                                            goToTests.putExtra("fragment", "builder");
                                            QuizActivity.this.startActivity(goToTests);
                                        }
                                    });
                                }
                            } else {
                                terminateTestTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        QuizActivity.this.quizEndDialog.dismiss();
                                        if (QuizActivity.this.review) {
                                            Intent intent = new Intent(QuizActivity.this, MainActivity.class);
                                            QuizActivity.this.startActivity(intent);
                                        } else if (QuizActivity.this.part != null) {
                                            Intent goToChapter = new Intent(QuizActivity.this, ChapterActivity.class);
                                            goToChapter.putExtra("token", QuizActivity.this.part.getChapter_token());
                                            goToChapter.putExtra("scrollTo", QuizActivity.this.part.getToken());
                                            QuizActivity.this.startActivity(goToChapter);
                                        } else if (QuizActivity.this.test != null) {
                                            Intent intent = new Intent(QuizActivity.this, MainActivity.class);
                                            intent.putExtra("fragment", "tests");
                                            QuizActivity.this.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(QuizActivity.this, MainActivity.class);
                                            intent.putExtra("fragment", "builder");
                                            QuizActivity.this.startActivity(intent);
                                        }
                                    }
                                });
                            }

                        }
                    })
                            .show();
                }
            } else if (!this.review && this.test != null && this.firstHalf) {
            //first half of test finished
                this.goToSecondHalfOfTest(false);
            } else {
                String endTitle = this.getString(R.string.do_you_want_end_test);
                if (this.review) {
                    endTitle = this.getString(R.string.do_you_want_to_end_review);
                }

                this.quizEndDialogStandard = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.colorPrimaryDark)
                    .setTitle(endTitle)
                    .setMessage(R.string.overview_and_stats_will_display)
                    .setPositiveButton(R.string.yes_end_now, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QuizActivity.this.quizEndAction();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null);
                this.quizEndDialogStandard.show();
            }
        }
    }

    /**
     * Work is posted to the UI thread because the time-up path arrives from the Timer thread. When
     * time is up the switch happens first and a non-cancelable notice follows whose button only
     * closes it; a manual switch waits for the positive button, and the negative one stays in part
     * one.
     */
    private void goToSecondHalfOfTest(boolean goFromTimeUp){
        if(goFromTimeUp) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuizActivity.this.goToSecondHalfOfTestAction();
                    QuizActivity.this.nextPartDialog = new LovelyStandardDialog(QuizActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setTopColorRes(R.color.colorPrimaryDark)
                            .setButtonsColorRes(R.color.colorPrimaryDark)
                            .setTitle("Time is up! next part is started.")
                            .setMessage("You can use calculator for this part of test. You have 55 minutes to complete this part. You can never go back to previous part.")
                            .setCancelable(false)
                            .setPositiveButton("Ok, Show questions", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    QuizActivity.this.nextPartDialog.show();
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuizActivity.this.nextPartDialog = new LovelyStandardDialog(QuizActivity.this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                            .setTopColorRes(R.color.colorPrimaryDark)
                            .setButtonsColorRes(R.color.colorPrimaryDark)
                            .setTitle("Next part will be started.")
                            .setMessage("You can use calculator for this part of test. You have 55 minutes to complete this part. You can never go back to previous part.")
                            .setPositiveButton("Ok, start next part", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QuizActivity.this.goToSecondHalfOfTestAction();
                                }
                            })
                            .setNegativeButton("I want to stay in this part", null);
                    QuizActivity.this.nextPartDialog.show();
                }
            });
        }
    }

    /**
     * The half flags are set before the jump to item 20 so onPageSelected accepts that page
     * instead of pulling back to 19. The part-one task is cancelled, a 55-minute task of 3,300,000
     * ms is scheduled, and the countdown gets the matching end time. It expects actualTimer to
     * exist, which enableTimer provides for a running test.
     */
    private void goToSecondHalfOfTestAction(){
        this.endQuizNowTv.setText("End Test");
        this.firstHalf = false;
        this.secondHalf = true;
        this.mViewPager.setCurrentItem(20);
        this.defaultTimeMiliSec = 3300000;
        this.defaultTimeSec = 3300;
        this.actualTimer.cancel();
        this.actualTimer = new Timer();
        this.actualTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                QuizActivity.this.quizEnd(true, false);
            }
        }, (int) this.defaultTimeMiliSec);
        this.originalTimer = (int)this.defaultTimeSec;
        // A restore subtracts the seconds since the quiz start date, part one included, so they
        // are added here and the second half keeps its 55 minutes from now.
        try {
            DateAndTime dateAndTime = new DateAndTime();
            this.originalTimer += (int) dateAndTime.getDateTimeDifferenceSeconds(dateAndTime.getDateTimeFormated(), this.quiz.getStartDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.endTime = (long) (System.currentTimeMillis() + this.defaultTimeMiliSec);
        this.timerTextView.setEndTime(this.endTime);
    }

    /**
     * Stats are computed before saving so the stored score and the shown stats come from the same
     * guesses; review sessions are not saved again. The stats screen then replaces this activity.
     */
    private void quizEndAction(){
        HashMap<String, Integer> stats = this.calculateStats();
        if (!this.review) {
            this.saveDoneQuiz();
        }
        this.showStatsActivity(stats);
    }

    /**
     * calculate stats for end quiz and review quiz
     */
    private HashMap<String, Integer> calculateStats() {
        HashMap<String, Integer> stats = new HashMap<String, Integer>();
        int score = 0;
        int countCorrectAnswered = 0;
        int countWrongAnswered = 0;
        int utilizedQuestions = 0;

        //point of the exam, sum of points of correct answers
        int countPoints = 0;
        // Only gussesStatus is counted: positive entries are correct and add their points to
        // countPoints, 0 entries are wrong, and -1 entries are left out.
        String[] questionTokens = this.gussesStatus.keySet().toArray(new String[this.gussesStatus.size()]);
        for (String questionToken : questionTokens) {
            if (this.gussesStatus.get(questionToken) > 0) {
                //user has correct guess
                countCorrectAnswered++;
                countPoints += this.gussesStatus.get(questionToken);
            } else if (this.gussesStatus.get(questionToken) == 0) {
                //wrong
                countWrongAnswered++;
            }//if -1 means not answered
        }
        // Questions with no correct or wrong entry, including those never visited, count as not
        // answered through this difference, so utilizedQuestions ends up equal to the question
        // count.
        int countAllQuestions = this.mQuestionAdapter.getCount();
        int countNotAnswered = countAllQuestions - (countCorrectAnswered + countWrongAnswered);
        utilizedQuestions = (countCorrectAnswered + countWrongAnswered) + countNotAnswered;
        if (utilizedQuestions > 0) {
            // Percentage rounded half up with integer maths: 7 correct of 12 gives (700 + 6) / 12
            // = 58, and 5 of 8 gives (500 + 4) / 8 = 63. With no questions the score stays 0.
            score = ((countCorrectAnswered * 100) + (utilizedQuestions >> 1)) / utilizedQuestions;
        }
        stats.put("score", score);
        stats.put("countNotAnswered", countNotAnswered);
        stats.put("countAnswered", countCorrectAnswered + countWrongAnswered);
        stats.put("countWrongAnswered", countWrongAnswered);
        stats.put("countCorrectAnswered", countCorrectAnswered);
        stats.put("countPoints", countPoints);
        stats.put("allQuestionsCount", utilizedQuestions);
        return stats;
    }

    /**
     * Marks the quiz done with its score and end date. For a part quiz, once the save finishes, a
     * score of 100 completes an unfinished part and a lower score un-completes a finished one;
     * each change is carried up to the chapter and practice counts.
     */
    private void saveDoneQuiz() {
        this.quiz.setDone(1);
        this.quiz.setScore(this.calculateStats().get("score"));
        this.quiz.setEndDate((new DateAndTime()).getDateTimeFormated());
        new UpdateQuiz(this, this.quiz,new AsyncResponse() {
            public void processFinish(Object output) {
                if (QuizActivity.this.part != null) {
                    if (QuizActivity.this.calculateStats().get("score") == 100) {
                        //full score

                        if (QuizActivity.this.part.getCompleted() == 0) {
                            //it was not completed at past
                            QuizActivity.this.setPartCompletedAndUpdateChapter();
                        }
                    } else if (QuizActivity.this.part.getCompleted() > 0) {
                        //it was completed at past
                        QuizActivity.this.setPartNotCompletedAndUpdateChapter();
                    }
                }
            }
        }, false).execute();
    }

    /**
     * Completes the part with all of its children counted, then raises the chapter's completed
     * count after the part is saved.
     */
    private void setPartCompletedAndUpdateChapter() {
        this.part.setCompleted(1);
        this.part.setChild_completed(this.part.getChild_count());
        new UpdatePart(this, this.part, new AsyncResponse() {
            public void processFinish(Object output) {
                QuizActivity.this.increaseChapterCompletedChild(QuizActivity.this.part.getChapter_token());
            }
        }, false).execute();
    }

    /**
     * Un-completes the part and stores the number of correct answers as its completed children,
     * then lowers the chapter's count after the part is saved.
     */
    private void setPartNotCompletedAndUpdateChapter() {
        this.part.setCompleted(0);
        this.part.setChild_completed(calculateStats().get("countCorrectAnswered"));
        new UpdatePart(this, this.part, new AsyncResponse() {
            public void processFinish(Object output) {
                QuizActivity.this.decreaseChapterCompletedChild(QuizActivity.this.part.getChapter_token());
            }
        }, false).execute();
    }

    /**
     * partCompleted increased so increase chaptercompletedChild column also and if also completed, set column ad completed also
     *
     * @param chapterToken
     */
    private void increaseChapterCompletedChild(String chapterToken) {
        JSONObject where = new JSONObject();
        try {
            where.put("token", chapterToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new GetChapters(QuizActivity.this, new AsyncResponse() {
            public void processFinish(Object output) {
                final Chapter chapterToUpdate = (Chapter) ((ArrayList) output).get(0);
                // The chapter completes when its count reaches the child count, for example 4 of 5
                // plus this part gives 5 of 5. Only then, after the chapter save, is the practice
                // count raised; the callback reads the first chapter row.
                chapterToUpdate.setChild_completed(chapterToUpdate.getChild_completed() + 1);
                if (chapterToUpdate.getChild_count() == chapterToUpdate.getChild_completed()) {
                    //Chapter is also completed
                    chapterToUpdate.setCompleted(1);
                }
                new UpdateChapter(QuizActivity.this, chapterToUpdate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        if (chapterToUpdate.getChild_count() == chapterToUpdate.getChild_completed()) {
                            QuizActivity.this.increasePracticeCompletedChild(chapterToUpdate.getPractice_token());
                        }
                    }
                },false).execute();

            }
        }, where, false).execute();
    }

    /**
     * chapterCompleted increased so increase practicecompletedChild column also
     *
     * @param practiceToken
     */
    private void increasePracticeCompletedChild(String practiceToken) {
        JSONObject where = new JSONObject();
        try {
            where.put("token", practiceToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new GetPractices(QuizActivity.this, new AsyncResponse() {
            public void processFinish(Object output) {
                Practice practiceToUpdate = (Practice) ((ArrayList) output).get(0);
                practiceToUpdate.setChild_completed(practiceToUpdate.getChild_completed() + 1);
                new UpdatePractice(QuizActivity.this, practiceToUpdate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                },false).execute();
            }
        }, where, false).execute();
    }

    /**
     * partCompleted decreased so decrease chaptercompletedChild column also and if also uncompleted, set column ad uncompleted also
     *
     * @param chapterToken
     */
    private void decreaseChapterCompletedChild(String chapterToken) {
        JSONObject where = new JSONObject();
        try {
            where.put("token", chapterToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new GetChapters(QuizActivity.this, new AsyncResponse() {
            public void processFinish(Object output) {
                final Chapter chapterToUpdate = (Chapter) ((ArrayList) output).get(0);
                // The practice count drops only when the chapter had been complete, which is the
                // same case in which increaseChapterCompletedChild raised it.
                chapterToUpdate.setChild_completed(chapterToUpdate.getChild_completed() - 1);
                Boolean wasPracticeCompleted = false;
                if (chapterToUpdate.getCompleted() > 0) {
                    //Chapter did complete at past
                    wasPracticeCompleted = true;
                }
                //setcompleted set even if  it is already not completed
                chapterToUpdate.setCompleted(0);
                final Boolean finalWasPracticeCompleted = wasPracticeCompleted;
                new UpdateChapter(QuizActivity.this, chapterToUpdate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        if (finalWasPracticeCompleted) {
                            QuizActivity.this.decreasePracticeCompletedChild(chapterToUpdate.getPractice_token());
                        }
                    }
                },false).execute();

            }
        }, where, false).execute();
    }

    /**
     * ChapterCompleted decreased so decrease practicecompletedChild column also
     *
     * @param practiceToken
     */
    private void decreasePracticeCompletedChild(String practiceToken) {
        JSONObject where = new JSONObject();
        try {
            where.put("token", practiceToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new GetPractices(QuizActivity.this, new AsyncResponse() {
            public void processFinish(Object output) {
                Practice practiceToUpdate = (Practice) ((ArrayList) output).get(0);
                practiceToUpdate.setChild_completed(practiceToUpdate.getChild_completed() - 1);
                new UpdatePractice(QuizActivity.this, practiceToUpdate, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                    }
                },false).execute();

            }
        }, where, false).execute();
    }


    /**
     * on result-quiz, read the guesses and update adapter for correct question/guess backgrounds
     */
    private void updateAllQuestionAdapterItemStatusesBasedOnAnswer() {
        // Choice questions take their status from gussesStatus; input questions compare the stored
        // text with the result minus spaces, so a stored "3/4" matches a result of "3 / 4".
        // Questions with no stored guess, or with an empty one, get -1.
        for (int i = 0; i < this.mQuestionAdapter.getCount(); i++) {
            Question question = this.mQuestionAdapter.getDataAt(i);

            if (this.gusses.containsKey(question.getToken())) {
                if (question.getResult().equals("") || question.getResult().equals("null")) {
                    //selection type
                    if (this.gussesStatus.get(question.getToken()) > 0) {
                        //correct answer
                        this.mQuestionAdapter.updateStatus(i, question.getPoint());
                    } else if (this.gussesStatus.get(question.getToken()).equals(0)) {
                        //wrong answer
                        this.mQuestionAdapter.updateStatus(i, 0);
                    } else {
                        //not answered
                        this.mQuestionAdapter.updateStatus(i, -1);
                    }
                } else if (this.gusses.get(question.getToken()).equals(question.getResult().replaceAll(" ",""))) {
                    //correct answer
                    this.mQuestionAdapter.updateStatus(i, question.getPoint());
                } else if (this.gusses.get(question.getToken()).equals("") || question.getResult().equals("null")) {
                    //not answered
                    this.mQuestionAdapter.updateStatus(i, -1);
                } else {
                    //wrong answer
                    this.mQuestionAdapter.updateStatus(i, 0);
                }
            } else {
                //not answered
                this.mQuestionAdapter.updateStatus(i, -1);
            }
        }
        // The adapter is attached again so the cards redraw with their statuses, then the
        // transformer and page listener are rebuilt and the pager returns to the saved question.
        this.mViewPager.setAdapter(this.mQuestionAdapter);
        this.mViewPager.clearOnPageChangeListeners();
        this.mQuestionShadowTransformer = new QuestionsShadowTransformer(this.mViewPager, this.mQuestionAdapter);
        this.mQuestionShadowTransformer.enableScaling(true);
        this.mViewPager.setPageTransformer(false, this.mQuestionShadowTransformer);
        this.mViewPager.addOnPageChangeListener(this);
        this.mViewPager.setCurrentItem(this.currentQuestionNumber);
        if (this.mViewPager.getAdapter() != null && this.mViewPager.getCurrentItem() < this.mViewPager.getAdapter().getCount() - 1) {
            this.changeFabStatus("next");
        }
    }

    /**
     * show/open the Stats Activity (after quiz is complete)
     *
     * @param stats
     */
    private void showStatsActivity(HashMap<String, Integer> stats) {
        // The stats map travels as a Serializable extra; a test token is sent in preference to a
        // part token, with the quiz id and a review flag. finish() removes this screen so back
        // does not return to the ended session.
        Intent statusIntent = new Intent(this, StatsActivity.class);
        statusIntent.putExtra("stats", stats);
        if (this.test != null) {
            statusIntent.putExtra("testToken", this.test.getToken());
        } else if (this.part != null) {
            statusIntent.putExtra("partToken", this.part.getToken());
        }
        statusIntent.putExtra("quizId", this.quizId);
        if (this.review) {
            statusIntent.putExtra("review", true);
        }
        startActivity(statusIntent);
        finish();
    }

    /**
     * Builds an overview dialog from the stats: icon, title and message are chosen by score, and
     * the counts fill the layout. Premium users on a test also see the scaled point panel, and a
     * perfect part score offers the next unfinished part in place of a retry.
     */
    private void showQuizEndedPopup(final HashMap<String, Integer> stats) {
        final LovelyCustomDialog endDialog = new LovelyCustomDialog(this);
        endDialog.setView(R.layout.overview_item)
                .setTopColorRes(R.color.colorPrimaryDarker)
                .setIcon(getScoreImage(stats.get("score")))
                .setTitle(getScoreTitle(stats.get("score")))
                .setMessage(getScoreMessage(stats.get("score")))
                .configureView(new ViewConfigurator<View>() {
                    @Override
                    public void configureView(View view) {

                        TextView scoreTv = view.findViewById(R.id.reviewScoreTv);
                        TextView correctAnswersCountTv = view.findViewById(R.id.reviewCorrectAnsweredCountTv);
                        TextView wrongAnsweredCountTv = view.findViewById(R.id.reviewWrongAnsweredCountTv);
                        TextView notAnsweredCountTv = view.findViewById(R.id.reviewNotAnsweredCountTv);
                        scoreTv.setText("Your score: " + stats.get("score") + "%");
                        correctAnswersCountTv.setText("Correct answered: " + stats.get("countCorrectAnswered"));
                        wrongAnsweredCountTv.setText("Wrong answered: " + stats.get("countWrongAnswered"));
                        notAnsweredCountTv.setText("Not answered: " + stats.get("countNotAnswered"));

                        LinearLayout pointLayout = view.findViewById(R.id.pointLl);
                        TextView currentPointTv = view.findViewById(R.id.currentPoint);
                        TextView allPointsTv = view.findViewById(R.id.allPoints);
                        TextView pointAbility = view.findViewById(R.id.pointAbility);
                        if(QuizActivity.this.premium && QuizActivity.this.test != null) {
                            QuizActivity.this.showTestPoints(pointLayout, currentPointTv, allPointsTv, pointAbility);
                        }

                        final Button goToNextPartBtn = view.findViewById(R.id.goToNextPartBtn);
                        final Button retryTestBtn = view.findViewById(R.id.retryTestBtn);
                        TextView reviewTestTv = view.findViewById(R.id.reviewTestTv);
                        TextView goToDashboardTv = view.findViewById(R.id.goToDashboard);

                        if (stats.get("score") == 100 && QuizActivity.this.part != null) {
                            retryTestBtn.setVisibility(View.GONE);
                            goToNextPartBtn.setVisibility(View.VISIBLE);

                            QuizActivity.this.getNextUndonePartAndUpdateNextPartBtn(QuizActivity.this.part, goToNextPartBtn);
                        }
                        // Retry opens a new QuizActivity with the same origin; a builder quiz
                        // passes its own id as testBuilderId, so buildATest copies its question
                        // list.
                        retryTestBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent goToRetryQuiz = new Intent(QuizActivity.this, QuizActivity.class);
                                if (QuizActivity.this.quiz.getOrigin().equals("part")) {
                                    goToRetryQuiz.putExtra("partToken", QuizActivity.this.quiz.getOrigin_token());
                                } else if (QuizActivity.this.quiz.getOrigin().equals("test")) {
                                    goToRetryQuiz.putExtra("testToken", QuizActivity.this.quiz.getOrigin_token());
                                } else if (QuizActivity.this.quiz.getOrigin().equals("test_builder")) {
                                    goToRetryQuiz.putExtra("testBuilderId", QuizActivity.this.quiz.getId());
                                }
                                QuizActivity.this.startActivity(goToRetryQuiz);
                            }
                        });
                        reviewTestTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endDialog.dismiss();
                            }
                        });
                        if (QuizActivity.this.part != null) {
                            goToDashboardTv.setText(R.string.go_to_chapter);
                        }
                        goToDashboardTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (QuizActivity.this.part != null) {
                                    Intent goToChapter = new Intent(QuizActivity.this, ChapterActivity.class);
                                    goToChapter.putExtra("token", QuizActivity.this.part.getChapter_token());
                                    QuizActivity.this.startActivity(goToChapter);
                                } else {
                                    Intent intent = new Intent(QuizActivity.this, MainActivity.class);
                                    QuizActivity.this.startActivity(intent);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Maps the summed points of correct answers to a displayed value out of 800 through a fixed
     * table for 0 to 58; for example 20 points show 450/800. Values 46 and 47 keep the starting
     * value 670, and any value outside the table shows 160.
     */
    private void showTestPoints(LinearLayout pointLayout, TextView currentPointTv, TextView allPointsTv, TextView pointAbilityTv) {
        pointLayout.setVisibility(View.VISIBLE);
        int realPoint = this.calculateStats().get("countPoints");
        int point = 670;

        switch (realPoint) {

            case 0:
                point = 200;
                break;
            case 1:
                point = 200;
                break;
            case 2:
                point = 210;
                break;
            case 3:
                point = 230;
                break;
            case 4:
                point = 240;
                break;
            case 5:
                point = 260;
                break;
            case 6:
                point = 280;
                break;
            case 7:
                point = 290;
                break;
            case 8:
                point = 310;
                break;
            case 9:
                point = 320;
                break;
            case 10:
                point = 330;
                break;
            case 11:
                point = 340;
                break;
            case 12:
                point = 360;
                break;
            case 13:
                point = 370;
                break;
            case 14:
                point = 380;
                break;
            case 15:
                point = 390;
                break;
            case 16:
                point = 410;
                break;
            case 17:
                point = 420;
                break;
            case 18:
                point = 430;
                break;
            case 19:
                point = 440;
                break;
            case 20:
                point = 450;
                break;
            case 21:
                point = 460;
                break;
            case 22:
                point = 470;
                break;
            case 23:
                point = 480;
                break;
            case 24:
                point = 480;
                break;
            case 25:
                point = 490;
                break;
            case 26:
                point = 500;
                break;
            case 27:
                point = 510;
                break;
            case 28:
                point = 520;
                break;
            case 29:
                point = 520;
                break;
            case 30:
                point = 530;
                break;
            case 31:
                point = 540;
                break;
            case 32:
                point = 550;
                break;
            case 33:
                point = 560;
                break;
            case 34:
                point = 560;
                break;
            case 35:
                point = 570;
                break;
            case 36:
                point = 580;
                break;
            case 37:
                point = 590;
                break;
            case 38:
                point = 600;
                break;
            case 39:
                point = 600;
                break;
            case 40:
                point = 610;
                break;
            case 41:
                point = 620;
                break;
            case 42:
                point = 630;
                break;
            case 43:
                point = 640;
                break;
            case 44:
                point = 650;
                break;
            case 45:
                point = 660;
                break;
            case 46:
                break;
            case 47:
                break;
            case 48:
                point = 680;
                break;
            case 49:
                point = 690;
                break;
            case 50:
                point = 700;
                break;
            case 51:
                point = 710;
                break;
            case 52:
                point = 730;
                break;
            case 53:
                point = 740;
                break;
            case 54:
                point = 750;
                break;
            case 55:
                point = 760;
                break;
            case 56:
                point = 780;
                break;
            case 57:
                point = 790;
                break;
            case 58:
                point = 800;
                break;
            default:
                point = 160;
        }

        // The colour follows the raw points by range: red for 0 or less, green below 175, and the
        // last colour from 175 up; the text is cleared in every branch.
        if(realPoint <= 0){
            pointAbilityTv.setText("");
            pointAbilityTv.setTextColor(Color.parseColor("#de0707"));
        } else if(realPoint < 165){
            pointAbilityTv.setText("");
            pointAbilityTv.setTextColor(Color.parseColor("#24ae00"));
        } else if(realPoint < 175){
            pointAbilityTv.setText("");
            pointAbilityTv.setTextColor(Color.parseColor("#24ae00"));
        } else {
            pointAbilityTv.setText("");
            pointAbilityTv.setTextColor(Color.parseColor("#6fece4"));
        }
        currentPointTv.setText(point + "");
        allPointsTv.setText("/800");
    }

    /**
     * Asks GetParts for the part after currentPart within its chapter, using the nextPart and
     * chapterToCheck keys. If one is found the button shows its name and opens a new quiz for it;
     * otherwise the button is hidden. The one-element array lets the click listener read the
     * result set from inside the callback.
     */
    private void getNextUndonePartAndUpdateNextPartBtn(Part currentPart, final Button nextPartBtn) {
        JSONObject where = new JSONObject();
        try {
            where.put("nextPart", currentPart.getId());
            where.put("chapterToCheck", currentPart.getChapter_token());
        } catch (JSONException ee) {

        }
        final ArrayList[] nextPart = new ArrayList[1];
        new GetParts(QuizActivity.this, new AsyncResponse() {
            public void processFinish(Object output) {
                nextPart[0] = (ArrayList) output;
                if (nextPart[0].size() > 0) {
                    nextPartBtn.setText("Next Topic: " + ((Part) nextPart[0].get(0)).getName());
                    nextPartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent getNextPartIntent = new Intent(QuizActivity.this, QuizActivity.class);
                            getNextPartIntent.putExtra("partToken", ((Part) nextPart[0].get(0)).getToken());
                            QuizActivity.this.startActivity(getNextPartIntent);
                        }
                    });
                } else {
                    nextPartBtn.setVisibility(View.GONE);
                }
            }
        }, where, false).execute();
    }

    /**
     * get quiz end message (based on user score)
     */
    private String getScoreMessage(Integer score) {
        // Only a score of exactly 100 counts as passed.
        if (score == 100) {
            return "You passed the test. good job!";
        } else {
            return "You failed this test, do you want to retry?";
        }
    }

    /**
     * Buckets by 20 points; scores below 40 keep the default title.
     */
    private String getScoreTitle(int score) {
        String scoreTitle = "Not good.";
        // score / 20 is integer division, so 0 to 39 keep the default title, 59 gives 2, and only
        // 100 reaches 5.
        int scoreInt = score / 20;
        if (scoreInt == 2) {
            scoreTitle = "You can do better.";
        } else if (scoreInt == 3) {
            scoreTitle = "Not that bad.";
        } else if (scoreInt == 4) {
            scoreTitle = "Good, but not enough.";
        } else if (scoreInt == 5) {
            scoreTitle = "Wow! Great.";
        }
        return scoreTitle;
    }

    private int getScoreImage(int score) {
        // Uses the same score / 20 buckets as getScoreTitle: below 40 one star, 40 to 59 two, and
        // five stars only at 100.
        int scoreInt = score / 20;
        int scoreImage = R.drawable.icon_one_start_yellow;
        if (scoreInt == 2) {
            scoreImage = R.drawable.icon_two_start_yellow;
        } else if (scoreInt == 3) {
            scoreImage = R.drawable.icon_three_start_yellow;
        } else if (scoreInt == 4) {
            scoreImage = R.drawable.icon_four_start_yellow;
        } else if (scoreInt == 5) {
            scoreImage = R.drawable.icon_five_start_yellow;
        }
        return scoreImage;
    }

    /**
     * show the timer and start it, with the timer seconds if set, otherwise with the default time
     */
    public void enableTimer() {
        // The saved or intent timer is in seconds and the default in milliseconds, so 900 s
        // becomes 900,000 ms. The same value schedules the end task on the background Timer and
        // sets the countdown's end time, keeping the two in step.
        int timerTime = (int) this.defaultTimeMiliSec;
        if (this.timer > 0) {
            timerTime = this.timer * 1000;
        }
        this.showTimer = true;

        this.timerTextView.setVisibility(View.VISIBLE);
        this.actualTimer = new Timer();
        this.actualTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                QuizActivity.this.quizEnd(true, false);
            }
        }, timerTime);
        this.endTime = System.currentTimeMillis() + timerTime;
        this.timerTextView.setEndTime(this.endTime);
    }

    /**
     * apply timer and skip and previous and explain and hints view buttons
     */
    @SuppressLint("ClickableViewAccessibility")
    public void applySettings() {
        // The explain drawer is made visible in both branches; only its button depends on
        // showExplain and premium. Previous shows only when enabled, the pager exists and the page
        // is not the first. The end label follows the mode: review, a test's first half, or
        // anything else.
        if (!this.showExplain) {
            this.explainSlidingDrawer.setVisibility(View.VISIBLE);
            this.explainTv.setVisibility(View.GONE);
        } else {
            this.explainSlidingDrawer.setVisibility(View.VISIBLE);
            if(premium){
                this.explainTv.setVisibility(View.VISIBLE);
            }
        }
        if (!this.showHints) {
            this.hintSlidingDrawer.setVisibility(View.GONE);
            this.hintTv.setVisibility(View.GONE);
        } else {
            this.hintSlidingDrawer.setVisibility(View.VISIBLE);
            this.hintTv.setVisibility(View.VISIBLE);
        }
        if (!this.showSkip) {
            this.skipTv.setVisibility(View.GONE);
        } else {
            this.skipTv.setVisibility(View.VISIBLE);
        }
        if (this.showPrevious && this.mViewPager != null) {
            if (this.mViewPager.getCurrentItem() != 0) {
                this.previousTv.setVisibility(View.VISIBLE);
            }
        } else {
            this.previousTv.setVisibility(View.GONE);
        }
        if (!this.showTimer) {
            this.timerTextView.setVisibility(View.GONE);
        } else {
            this.timerTextView.setVisibility(View.VISIBLE);
        }
        if (this.review) {
            this.endQuizNowTv.setText("End Review");
        } else if (this.firstHalf && this.test != null) {
            this.endQuizNowTv.setText("End Part One");
        } else {
            this.endQuizNowTv.setText("End Test");
        }
    }

    public void quizStart() {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        new NavigationDrawerHelper().onNavigationItemSelected(this, this, item);
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        if (!this.review && this.test != null && this.firstHalf && position > 19) {
            this.mViewPager.setCurrentItem(position - 1);
        } else {
            if (!this.review && this.test != null && this.secondHalf && position < 20) {
                this.mViewPager.setCurrentItem(position + 1);
            } else {
                // Only an accepted page reaches here. The FAB shows check on the last page of the
                // current range and next elsewhere, then the card is redrawn and explain and hint
                // are refreshed for this question.
                Question currentQuestion = this.mQuestionAdapter.getDataAt(position);
                if (!this.review && this.test != null) {
                    if (this.firstHalf) {
                        if (this.mViewPager.getCurrentItem() != 19) {
                            this.changeFabStatus("next");
                            if (showSkip) {
                                this.skipTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            this.changeFabStatus("check");
                        }
                    } else if (this.mViewPager.getAdapter() != null) {
                        if (this.mViewPager.getCurrentItem() < this.mViewPager.getAdapter().getCount() - 1) {
                            this.changeFabStatus("next");
                            if (showSkip) {
                                this.skipTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            this.changeFabStatus("check");
                        }
                    }
                } else {
                    if (this.mViewPager.getAdapter() != null) {
                        if (this.mViewPager.getCurrentItem() < this.mViewPager.getAdapter().getCount() - 1) {
                            this.changeFabStatus("next");
                            if (showSkip) {
                                this.skipTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            this.changeFabStatus("check");
                        }
                    }
                }
                this.updateQuestionLayout(currentQuestion);
                if (this.mViewPager.getCurrentItem() == 0) {
                    if (this.showPrevious) {
                        this.previousTv.setVisibility(View.GONE);
                    }
                } else {
                    if (this.showPrevious) {
                        this.previousTv.setVisibility(View.VISIBLE);
                    }
                }
                this.applyExplain();
                this.applyHint();
            }
        }
    }

    /**
     * Syncs the star with the question's bookmarked value; the image changes only when the flag
     * changes, which relies on the bookmarked field matching the star shown.
     */
    private void applyBookmark(Question question) {
        if (question.getBookmarked() > 0) {
            if (!this.bookmarked) {
                this.bookmarkIv.setImageResource(R.drawable.ic_star_filled_yellow);
                this.bookmarked = true;
            }
        } else if (bookmarked) {
            this.bookmarkIv.setImageResource(R.drawable.ic_star_filled_white);
            this.bookmarked = false;
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // Back acts like the previous button when both drawers are closed, so on the first page it
        // opens the leave dialog instead of closing the screen; with a drawer open it only closes
        // the drawers.
        if (this.explainSlidingDrawer.getStatus() == 0 && this.hintSlidingDrawer.getStatus() == 0) {
            this.goToPreviousQuestion();
        } else {
            this.hideKeyboard(this);
            this.hideHintAndExplain();
        }
    }

    /**
     * Static helper also called through the instance. When no view has focus, a new unattached
     * View supplies the window token passed to the input manager.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();
        /*
         * If no view is focused, an NPE will be thrown
         */
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        // Closes any open dialog when the activity pauses. Each field holds the last dialog of its
        // kind, and dismiss is called whether or not it is showing.
        super.onPause();
        if(this.nextPartDialog != null){
            this.nextPartDialog.dismiss();
        }
        if(this.skipDialog != null){
            this.skipDialog.dismiss();
        }
        if(this.openChapterDialog!= null){
            this.openChapterDialog.dismiss();
        }
        if(this.quizEndDialogStandard!= null){
            this.quizEndDialogStandard.dismiss();
        }
        if(this.quizEndDialog!= null){
            this.quizEndDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Besides the dialogs, the timer is cancelled so its task cannot call quizEnd after
        // destruction, and the loading dialog is closed.
        super.onDestroy();
        if(this.nextPartDialog != null){
            this.nextPartDialog.dismiss();
        }
        if(this.skipDialog != null){
            this.skipDialog.dismiss();
        }
        if(this.openChapterDialog!= null){
            this.openChapterDialog.dismiss();
        }
        if(this.quizEndDialogStandard!= null){
            this.quizEndDialogStandard.dismiss();
        }
        if(this.quizEndDialog!= null){
            this.quizEndDialog.dismiss();
        }
        if(this.actualTimer != null){
            this.actualTimer.cancel();
        }
        if(this.questionsLoading != null){
            this.questionsLoading.dismiss();
        }
    }

    @JavascriptInterface
    public void resize(final float height, final String location) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                //100 is buffer, so webview does not stop you from scrolling
                if(location.equals("title")){
                    QuizActivity.this.titleMathView.setLayoutParams(new FrameLayout.LayoutParams(QuizActivity.this.getResources().getDisplayMetrics().widthPixels, (int) (height * QuizActivity.this.getResources().getDisplayMetrics().density) + 100));
                }
                if(location.equals("answerA")){
                    QuizActivity.this.answerAMathView.setLayoutParams(new LinearLayout.LayoutParams(QuizActivity.this.getResources().getDisplayMetrics().widthPixels, (int) (height * QuizActivity.this.getResources().getDisplayMetrics().density) + 100));
                }else if(location.equals("answerB")) {
                    QuizActivity.this.answerBMathView.setLayoutParams(new LinearLayout.LayoutParams(QuizActivity.this.getResources().getDisplayMetrics().widthPixels, (int) (height * QuizActivity.this.getResources().getDisplayMetrics().density) + 100));
                } else if(location.equals("answerC")) {
                    QuizActivity.this.answerCMathView.setLayoutParams(new LinearLayout.LayoutParams(QuizActivity.this.getResources().getDisplayMetrics().widthPixels, (int) (height * QuizActivity.this.getResources().getDisplayMetrics().density) + 100));
                } else if(location.equals("answerD")) {
                    QuizActivity.this.answerDMathView.setLayoutParams(new LinearLayout.LayoutParams(QuizActivity.this.getResources().getDisplayMetrics().widthPixels, (int) (height * QuizActivity.this.getResources().getDisplayMetrics().density) + 100));
                }
            }
        });
    }

    /**
     * shows a loading dialog while the title webview loads, hides it when loading completes or after 6 seconds
     */
    private class chromeClient extends WebChromeClient {

        Runnable hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                QuizActivity.this.questionsLoading.dismiss();
            }
        };

        Runnable showLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                QuizActivity.this.questionsLoading = ProgressDialog.show(QuizActivity.this, "", "Loading questions...", true);
                final Handler handler = new Handler();
                // The delayed check closes only a dialog that is still showing, so an earlier
                // close at full progress makes it do nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (QuizActivity.this.questionsLoading != null && QuizActivity.this.questionsLoading.isShowing()) {
                            chromeClient.this.hideLoadingRunnable.run();
                        }
                    }
                }, 6000);
            }
        };

        /**
         * Runs while initiateQuestionViews binds the title, so the dialog appears before any
         * question has loaded; no new dialog is made when questionsLoading already exists.
         */
        private chromeClient(){
            if (QuizActivity.this.questionsLoading == null) {
                this.showLoadingRunnable.run();
            }
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                if (QuizActivity.this.questionsLoading != null) {
                    this.hideLoadingRunnable.run();
                }
            }
        }
    }
}
