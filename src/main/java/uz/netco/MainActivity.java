/*
 * Hosts a content frame whose fragment the drawer switches, and acts as the drawer's item
 * listener. On creation it removes any file left by an app update, then puts the start screen in
 * the frame. Each drawer tap opens the profile screen, starts an update, or swaps in the fragment
 * that DrawerNavigationKt picks for the item id.
 */
package uz.netco;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import uz.netco.fragments.StartScreenFragment;
import uz.netco.utils.DrawerNavigationKt;
import uz.netco.utils.UpdateAppKt;

/**
 * The main screen: the start screen in content_frame and the drawer with the app's sections.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UpdateAppKt.removeFileAfterUpdate(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // frame's fragment itself, and replacing it here would throw that restored state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new StartScreenFragment()).commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (id == R.id.nav_update) {
            UpdateAppKt.tryUpdateApp(this);
        } else {
            Fragment fragment = DrawerNavigationKt.getAppropriateFragment(this, id);
            if (fragment != null) {
                // Added to the back stack so Back returns to the previous fragment. The start
                // screen itself is never put on the stack. A null fragment leaves the frame
                // unchanged.
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame, fragment).commit();
            }
        }
        // The drawer closes for every item, even one that changed nothing. Returning true marks
        // the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
