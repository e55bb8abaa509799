/*
 * Shows the result screen after a quiz: the score, three circular counters for correct, wrong and
 * unanswered questions, animated stars, buttons to retry, review or move on, and either premium
 * sales content or a score comparison. onCreate reads the stats map and quiz id from the Intent,
 * then calls loadQuizModel, whose callback calls updatePageInfo to fetch the Part or Test the quiz
 * came from. Each updateXInfo method stores that model in a field and then calls initiateViews,
 * which builds the rest of the screen, so the test and part fields must be set before it runs.
 * Comparing a score with other takers goes through checkPrivilegesAndShowCompare, which chains
 * asynchronous requests through callbacks: it may register the user, post the score, then fetch a
 * rank. The billing processor created in onCreate drives purchases, and a completed purchase
 * recreates the activity so the premium flag is read again.
 */
package pellerix.sat;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.navigation.NavigationView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import pellerix.sat.adapters.ProgressCircleAdapter;
import pellerix.sat.asyncs.GetParts;
import pellerix.sat.asyncs.GetPractices;
import pellerix.sat.asyncs.GetQuestions;
import pellerix.sat.asyncs.GetQuizzes;
import pellerix.sat.asyncs.GetTests;
import pellerix.sat.asyncs.PremiumAppUserRequests;
import pellerix.sat.asyncs.UpdateQuiz;
import pellerix.sat.configs.Config;
import pellerix.sat.helpers.Internet;
import pellerix.sat.helpers.NavigationDrawerHelper;
import pellerix.sat.helpers.OurPreferences;
import pellerix.sat.helpers.Purchases;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Part;
import pellerix.sat.models.Practice;
import pellerix.sat.models.Quiz;
import pellerix.sat.models.Test;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens for drawer item taps and is also the billing handler passed to
 * BillingProcessor in onCreate, so purchase results arrive in onProductPurchased and
 * onBillingError below.
 */
public class StatsActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler {

    /**
     * Id of the stored quiz, read from the "quizId" extra. It stays null when that extra is
     * absent; then no model is loaded and initiateViews never runs.
     */
    private Long quizId;
    /**
     * Only updateTestInfo sets test and only updatePartInfo sets part, and updatePageInfo takes
     * one branch per call. Both stay null for a quiz built with the test builder, and
     * initiateViews and adsSellPremium branch on which of them is non-null.
     */
    private Test test;
    private Part part;
    /**
     * Set by loadQuizModel. The retry, review and back-dialog click handlers read it, and its
     * synced flag decides whether the score still has to be posted before comparing.
     */
    private Quiz quiz;

    /**
     * Keys read in this class are score (shown as a percentage), allQuestionsCount,
     * countCorrectAnswered, countWrongAnswered, countNotAnswered and countPoints. The values are
     * unboxed, so a missing key throws NullPointerException where it is read.
     */
    private HashMap<String, Integer> stats;
    /**
     * Set once from preferences in onCreate and never changed afterwards. After a purchase the
     * activity is recreated instead of flipping this flag in place.
     */
    Boolean premium = false;

    TextView currentPoint,allPoints,pointAbility;
    Button goToNextPartBtn,retryTestBtn;
    CircularProgressIndicator correctAnsweredCountCircle, notAnsweredCountCircle, wrongAnsweredCountCircle;

    TextView scoreTv,reviewTestTv,pointAbilityDescription;
    LinearLayout animatedStarsContainer, buyPremiumAds, buyPremiumAnimationContainer,
            buyPremiumTextContainer, buyPremiumTestTextContainer, buyPremiumTestBuilderTextContainer,
            compareAnimationContainer,compareLl,pointLl,buyPremiumPartTextContainer;
    TextView buyPremiumTestTitleTv, buyPremiumTestBuilderTitleTv,buyPremiumPartTitleTv;
    LottieAnimationView trophyAnimation;
    /**
     * Kept in a field so onPause and onDestroy can dismiss it if it is still showing, which keeps
     * the dialog window from outliving the activity.
     */
    LovelyStandardDialog backDialog;
    /**
     * Created and initialized in onCreate, shared with Purchases, given activity results in
     * onActivityResult and released in onDestroy.
     */
    BillingProcessor bp;
    Purchases purchases;
    NavigationView navigationView = null;
    Button buyPremiumBtn,compareMyScoreBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // Premium status is read before any view is built, and every later premium check uses this
        // value.
        if(new OurPreferences(this).checkIfPremium())
            premium = true;

