/*
 * Robolectric tests of signing in through LoginActivity against the server AppHost starts, and of
 * the first drawer switch on the main screen.
 */
package uz.netco;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.netco.fragments.StartScreenFragment;
import uz.netco.fragments.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void goodAccountOpensTheMainScreen() throws Exception {
        LoginActivity login = AppHost.signIn("ivanov", "secret1");

        // An accepted account starts MainActivity and finishes the login screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = AppHost.signIn("ivanov", "wrong");

        // A rejected password shows the server's message as a toast, starts nothing and keeps the
        // login screen open.
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void drawerItemPutsItsListIntoTheContentFrame() throws Exception {
        MainActivity main = AppHost.mainScreen();
        // Before any drawer tap, the frame holds the start screen that MainActivity adds on a
        // fresh start.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StartScreenFragment);

        AppHost.drawer(main, R.id.nav_films);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof VideoFragment);
        // The films item puts a VideoFragment in the frame with the movies category URL as its
        // argument. The chosen category is also saved in the activity's preferences.
        assertEquals("http://mw.tv-portal.example/client/api/vclubapi/get_movies?category=movies",
                shown.getArguments().getString("url"));
        assertEquals("movies", main.getPreferences(Context.MODE_PRIVATE).getString("menu_video_url", null));
    }
}
