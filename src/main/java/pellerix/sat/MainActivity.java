/*
 * Shows one of three dashboard contents, chosen by the fragment extra, in the list from
 * DrawerListActivity. Practices and tests are read by background tasks with an empty where, so
 * every row comes back. Each one becomes a row that opens PracticeActivity or QuizActivity with
 * its token. The builder inflates a form whose start button opens QuizActivity with a question
 * count, a time and an optional bookmarked flag.
 */
package pellerix.sat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import pellerix.sat.asyncs.GetPractices;
import pellerix.sat.asyncs.GetTests;
import pellerix.sat.helpers.Update;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Practice;
import pellerix.sat.models.Test;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The dashboard: the practices, or with the "fragment" extra "tests" the tests, or "builder" the
 * test builder. The app's start also checks for updates.
 */
public class MainActivity extends DrawerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a fresh creation, so a rotation or restore does not
        // repeat the update checks. An intent whose action is not ACTION_MAIN skips them too.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && savedInstanceState == null) {
            Update update = new Update(this);
            update.CheckForUpdate();
            update.checkForDatabaseUpdate();
        }

        // A missing extra becomes "", so equals can be called on it. That value, like any other
        // unknown one, falls through to the practices.
        String fragment = getIntent().hasExtra("fragment") ? getIntent().getStringExtra("fragment") : "";
        if (fragment.equals("tests")) {
            setTitle(R.string.tests);
            showTests();
        } else if (fragment.equals("builder")) {
            setTitle(R.string.test_builder);
            showTestBuilder();
        } else {
            showPractices();
        }
    }

    private void showPractices() {
        new GetPractices(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                for (final Practice practice : (ArrayList<Practice>) output) {
                    // For example, a practice named Math with 3 of 10 completed reads "Math
                    // 3/10", with two spaces before the counts.
                    addRow(practice.getName() + "  " + practice.getChild_completed() + "/" + practice.getChild_count(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent practiceActivity = new Intent(MainActivity.this, PracticeActivity.class);
                            practiceActivity.putExtra("token", practice.getToken());
                            startActivity(practiceActivity);
                        }
                    });
                }
            }
        }, new JSONObject(), true).execute();
    }

    private void showTests() {
        new GetTests(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                for (final Test test : (ArrayList<Test>) output) {
                    addRow(test.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent quiz = new Intent(MainActivity.this, QuizActivity.class);
                            quiz.putExtra("testToken", test.getToken());
                            startActivity(quiz);
                        }
                    });
                }
            }
        }, new JSONObject(), true).execute();
    }

    private void showTestBuilder() {
        // With attachToRoot true, the form is added into listLl and inflate returns listLl itself.
        // The lookups below therefore search the list container, which holds only the form on this
        // screen.
        View builder = getLayoutInflater().inflate(R.layout.test_builder, listLl, true);
        final EditText questionCount = builder.findViewById(R.id.builderQuestionCount);
        final EditText time = builder.findViewById(R.id.builderTime);
        final CheckBox bookmarked = builder.findViewById(R.id.builderBookmarked);
        builder.findViewById(R.id.builderStartBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent quiz = new Intent(MainActivity.this, QuizActivity.class);
                quiz.putExtra("testBuilderId", 0);
                // The fields are read when the button is tapped, so the values typed last are the
                // ones sent.
                quiz.putExtra("questionCount", parse(questionCount));
                quiz.putExtra("time", parse(time));
                // The extra is put only when the box is checked, so an unchecked box leaves it
                // absent rather than false.
                if (bookmarked.isChecked()) {
                    quiz.putExtra("bookmarked", true);
                }
                startActivity(quiz);
            }
        });
    }

    /**
     * Returns the field's text as a float: "12.5" gives 12.5, while empty or non-numeric text such
     * as "" or "ten" throws inside parseFloat and gives 0.
     */
    private static float parse(EditText field) {
        try {
            return Float.parseFloat(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
