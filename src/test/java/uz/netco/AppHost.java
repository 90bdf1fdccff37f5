package uz.netco;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import uz.netco.stub.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The host's part in tests: the stand-in server and a sign-in through the launcher. */
public final class AppHost {
    private static StubServer server;

    private AppHost() {
    }

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
    }

    /** Types the login and password into LoginActivity and taps the button. */
    public static LoginActivity signIn(String login, String pass) throws IOException {
        startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(pass);
        activity.findViewById(R.id.sign_in).performClick();
        return activity;
    }

    /** Signs in with a good account and opens the main screen that the launcher started. */
    public static MainActivity mainScreen() throws IOException {
        return mainScreen("ivanov", "secret1");
    }

    public static MainActivity mainScreen(String login, String pass) throws IOException {
        Intent next = shadowOf(signIn(login, pass)).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleMainLooper();
        return main;
    }

    /** Taps an item of the main screen's drawer. */
    public static void drawer(MainActivity main, int item) {
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
        idleMainLooper();
    }

    /** Makes the package manager list a launcher activity of that MX Player package. */
    public static void installMxPlayer(Context context, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ActivityScreen";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Runs the action while the network takes every call and answers none, and tells whether the
     * action returned without waiting for an answer. After five seconds the calls are reset.
     */
    public static boolean returnsWhileTheNetworkStalls(Runnable action) throws IOException {
        String port = System.getProperty("http.proxyPort");
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Timer reset = new Timer(true);
        reset.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    silent.close();
                } catch (IOException ignored) {
                }
            }
        }, 5000);
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try {
            action.run();
            return !silent.isClosed();
        } finally {
            System.setProperty("http.proxyPort", port);
            reset.cancel();
            silent.close();
        }
    }

    /** Lets Volley's responses arrive: idles the main looper until the condition holds, 5 s at most. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idleMainLooper();
    }
}
