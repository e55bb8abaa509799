/*
 * Builds the chapter's part list. onCreate lets DrawerListActivity set up the screen, then runs
 * GetParts with a where object keyed by chapterToken. It adds one row per returned part, in the
 * order the task gives them. After layout, it scrolls to the row whose token matches the scrollTo
 * extra.
 */
package pellerix.sat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import pellerix.sat.asyncs.GetParts;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Part;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parts of the chapter whose "token" is given, scrolled to the part that "scrollTo" names; a
 * tap starts the part's quiz.
 */
public class ChapterActivity extends DrawerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because addRow writes into listLl, which the superclass onCreate
        // looks up.
        super.onCreate(savedInstanceState);
        JSONObject where = new JSONObject();
        try {
            where.put("chapterToken", getIntent().getStringExtra("token"));
        } catch (JSONException e) {
        }
        // The true argument shows the waiting loader while the parts are read. processFinish runs
        // on the main thread, so it can add views.
        new GetParts(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                for (final Part part : (ArrayList<Part>) output) {
                    // For example, a part named Algebra with completed 2 reads "✓ Algebra", and
                    // with completed 0 it reads "Algebra".
                    final TextView row = addRow((part.getCompleted() > 0 ? "\u2713 " : "") + part.getName(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent quiz = new Intent(ChapterActivity.this, QuizActivity.class);
                            quiz.putExtra("partToken", part.getToken());
                            startActivity(quiz);
                        }
                    });
                    // Every part is compared with the extra. When scrollTo is absent the extra is
                    // null, equals returns false, and nothing scrolls.
                    if (part.getToken().equals(getIntent().getStringExtra("scrollTo"))) {
                        final ScrollView scrollView = findViewById(R.id.listSv);
                        // Posted so that getTop is read once the new row has been measured and
                        // placed. Read at once, it would still be 0.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, row.getTop());
                            }
                        });
                    }
                }
            }
        }, where, true).execute();
    }
}
