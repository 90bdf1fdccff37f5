/*
 * Drives the TV channel list, the profile screen and the self-update under Robolectric, and checks
 * the intents, texts and files they produce. Tests start from AppHost.mainScreen and use the
 * helpers: channels opens the list and waits for rows, and profile builds ProfileActivity from the
 * intent the drawer starts. The update tests call serveUpdate and installedAppSignedBy before
 * tapping the update item. These share JVM state: a system property names the file the local
 * server hands out, and keystores stay under target/test-keys.
 */
package uz.netco;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.apk.ApkSignatureSchemeV2Verifier;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import uz.netco.fragments.ChannelsFragment;
import uz.netco.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TvProfileUpdateTest {

    @Test
    public void channelsListAndATapPlaysTheStreamInMxPlayer() throws Exception {
        MainActivity main = AppHost.mainScreen();
        AppHost.installMxPlayer(main, "com.mxtech.videoplayer.pro");

        ListView channels = channels(main);
        // getView with no convertView inflates row 1 straight from the adapter, so its name can be
        // read without relying on which rows the ListView has built.
        assertEquals(3, channels.getAdapter().getCount());
        View row = channels.getAdapter().getView(1, null, channels);
        assertEquals("Спорт 24", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Tapping row 1 must start playback of that channel, with its stream URI, the player
        // package installed above and the channel name as the title extra.
        channels.performItemClick(null, 1, 1);

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("http://stream.tv-portal.example/live/2.m3u8"), play.getData());
        assertEquals("com.mxtech.videoplayer.pro", play.getPackage());
        assertEquals("Спорт 24", play.getStringExtra("title"));
    }

    @Test
    public void backToTheChannelsListsThemOnce() throws Exception {
        MainActivity main = AppHost.mainScreen();
        channels(main);
        // Leaving for the albums section and pressing back must bring the channels fragment back;
        // idling applies that back-stack change before the fragment is looked up.
        AppHost.drawer(main, R.id.nav_albums);
        main.onBackPressed();
        idleMainLooper();
        ListView shown = ((ChannelsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
        // Waiting for the count to leave 3 gives a repeated load time to change the list before
        // the check that it still holds 3 channels.
        AppHost.await(() -> shown.getAdapter().getCount() != 3);
        assertEquals(3, shown.getAdapter().getCount());
    }

    @Test
    public void withoutMxPlayerAChannelTapOpensTheStorePage() throws Exception {
        MainActivity main = AppHost.mainScreen();
        // No player package is installed in this test, so the tap must open the player's market
        // page and set no target package.
        channels(main).performItemClick(null, 0, 0);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"), store.getData());
        assertNull(store.getPackage());
    }

    @Test
    public void profileShowsTheAccountAndAFutureEndDateUnflagged() throws Exception {
        // This account's end date lies far ahead, so the field must keep its colour and carry no
        // error.
        TextView endDate = profile("ivanov", "secret1").findViewById(R.id.endDateText);
        assertEquals("2099-12-31", endDate.getText().toString());
        assertNull(endDate.getError());
        assertTrue(endDate.getCurrentTextColor() != Color.RED);
    }

    @Test
    public void aPastEndDateTurnsRedWithAnError() throws Exception {
        // This account's end date has passed, so besides the values in loginText and licNumText,
        // the end-date field must turn red and carry the error text.
        ProfileActivity profile = profile("petrov", "secret2");
        assertEquals("Петров Пётр", profile.<TextView>findViewById(R.id.loginText).getText().toString());
        assertEquals("100877", profile.<TextView>findViewById(R.id.licNumText).getText().toString());
        TextView endDate = profile.findViewById(R.id.endDateText);
        assertEquals(Color.RED, endDate.getCurrentTextColor());
        assertEquals("Период действия окончен", String.valueOf(endDate.getError()));
    }

    @Test
    public void updateSignedLikeTheAppIsKeptAndHandedToTheInstaller() throws Exception {
        MainActivity main = AppHost.mainScreen();
        // The download and the installed app both carry the netco certificate here, so the file
        // must be kept and handed to the package installer.
        File downloaded = serveUpdate(main, "netco");
        installedAppSignedBy(main, "netco");

        AppHost.drawer(main, R.id.nav_update);
        // The test waits until the update's dialog is dismissed before it checks the file and the
        // started intent.
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(downloaded.exists());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(downloaded), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Setting up a second MainActivity acts as the next launch, which must delete the
        // downloaded file.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse("the next start removes the installed update", downloaded.exists());
    }

    @Test
    public void updateSignedByAnotherKeyIsDeletedAndNotInstalled() throws Exception {
        MainActivity main = AppHost.mainScreen();
        // Here the served package is signed by a different key from the installed app, so the
        // update must be deleted and no installer started.
        File downloaded = serveUpdate(main, "stranger");
        installedAppSignedBy(main, "netco");

        AppHost.drawer(main, R.id.nav_update);
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(downloaded.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anUpdateThatCannotBeLoadedClosesTheProgressWithAToast() throws Exception {
        MainActivity main = AppHost.mainScreen();
        // With the property cleared, the local server answers the update request with 404, so the
        // download fails.
        System.clearProperty(StubServer.UPDATE_APK_PROPERTY);

        AppHost.drawer(main, R.id.nav_update);
        AppHost.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Невозможно обновить приложение", ShadowToast.getTextOfLatestToast());
    }

    private static ListView channels(MainActivity main) {
        // Idling the main looper after the tap commits the fragment transaction before
        // content_frame is read; the wait then covers rows that load after the fragment shows.
        main.findViewById(R.id.button_tv).performClick();
        idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = ((ChannelsFragment) shown).getListView();
        AppHost.await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Robolectric records started activities instead of launching them, so ProfileActivity is
     * built from the intent that the profile drawer item started.
     */
    private static ProfileActivity profile(String login, String pass) throws Exception {
        MainActivity main = AppHost.mainScreen(login, pass);
        AppHost.drawer(main, R.id.nav_profile);
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
    }

    /**
     * Serves a copy of the app's package signed with the alias's key, and returns where the app
     * downloads it. Robolectric cannot verify APK signatures, so the test gives its package
     * manager what a device's would read from that file: its package and its signer.
     */
    private static File serveUpdate(MainActivity main, String alias) throws Exception {
        // Copies the built resource package, which must already exist under target. It then
        // re-signs the copy with the v2 scheme only, which is the signature block that
        // ApkSignatureSchemeV2Verifier reads below.
        File apk = File.createTempFile("update-" + alias, ".apk");
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        run("apksigner", "sign", "--ks", keystore(alias).getPath(), "--ks-pass", "pass:testpass", "--ks-key-alias", alias,
                "--v1-signing-enabled", "false", "--v3-signing-enabled", "false", apk.getPath());
        System.setProperty(StubServer.UPDATE_APK_PROPERTY, apk.getPath());

        File downloaded = new File(main.getExternalFilesDir(null), "app-release.apk");
        // The info is read from the signed copy but registered under the download path, because
        // that is the path the app's lookup will use; the first certificate of the first signer
        // becomes its single signature.
        PackageInfo read = main.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        X509Certificate[][] signers = ApkSignatureSchemeV2Verifier.unsafeGetCertsWithoutVerification(apk.getPath());
        read.signatures = new Signature[]{new Signature(signers[0][0].getEncoded())};
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(downloaded.getPath(), read);
        return downloaded;
    }

    /**
     * Gives the app's own installed package info the alias's certificate, the one these tests set
     * against the signer of the served update.
     */
    private static void installedAppSignedBy(MainActivity main, String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore(alias))) {
            ks.load(in, "testpass".toCharArray());
        }
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
                new Signature[]{new Signature(ks.getCertificate(alias).getEncoded())};
    }

    /** A key made for the test, in a keystore under the build's target folder. */
    private static File keystore(String alias) throws Exception {
        // Made once per alias and reused across tests and runs while target/test-keys exists;
        // installedAppSignedBy and apksigner open it with the same store password.
        File ks = new File("target/test-keys/" + alias + ".p12");
        if (!ks.exists()) {
            ks.getParentFile().mkdirs();
            // keytool from the running JDK generates a 2048-bit RSA pair with a self-signed
            // certificate valid for two days.
            run(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", ks.getPath(),
                    "-storetype", "PKCS12", "-storepass", "testpass", "-alias", alias, "-dname", "CN=" + alias,
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "2");
        }
        return ks;
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so a tool that writes a
        // lot of output cannot block on a full pipe. All of that output goes into the exception on
        // a non-zero exit.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + out);
    }
}