        // The processor gets this activity as its handler. It must exist before Purchases is built
        // on it and before any buy button can be tapped.
        bp = new BillingProcessor(StatsActivity.this, new Config().getGoogleSecret(), this);
        bp.initialize();
        purchases = new Purchases(StatsActivity.this,bp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar to the drawer. syncState then draws the indicator to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        this.navigationView = findViewById(R.id.nav_view);
        this.navigationView.setNavigationItemSelectedListener(StatsActivity.this);
        // bringToFront keeps the drawer above the other content so its items receive touches.
        this.navigationView.bringToFront();


        Button navigationDrawerBtn = findViewById(R.id.navigationDrawerBtn);
        // This toolbar button toggles the drawer from the start edge: it closes the drawer if open
        // and opens it otherwise.
        navigationDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        navigationDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this,R.drawable.ic_menu), null, null);
        navigationDrawerBtn.bringToFront();


        // The stats extra is read before loading starts because initiateViews, reached later from
        // an async callback, reads it. The cast is unchecked, so the extra must be a HashMap with
        // String keys and Integer values.
        if (getIntent().hasExtra("stats"))
            stats = (HashMap<String, Integer>) getIntent().getSerializableExtra("stats");
        if (getIntent().hasExtra("quizId")) {
            quizId = getIntent().getLongExtra("quizId", 0);
            // Loading is asynchronous, so onCreate returns before any result views are filled.
            loadQuizModel();
        }
    }


    /**
     * Fills every result view from stats and the test, part and quiz fields. It is called only
     * from the updateXInfo methods, after the field that applies has been set.
     */
    private void initiateViews() {
        scoreTv = findViewById(R.id.reviewScoreTv);
        correctAnsweredCountCircle = findViewById(R.id.reviewCorrectAnsweredCountCircle);
        wrongAnsweredCountCircle = findViewById(R.id.reviewWrongAnsweredCountCircle);
        notAnsweredCountCircle = findViewById(R.id.reviewNotAnsweredCountCircle);

        // The score is shown straight from the map; a score of 85 reads "Your score: 85%".
        scoreTv.setText("Your score: "+ String.valueOf(stats.get("score")) +"%");

        // draw cicle progress for each tries
        correctAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        // All three circles use allQuestionsCount as their maximum, so the arcs share one scale.
        // For example, 20 questions with 14 correct fills 14 of 20 on this circle.
        correctAnsweredCountCircle.setCurrentProgress(stats.get("countCorrectAnswered"));
        correctAnsweredCountCircle.setProgress(stats.get("countCorrectAnswered"), stats.get("allQuestionsCount"));
        // The adapter receives a label key and the question total to format the circle's text.
        correctAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("answeredStat", stats.get("allQuestionsCount")));

        wrongAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        wrongAnsweredCountCircle.setCurrentProgress(stats.get("countWrongAnswered"));
        wrongAnsweredCountCircle.setProgress(stats.get("countWrongAnswered"), stats.get("allQuestionsCount"));
        wrongAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("wrongAnsweredStat", stats.get("allQuestionsCount")));

        notAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        notAnsweredCountCircle.setCurrentProgress(stats.get("countNotAnswered"));
        notAnsweredCountCircle.setProgress(stats.get("countNotAnswered"), stats.get("allQuestionsCount"));
        notAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("notAnsweredStat", stats.get("allQuestionsCount")));


        //show animated stars
        animatedStarsContainer = findViewById(R.id.animatedStarsContainer);
        // The number of stars comes from score / 20; see showScoreAsAnimatedStar.
        showScoreAsAnimatedStar(stats.get("score"));


        //show point and compare score
        pointLl = findViewById(R.id.pointLl);
        currentPoint = findViewById(R.id.currentPoint);
        allPoints = findViewById(R.id.allPoints);
        pointAbility = findViewById(R.id.pointAbility);
        pointAbilityDescription = findViewById(R.id.pointAbilityDescription);


        // The compare block is built only for tests because the compare requests send the test
        // token.
        if (test != null) {
            showTestCompareContainer();
        }

        // Points on the /800 scale are shown only to premium users, and only for tests.
        if (premium && test != null) {
            showTestPoints(pointLl, currentPoint, allPoints, pointAbility);
        }

        //handle ads and sell premium
        adsSellPremium();


        // next topic and retry buttons
        goToNextPartBtn = findViewById(R.id.goToNextPartBtn);
        retryTestBtn = findViewById(R.id.retryTestBtn);
        reviewTestTv = findViewById(R.id.reviewTestTv);
        final TextView backToDashboardBtn = findViewById(R.id.goToDashboard);


        // A perfect score on a part hides retry and shows the next-part button. Its label and
        // click target are set only when the async lookup in getNextUndonePartAndUpdateNextPartBtn
        // answers.
        if (stats.get("score") == 100 && part != null) {
            retryTestBtn.setVisibility(View.GONE);
            goToNextPartBtn.setVisibility(View.VISIBLE);
            getNextUndonePartAndUpdateNextPartBtn(part, goToNextPartBtn);
        }

        // Retry starts a new quiz from the same source, with the extra chosen by the quiz origin.
        // "part" passes partToken, "test" passes testToken and "test_builder" passes the quiz's
        // own id as testBuilderId. Any other origin starts QuizActivity with none of these extras.
        retryTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent test = new Intent(StatsActivity.this, QuizActivity.class);
                if (quiz.getOrigin().equals("part")) {
                    test.putExtra("partToken", quiz.getOrigin_token());
                } else if (quiz.getOrigin().equals("test")) {
                    test.putExtra("testToken", quiz.getOrigin_token());
                } else if (quiz.getOrigin().equals("test_builder")) {
                    test.putExtra("testBuilderId", quiz.getId());
                }
                startActivity(test);
            }
        });

        // Review reopens the finished quiz by its id instead of starting a new one.
        reviewTestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent test = new Intent(StatsActivity.this, QuizActivity.class);
                test.putExtra("quizId",quiz.getId());
                startActivity(test);
            }
        });

        // For a part quiz the back button returns to the chapter and asks it to scroll to this
        // part; otherwise it opens MainActivity.
        if (part != null) backToDashboardBtn.setText(R.string.go_to_chapter_back);
        backToDashboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (part != null) {
                    Intent chapterActivity = new Intent(StatsActivity.this, ChapterActivity.class);
                    chapterActivity.putExtra("token", part.getChapter_token());
                    chapterActivity.putExtra("scrollTo", part.getToken());
                    startActivity(chapterActivity);
                } else {
                    Intent main = new Intent(StatsActivity.this, MainActivity.class);
                    startActivity(main);
                }
            }
        });
    }


    /**
     * Entry point for comparing a score. With a network connection it starts the loading animation
     * and then picks one of three chains. If no register token is saved, it registers, posts the
     * score and shows the rank. If the quiz is already synced, it only fetches the rank. Otherwise
     * it posts the score and shows the rank. Without a connection only a dialog appears.
     */
    private void checkPrivilegesAndShowCompare(){
        if(new Internet(StatsActivity.this).isNetworkConnected()) {
            showCompareLoading();
            if (new OurPreferences(StatsActivity.this).getRegisterToken().equals("")) {
                addNewPremiumAppUserAndShowCompare();
            } else if (quiz.getSynced()) {
                showCompare();
            } else {
                AddScoreAndShowCompare();
            }
        }else{
            new Internet(StatsActivity.this).showNoInternetDialog();
        }
    }


    /**
     * Swaps the trophy view to a loading animation. trophyAnimation is created in
     * showTestCompareContainer, so this method and hideCompareLoading need a test to be loaded.
     */
    private void showCompareLoading(){
        trophyAnimation.setAnimation("compare_loading_animation.json");
        trophyAnimation.playAnimation();
    }

    /**
     * Puts the trophy animation back once a compare request has answered.
     */
    private void hideCompareLoading(){
        trophyAnimation.setAnimation("trophy_animation.json");
        trophyAnimation.playAnimation();
    }

    /**
     * Registers this install with the server. On "success" the returned userToken is saved to
     * preferences before AddScoreAndShowCompare runs, because that method reads the token back
     * from preferences to build its URL.
     */
    private void addNewPremiumAppUserAndShowCompare() {
        Config c = new Config();
        String url = c.getUrl() + "/api/public/add-app-user/" + c.getAppToken() + ":" + c.getRegisterToken() + "/" + c.getAppToken();
        // Any CR or LF characters in the joined values are removed so the URL stays on one line.
        url = url.replace("\n","");
        url = url.replace("\r","");
        PremiumAppUserRequests premiumAppUserRequests = new PremiumAppUserRequests(StatsActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                String strJson = (String) output;
                // An empty response is ignored: no dialog appears and the loading animation keeps
                // playing.
                if (!strJson.equals("")) {
                    try {
                        JSONObject json = new JSONObject(strJson);
                        if (json.getString("result").equals("success")) {
                            //save user token
                            OurPreferences preferences = new OurPreferences(StatsActivity.this);
                            preferences.setRegisterToken(json.getString("userToken"));
                            AddScoreAndShowCompare();
                        } else {
                            new Internet(StatsActivity.this).showConnectionProblemDialog();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON gets the same dialog as a non-success result.
                        new Internet(StatsActivity.this).showConnectionProblemDialog();
                    }
                }
            }
        }, url, false);
        premiumAppUserRequests.execute();
    }

    /**
     * Posts this test's score and, in the same response, receives the total number of takers and
     * the user's rank.
     */
    private void AddScoreAndShowCompare(){
        Config c = new Config();
        byte[] data;
        try {
            // Both tokens are encoded as UTF-8 bytes, then as Base64 without line wrapping, then
            // percent-encoded by Uri.encode. Standard Base64 can contain '/', '+' and '=', which
            // would otherwise split or change the path segment.
            data = test.getToken().getBytes("UTF-8");
            String testToken = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
            data = new OurPreferences(StatsActivity.this).getRegisterToken().getBytes("UTF-8");
            String userToken = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
            // The score is the last path segment as a plain integer, e.g.
            // ".../add-user-score/<user>/<test>/85".
            String url = c.getUrl() + "/api/public/add-user-score/" + userToken + "/" + testToken + "/" + String.valueOf(stats.get("score"));
            url = url.replace("\n","");
            url = url.replace("\r","");
            PremiumAppUserRequests premiumAppUserAddScoreAndShowCompare = new PremiumAppUserRequests(StatsActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String strJson = (String) output;
                    if (!strJson.equals("")) {
                        try {
                            JSONObject json = new JSONObject(strJson);
                            // On success the quiz is marked synced before the rank is drawn, so a
                            // later compare takes the showCompare path and skips posting the score
                            // again.
                            if (json.getString("result").equals("success")) {
                                updateQuizAndSetSynced();
                                showCompareStats(json.getInt("allTriesCount"),json.getInt("rank"));
                            } else {
                                new Internet(StatsActivity.this).showConnectionProblemDialog();
                            }
                            // The loading animation is reset after both success and a non-success
                            // result, but not when the response is empty or fails to parse.
                            hideCompareLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, url, false);
            premiumAppUserAddScoreAndShowCompare.execute();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag on the in-memory quiz first so this screen sees it at once, then saves the
     * quiz in the background. The completion callback does nothing.
     */
    private void updateQuizAndSetSynced(){
        quiz.setSynced(true);
        UpdateQuiz updateQuiz = new UpdateQuiz(StatsActivity.this, quiz, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
            }
        }, false);
        updateQuiz.execute();
    }

    /**
     * Uses the same token encoding as AddScoreAndShowCompare but only asks for the rank, without
     * storing the score again.
     */
    private void showCompare(){
        Config c = new Config();
        byte[] data;
        try {
            data = test.getToken().getBytes("UTF-8");
            String testToken = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
            data = new OurPreferences(StatsActivity.this).getRegisterToken().getBytes("UTF-8");
            String userToken = Uri.encode(Base64.encodeToString(data, Base64.NO_WRAP));
            String url = c.getUrl() + "/api/public/compare-user-score/" + userToken + "/" + testToken + "/" + String.valueOf(stats.get("score"));
            url = url.replace("\n","");
            url = url.replace("\r","");
            PremiumAppUserRequests premiumAppUserShowCompare = new PremiumAppUserRequests(StatsActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String strJson = (String) output;
                    if (!strJson.equals("")) {
                        try {
                            JSONObject json = new JSONObject(strJson);
                            if (json.getString("result").equals("success")) {
                                showCompareStats(json.getInt("allTriesCount"),json.getInt("rank"));
                            } else {
                                new Internet(StatsActivity.this).showConnectionProblemDialog();
                            }
                            hideCompareLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, url, false);
            premiumAppUserShowCompare.execute();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the percentage of takers ranked below the user, truncated toward zero. Rank 1 gives
     * 100 and a rank equal to the count gives 0; otherwise the result is (count - rank) / count *
     * 100. For example, 40 takers and rank 10 give 30 / 40 = 0.75, shown as 75%. A single taker at
     * rank 1 gets 100 because the rank-1 check comes first.
     */
    private void showCompareStats(int allTriesCount,int userRank){
        int userBetterPercentage = 0;
        if(userRank == 1){
            userBetterPercentage = 100;
        }
        else if(allTriesCount == userRank || userRank==1){
            userBetterPercentage = 0;
        }else{
            userBetterPercentage = (int) (((float) (allTriesCount-userRank)/allTriesCount) * 100);
        }
        // Hiding the compare button prevents a second tap from adding another rank text to
        // compareLl.
        compareMyScoreBtn.setVisibility(View.GONE);
        // Html.fromHtml turns the bold and font tags into styled spans, and the br tags give a
        // blank line between the two sentences.
        final Spanned text = Html.fromHtml("Your ranking is <font color=\"blue\" size =\"30\"><B>"+userRank+"</B></font> from <font><B>"+allTriesCount+"</B></font> test takers.<br /><br />"
                +"You are better than <font color=\"blue\" size =\"30\"><B>"+userBetterPercentage+"%</B></font> of test takers.");
        // The rank text view is built in code and appended to the compare block; its padding
        // values are in pixels.
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15.0f);
        textView.setPadding(5, 40, 5, 40);
        textView.setText(text);
        compareLl.addView(textView);
    }

    /**
     * Binds the premium sales views and wires the buy button for every user. Only non-premium
     * users see the sales block, with one of three texts picked in the order test, then part, then
     * test builder.
     */
    private void adsSellPremium(){
        buyPremiumAds = findViewById(R.id.buyPremiumAds);
        buyPremiumAnimationContainer = findViewById(R.id.buyPremiumAnimationContainer);
        buyPremiumTextContainer = findViewById(R.id.buyPremiumTextContainer);
        buyPremiumTestTextContainer = findViewById(R.id.buyPremiumTestTextContainer);
        buyPremiumTestBuilderTextContainer = findViewById(R.id.buyPremiumTestBuilderTextContainer);
        buyPremiumPartTextContainer = findViewById(R.id.buyPremiumPartTextContainer);
        buyPremiumTestTitleTv = findViewById(R.id.buyPremiumTestTitleTv);
        buyPremiumTestBuilderTitleTv = findViewById(R.id.buyPremiumTestBuilderTitleTv);
        buyPremiumPartTitleTv = findViewById(R.id.buyPremiumPartTitleTv);
        buyPremiumBtn = findViewById(R.id.buyPremiumBtn);
        buyPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchases.purchasePremiumProcess();
            }
        });

        if (!premium) {
            // Wobbles the buy button for 1.5 seconds per run, repeated 10 times.
            YoYo.with(Techniques.Wobble)
                    .duration(1500)
                    .repeat(10)
                    .playOn(buyPremiumBtn);

            LottieAnimationView animationView = new LottieAnimationView(StatsActivity.this);
            animationView.setAnimation("gift_animation.json");
            animationView.playAnimation();
            buyPremiumAnimationContainer.addView(animationView);
            buyPremiumAds.setVisibility(View.VISIBLE);
            if (test != null) {
                buyPremiumTestTextContainer.setVisibility(View.VISIBLE);
            } else if (part != null) {
                buyPremiumPartTextContainer.setVisibility(View.VISIBLE);
                updatePartPremiumQuestionsCount();
            } else {
                buyPremiumTestBuilderTextContainer.setVisibility(View.VISIBLE);
                // The title quotes Config's premiumQuestionCount field; a value of 50 would read
                // "Get +50 more questions in your selection for next building".
                buyPremiumTestBuilderTitleTv.setText("Get +" + new Config().premiumQuestionCount + " more questions in your selection for next building");
            }
        }
    }

    /**
     * Asks GetQuestions for the number of premium questions in this part, keyed by the part token,
     * and writes it into the part sales title. It is only reached when part is non-null. The
     * callback casts the result to int, so a null result would throw when unboxed.
     */
    private void updatePartPremiumQuestionsCount(){
        JSONObject data = new JSONObject();
        try{
            data.put("getPartPremiumCount",part.getToken());
        } catch (JSONException e) {
        }
        GetQuestions premiumQuestionCount = new GetQuestions(StatsActivity.this,new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                int count = (int) output;
                buyPremiumPartTitleTv.setText("Get "+count+" more questions about "+part.getName());
            }
        },data,false);
        premiumQuestionCount.execute();
    }


    /**
     * Hands all drawer item handling to NavigationDrawerHelper and returns true so the tapped item
     * is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        NavigationDrawerHelper helper = new NavigationDrawerHelper();
        helper.onNavigationItemSelected(StatsActivity.this,this,item);
        return true;
    }


    /**
     * Makes the points layout visible, maps countPoints from stats to a points value through a
     * fixed table and writes it as "<value>/800".
     */
    private void showTestPoints(LinearLayout pointLayout,TextView currentPoint, TextView allPoints,TextView pointAbility) {

        pointLayout.setVisibility(View.VISIBLE);
        Log.d("currentPoint","aa"+String.valueOf(calculateStats().get("countPoints")));
        int countPoints = calculateStats().get("countPoints");
        // The starting 670 is always replaced, since every path through the switch assigns a
        // value.
        int currentPointCalculated = 670;
        // Table lookup: countPoints 10 gives 330 and 58 gives 800. Any count outside 0 to 58,
        // including negatives, falls to the default and gives 160. Neighbouring counts can share a
        // value; 23 and 24 both give 480.
        switch (countPoints){
            case 0:
                currentPointCalculated = 200;
                break;
            case 1:
                currentPointCalculated = 200;
                break;
            case 2:
                currentPointCalculated = 210;
                break;
            case 3:
                currentPointCalculated = 230;
                break;
            case 4:
                currentPointCalculated = 240;
                break;
            case 5:
                currentPointCalculated = 260;
                break;
            case 6:
                currentPointCalculated = 280;
                break;
            case 7:
                currentPointCalculated = 290;
                break;
            case 8:
                currentPointCalculated = 310;
                break;
            case 9:
                currentPointCalculated = 320;
                break;
            case 10:
                currentPointCalculated = 330;
                break;
            case 11:
                currentPointCalculated = 340;
                break;
            case 12:
                currentPointCalculated = 360;
                break;
            case 13:
                currentPointCalculated = 370;
                break;
            case 14:
                currentPointCalculated = 380;
                break;
            case 15:
                currentPointCalculated = 390;
                break;
            case 16:
                currentPointCalculated = 410;
                break;
            case 17:
                currentPointCalculated = 420;
                break;
            case 18:
                currentPointCalculated = 430;
                break;
            case 19:
                currentPointCalculated = 440;
                break;
            case 20:
                currentPointCalculated = 450;
                break;
            case 21:
                currentPointCalculated = 460;
                break;
            case 22:
                currentPointCalculated = 470;
                break;
            case 23:
                currentPointCalculated = 480;
                break;
            case 24:
                currentPointCalculated = 480;
                break;
            case 25:
                currentPointCalculated = 490;
                break;
            case 26:
                currentPointCalculated = 500;
                break;
            case 27:
                currentPointCalculated = 510;
                break;
            case 28:
                currentPointCalculated = 520;
                break;
            case 29:
                currentPointCalculated = 520;
                break;
            case 30:
                currentPointCalculated = 530;
                break;
            case 31:
                currentPointCalculated = 540;
                break;
            case 32:
                currentPointCalculated = 550;
                break;
            case 33:
                currentPointCalculated = 560;
                break;
            case 34:
                currentPointCalculated = 560;
                break;
            case 35:
                currentPointCalculated = 570;
                break;
            case 36:
                currentPointCalculated = 580;
                break;
            case 37:
                currentPointCalculated = 590;
                break;
            case 38:
                currentPointCalculated = 600;
                break;
            case 39:
                currentPointCalculated = 600;
                break;
            case 40:
                currentPointCalculated = 610;
                break;
            case 41:
                currentPointCalculated = 620;
                break;
            case 42:
                currentPointCalculated = 630;
                break;
            case 43:
                currentPointCalculated = 640;
                break;
            case 44:
                currentPointCalculated = 650;
                break;
            case 45:
                currentPointCalculated = 660;
                break;
            case 46:
                currentPointCalculated = 670;
                break;
            case 47:
                currentPointCalculated = 670;
                break;
            case 48:
                currentPointCalculated = 680;
                break;
            case 49:
                currentPointCalculated = 690;
                break;
            case 50:
                currentPointCalculated = 700;
                break;
            case 51:
                currentPointCalculated = 710;
                break;
            case 52:
                currentPointCalculated = 730;
                break;
            case 53:
                currentPointCalculated = 740;
                break;
            case 54:
                currentPointCalculated = 750;
                break;
            case 55:
                currentPointCalculated = 760;
                break;
            case 56:
                currentPointCalculated = 780;
                break;
            case 57:
                currentPointCalculated = 790;
                break;
            case 58:
                currentPointCalculated = 800;
                break;
            default:
                currentPointCalculated = 160;
                break;
        }
        // Every branch clears the text, so only the colour differs. A count of 0 or less gets one
        // colour, 1 to 174 a second, and 175 or more a third; the 165 and 175 branches set the
        // same colour.
        if(countPoints<=0){
            pointAbility.setText("");
            pointAbility.setTextColor(Color.parseColor("#de0707"));
        }else if(countPoints<165){
            pointAbility.setText("");
            pointAbility.setTextColor(Color.parseColor("#24ae00"));
        }else if(countPoints<175){
            pointAbility.setText("");
            pointAbility.setTextColor(Color.parseColor("#24ae00"));
        }else{
            pointAbility.setText("");
            pointAbility.setTextColor(Color.parseColor("#6fece4"));
        }
        currentPoint.setText(""+currentPointCalculated);
        allPoints.setText("/800");
    }

    /**
     * Called only when test is set. It assigns compareLl, compareMyScoreBtn and trophyAnimation,
     * which the compare methods use later, so it must run before any compare tap. The button
     * starts the compare chain for premium users and the purchase flow for everyone else.
     */
    private void showTestCompareContainer() {

        compareLl = findViewById(R.id.compareLl);
        compareLl.setVisibility(View.VISIBLE);

        compareAnimationContainer = findViewById(R.id.compareAnimationContainer);
        compareMyScoreBtn = findViewById(R.id.compareMyScoreBtn);
        compareMyScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(premium==true)
                    checkPrivilegesAndShowCompare();
                else
                    purchases.purchasePremiumProcess();
            }
        });

        // The trophy is created in code, added to its container, and later swapped by
        // showCompareLoading and hideCompareLoading.
        trophyAnimation = new LottieAnimationView(StatsActivity.this);
        trophyAnimation.setAnimation("trophy_animation.json");
        trophyAnimation.playAnimation();
        compareAnimationContainer.addView(trophyAnimation);
    }

    /**
     * Returns the stats map itself, so changes made through the result show up in stats.
     */
    private HashMap<String, Integer> calculateStats() {
        return stats;
    }

    // when the part was fully solved, point the button to the next part of the
    // chapter that has not been taken yet
    private void getNextUndonePartAndUpdateNextPartBtn(Part part, Button btn) {
        // The query carries the current part's id and its chapter token. Only the first part
        // returned is used, both for the button label and for its click target.
        JSONObject data = new JSONObject();
        try {
            data.put("nextPart", part.getId());
            data.put("chapterToCheck", part.getChapter_token());
        } catch (JSONException e) {
        }
        GetParts getNextPart = new GetParts(StatsActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Part> fetchedParts = (ArrayList<Part>)output;
                // The click listeners read fetchedParts and btn from the enclosing callbacks,
                // which works because neither is reassigned.
                if(fetchedParts.size()>0){
                    btn.setText("Next Topic: "+fetchedParts.get(0).getName());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent test = new Intent(StatsActivity.this, QuizActivity.class);
                            test.putExtra("partToken",fetchedParts.get(0).getToken());
                            startActivity(test);
                        }
                    });
                }else{
                    // An empty JSON object is sent, so GetPractices gets no filter from this
                    // class. The first practice found links to PracticeActivity; with none, the
                    // button is hidden.
                    JSONObject data = new JSONObject();
                    //if there is no next topic check next practice available topics
                    GetPractices getPractices = new GetPractices(StatsActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            ArrayList<Practice> fetchedPractices = (ArrayList<Practice>)output;
                            if (fetchedPractices.size()>0) {
                                btn.setText(R.string.show_chapters_list);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent practiceActivity = new Intent(StatsActivity.this, PracticeActivity.class);
                                        practiceActivity.putExtra("token",fetchedPractices.get(0).getToken());
                                        startActivity(practiceActivity);
                                    }
                                });
                            } else {
                                btn.setVisibility(View.GONE);
                            }
                        }
                    }, data,false);
                    getPractices.execute();


                }
            }
        }, data,false);
        getNextPart.execute();
    }

    /**
     * Fetches the quiz by id and uses its origin to pass the origin token to updatePageInfo as a
     * part token or a test token. Any other origin takes the test builder path. If no quiz is
     * found nothing further happens and the result views stay empty.
     */
    public void loadQuizModel() {
        JSONObject data = new JSONObject();
        try {
            data.put("id", quizId);
        } catch (JSONException e) {
        }
        GetQuizzes quizzes = new GetQuizzes(StatsActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Quiz> quizzes = (ArrayList<Quiz>)output;
                if (quizzes.size() > 0) {
                    quiz = quizzes.get(0);
                    if (quiz.getOrigin().equals("test"))
                        updatePageInfo(null,0,quiz.getOrigin_token(),0);
                    else if(quiz.getOrigin().equals("part"))
                        updatePageInfo(quiz.getOrigin_token(),0,null,0);
                    else
                        updatePageInfo(null,0,null,0);
                }
            }
        }, data, false);
        quizzes.execute();
    }

    /**
     * Chooses one of three loads. The part branch runs if the Intent or the arguments name a part,
     * then the test branch, and otherwise the test builder path runs with no fetch. Ids of 0 count
     * as absent, and loadQuizModel always passes 0 for both ids, so only tokens come from it.
     */
    public void updatePageInfo(@Nullable final String partToken, final int partId, @Nullable final String testToken, final int testId) {
        if (getIntent().hasExtra("partToken") || getIntent().hasExtra("partId") || partToken != null || partId > 0) {
            JSONObject data = new JSONObject();
            try {
                // For parts the Intent extras win over the arguments. The order is partId extra,
                // partToken extra, partId argument, then partToken argument, and only the first
                // one found is sent.
                if (getIntent().hasExtra("partId")) {
                    data.put("id", getIntent().getIntExtra("partId", 0));
                } else if (getIntent().hasExtra("partToken")) {
                    data.put("token", getIntent().getStringExtra("partToken"));
                } else if (partId > 0){
                    data.put("id", partId);
                } else if (partToken != null){
                    data.put("token", partToken);
                }
            } catch (JSONException e) {
            }
            GetParts parts = new GetParts(StatsActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    ArrayList<Part> parts = (ArrayList<Part>) output;
                    // Only the first result is used; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    updatePartInfo(parts.get(0));
                }
            }, data,false);
            parts.execute();
        } else if (getIntent().hasExtra("testToken") || getIntent().hasExtra("testId") || testToken != null || testId > 0 ) {
            JSONObject data = new JSONObject();
            try {
                // For tests the argument values are put after the Intent extras, so an argument
                // replaces an extra under the same key. An id and a token can both be sent: a
                // testId extra plus a testToken argument yields both "id" and "token".
                if (getIntent().hasExtra("testId")) {
                    data.put("id", getIntent().getIntExtra("testId", 0));
                } else if (getIntent().hasExtra("testToken")) {
                    data.put("token", getIntent().getStringExtra("testToken"));
                }
                if (testId > 0){
                    data.put("id", testId);
                } else if (testToken != null){
                    data.put("token", testToken);
                }
            } catch (JSONException e) {
            }
            GetTests tests = new GetTests(StatsActivity.this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    ArrayList<Test> tests = (ArrayList<Test>) output;
                    updateTestInfo(tests.get(0));
                }
            }, data,false);
            tests.execute();
        } else {
            updateTestBuilderInfo();
        }
    }

    /**
     * Each of the three updaters sets its model field, if any, before calling initiateViews, which
     * reads it.
     */
    public void updateTestInfo(Test modelTest) {
        test = modelTest;
        initiateViews();
    }

    /**
     * Leaves test and part null, which initiateViews and adsSellPremium treat as a test builder
     * quiz.
     */
    public void updateTestBuilderInfo() {
        initiateViews();
    }

    public void updatePartInfo(Part modelPart) {
        part = modelPart;
        initiateViews();
    }


    /**
     * Maps a score to a title by whole fifths via score / 20: 59 gives 2 and the
     * "you_can_do_better" string, 100 gives 5, and 0 to 39 keep the default title.
     */
    private String getScoreTitle(int score) {
        // default for fewer than two stars
        int stars = score / 20;
        String starTitle = getString(R.string.not_good);
        if (stars == 2) {
            starTitle = getString(R.string.you_can_do_better);
        } else if (stars == 3) {
            starTitle = getString(R.string.not_that_bad);
        } else if (stars == 4) {
            starTitle = getString(R.string.good_but_not_enough);
        } else if (stars == 5) {
            starTitle = getString(R.string.wow_greate);
        }
        return starTitle;
    }

    /**
     * Uses the same fifths as getScoreTitle but returns a star drawable; scores below 40 get the
     * one-star icon.
     */
    private int getScoreImage(int score) {
        // default for fewer than two stars
        int stars = score / 20;
        int starImage = R.drawable.icon_one_start_yellow;
        if (stars == 2) {
            starImage = R.drawable.icon_two_start_yellow;
        } else if (stars == 3) {
            starImage = R.drawable.icon_three_start_yellow;
        } else if (stars == 4) {
            starImage = R.drawable.icon_four_start_yellow;
        } else if (stars == 5) {
            starImage = R.drawable.icon_five_start_yellow;
        }
        return starImage;
    }

    /**
     * Shows one star per full 20 points, with at least one: 85 gives 4 stars, 100 gives 5, and any
     * score from 0 to 39 shows one.
     */
    private void showScoreAsAnimatedStar(int score) {

        int maxStars = score / 20;
        if (maxStars < 1) maxStars = 1;
        ArrayList<LottieAnimationView> lottieAnimationViews = new ArrayList<>();
        for (int i = 1; i <= maxStars; i++) {
            LottieAnimationView animationView = new LottieAnimationView(StatsActivity.this);
            animationView.setAnimation("star_animation.json");
            // Sizes come from dimension resources and are cut to whole pixels by the int cast.
            int width = (int) getResources().getDimension(R.dimen.statStarWidth);
            int height = (int) getResources().getDimension(R.dimen.statStarHeight);
            animationView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            animatedStarsContainer.addView(animationView);
            lottieAnimationViews.add(animationView);
        }
        // Every star is posted with the same one-second delay, so they all start together once the
        // views are in place. Each Handler uses the Looper of the thread running this method.
        for (final LottieAnimationView animation : lottieAnimationViews) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.playAnimation();
                }
            }, 1000);
        }
    }

    /**
     * A back press first closes an open drawer. Otherwise a dialog offers to review the answers or
     * go to the dashboard, and the activity is not finished here.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            backDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.colorPrimaryDark)
                    .setTitle(R.string.do_you_want_to_review_your_answers)
                    .setMessage(R.string.if_you_want_to_review_say_yes)
                    .setPositiveButton(R.string.yes_show_my_answers, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the finished quiz by id, as the review link does.
                            Intent test = new Intent(StatsActivity.this, QuizActivity.class);
                            test.putExtra("quizId",quiz.getId());
                            startActivity(test);
                        }
                    })
                    .setNegativeButton(R.string.go_to_dashboard, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mainActivity = new Intent(StatsActivity.this, MainActivity.class);
                            startActivity(mainActivity);

                        }
                    });

            backDialog.show();
        }
    }

    /**
     * Saves premium status, then recreate rebuilds the activity so onCreate reads the new flag and
     * reloads the screen from the same Intent.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, R.string.this_is_a_premium_account_now, Toast.LENGTH_LONG).show();
        // Save in preferences
        OurPreferences preferences = new OurPreferences(StatsActivity.this);
        preferences.makeUserPremium();
        recreate();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Any billing error shows the same toast; errorCode and error are not used.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * The billing processor sees each result first, and only results it does not handle go to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // The back dialog is dismissed whenever the activity leaves the foreground, so it is not
        // left attached to a paused window.
        if (backDialog != null) backDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (backDialog != null) backDialog.dismiss();
        // The billing processor is released here. bp is null only if onCreate did not reach the
        // point where it is created.
        if (bp != null) bp.release();
        super.onDestroy();
    }
}
