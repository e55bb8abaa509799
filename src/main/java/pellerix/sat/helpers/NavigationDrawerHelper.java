/*
 * Routes a drawer selection to the dashboard, passing the chosen page as the "fragment" extra,
 * then closes the drawer of the calling screen.
 */
package pellerix.sat.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import pellerix.sat.MainActivity;
import pellerix.sat.R;

/**
 * Handles the drawer's items on every screen: each opens the dashboard with its page, then the
 * drawer closes.
 */
public class NavigationDrawerHelper {

    /**
     * Any item other than tests and builder still starts MainActivity, just without a fragment
     * extra.
     */
    public void onNavigationItemSelected(Activity activity, Context context, MenuItem item) {
        Intent main = new Intent(context, MainActivity.class);
        if (item.getItemId() == R.id.nav_tests) {
            main.putExtra("fragment", "tests");
        } else if (item.getItemId() == R.id.nav_builder) {
            main.putExtra("fragment", "builder");
        }
        context.startActivity(main);
        // Each calling screen's layout must contain drawer_layout; otherwise findViewById returns
        // null and closeDrawer throws.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
}
