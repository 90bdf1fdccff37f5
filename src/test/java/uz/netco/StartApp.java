package uz.netco;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uz.netco.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the stand-in server, the launcher activity, the login and
 * password typed from -Dlogin and -Dpass, a tap on the button, then the texts of the resulting
 * screen. Not part of the plain test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.login)).setText(System.getProperty("login", ""));
            ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("pass", ""));
            login.findViewById(R.id.sign_in).performClick();

            Intent next = shadowOf(login).getNextStartedActivity();
            Activity screen = login;
            if (next != null) {
                screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
