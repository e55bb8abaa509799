/*
 * Lists a practice's chapters. After the base screen is set up, GetChapters runs with a where
 * holding practiceToken, taken from the token extra, and the loader is shown while it runs. Each
 * chapter becomes a row with its completed and total counts, and a tap opens ChapterActivity with
 * that chapter's token.
 */
package pellerix.sat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pellerix.sat.asyncs.GetChapters;
import pellerix.sat.interfaces.AsyncResponse;
import pellerix.sat.models.Chapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chapters of the practice whose "token" is given; a tap opens the chapter.
 */
public class PracticeActivity extends DrawerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs first so that listLl exists before the callback adds rows.
        super.onCreate(savedInstanceState);
        JSONObject where = new JSONObject();
        try {
            where.put("practiceToken", getIntent().getStringExtra("token"));
        } catch (JSONException e) {
        }
        new GetChapters(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                for (final Chapter chapter : (ArrayList<Chapter>) output) {
                    // For example, a chapter named Geometry with 1 of 4 done reads "Geometry
                    // 1/4".
                    addRow(chapter.getName() + "  " + chapter.getChild_completed() + "/" + chapter.getChild_count(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent chapterActivity = new Intent(PracticeActivity.this, ChapterActivity.class);
                            chapterActivity.putExtra("token", chapter.getToken());
                            startActivity(chapterActivity);
                        }
                    });
                }
            }
        }, where, true).execute();
    }
}
