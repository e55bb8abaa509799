/*
 * Base screen for the list activities. onCreate inflates activity_main, wires the toolbar, the
 * drawer toggle, the navigation view and a button that opens or closes the drawer, then keeps the
 * list container in listLl. Subclasses call super.onCreate first and then fill the list with
 * addRow, usually from a background task's callback. Drawer menu choices are passed to
 * NavigationDrawerHelper.
 */
package pellerix.sat;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import pellerix.sat.helpers.NavigationDrawerHelper;

/**
 * A screen with the toolbar and drawer of the other screens, showing a list of rows.
 */
public abstract class DrawerListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * This is null until onCreate has run, so addRow must not be called before super.onCreate.
     */
    protected LinearLayout listLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // This moves the navigation view to the top of its parent's drawing order, so it draws and
        // takes touches above the drawer layout's other children.
        navigationView.bringToFront();

        Button navigationDrawerBtn = findViewById(R.id.navigationDrawerBtn);
        navigationDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // START is the leading edge, which on a right-to-left layout is the right side.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        navigationDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_menu), null, null);

        listLl = findViewById(R.id.listLl);
    }

    /**
     * The four-argument constructor applies R.style.ListRow as the default style. The row is
     * appended at the end of listLl and returned, so callers can read its position later, as
     * ChapterActivity does to scroll.
     */
    protected TextView addRow(String text, View.OnClickListener onClick) {
        TextView row = new TextView(this, null, 0, R.style.ListRow);
        row.setText(text);
        row.setOnClickListener(onClick);
        listLl.addView(row);
        return row;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        new NavigationDrawerHelper().onNavigationItemSelected(this, this, item);
        // Returning true marks the item as handled, so the drawer shows it as selected.
        return true;
    }
}
