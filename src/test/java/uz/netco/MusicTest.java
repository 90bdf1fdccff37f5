/*
 * Robolectric tests that sign in through AppHost and then drive the music screens: the albums
 * pager and its searches, the artists list and an artist's screen, and AudioService with its
 * notification buttons. Each test starts from a fresh main screen set up in signIn. Network
 * answers arrive asynchronously, so the helpers poll with AppHost.await until the expected list is
 * filled. content() idles the main looper first, so pending fragment transactions are applied
 * before the frame is read.
 */
package uz.netco;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uz.netco.fragments.AlbumsFragment;
import uz.netco.fragments.ArtistFragment;
import uz.netco.fragments.ArtistItemFragment;
import uz.netco.pojo.AudioAlbum;
import uz.netco.service.AudioService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Searches append "&search=" or "&genre=" right after the trailing "?". A genre search is
     * therefore expected to be this prefix followed by "&genre=1".
     */
    private static final String ALBUMS = "http://mw.tv-portal.example/client/api/musicapi/get_albums?";
    private MainActivity main;
    private Application app;

    @Before
    public void signIn() throws Exception {
        main = AppHost.mainScreen();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void musicButtonShowsAlbumPagesAndATrackTapPlaysIt() {
        main.findViewById(R.id.button_music).performClick();
        ViewPager pager = content().getView().findViewById(R.id.pager);
        // The pager fills only after the albums response arrives, hence the wait before counting
        // its pages.
        AppHost.await(() -> pager.getAdapter().getCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Стр 1 (из 2)", pager.getAdapter().getPageTitle(0));

        ExpandableListView albums = albumsPage(3);
        assertEquals("Холодные волны", ((AudioAlbum) albums.getExpandableListAdapter().getGroup(0)).getName());
        // With group 0 collapsed and group 1 expanded, the flat positions are: 0 for group 0, 1
        // for group 1, and 2 and 3 for its first and second tracks. Position 3 therefore plays
        // track number 1 of the second album.
        albums.expandGroup(1);
        albums.performItemClick(null, 3, 0);

        // The tap starts AudioService with the play action, the album as a serializable extra and
        // the zero-based track index.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.ACTION_PLAY, play.getAction());
        assertEquals("Дорога", ((AudioAlbum) play.getSerializableExtra("album")).getName());
        assertEquals(1, play.getIntExtra("track_number", -1));
    }

    @Test
    public void albumTitleSearchOpensTheFilteredAlbums() {
        chooseAlbumSearch(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_title)).setText("ночной");
        dialog.findViewById(R.id.search_submit).performClick();

        // Submitting replaces the content with a fragment whose url argument is the albums URL
        // plus a search parameter for the typed title. Its first page then holds one album.
        assertEquals(ALBUMS + "&search=%D0%BD%D0%BE%D1%87%D0%BD%D0%BE%D0%B9", content().getArguments().getString("url"));
        assertEquals("Ночной город", ((AudioAlbum) albumsPage(1).getExpandableListAdapter().getGroup(0)).getName());
    }

    @Test
    public void oneLetterAlbumTitleIsAnError() {
        chooseAlbumSearch(0);
        Fragment before = content();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.item_title);
        title.setText("н");
        dialog.findViewById(R.id.search_submit).performClick();

        // A one-letter title is rejected: the field shows the error, the dialog stays open, and
        // the content fragment is the same object as before.
        assertEquals("Ошибка", String.valueOf(title.getError()));
        assertTrue(dialog.isShowing());
        assertSame(before, content());
    }

    @Test
    public void albumGenreSearchWithNoTapTakesTheFirstGenre() {
        // Item 1 is the genre search. Pressing OK without tapping a genre uses the first one
        // listed, giving genre=1 and a first page of two albums.
        chooseAlbumSearch(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(ALBUMS + "&genre=1", content().getArguments().getString("url"));
        assertEquals(2, albumsPage(2).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void musicScreensOpenWithoutWaitingForTheNetwork() throws Exception {
        // Each action must return before the stalled network answers, so opening the music screen
        // or the artists section must not wait on a request.
        assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> main.findViewById(R.id.button_music).performClick()));
        assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> AppHost.drawer(main, R.id.nav_artist)));
        AppHost.drawer(main, R.id.nav_albums);
        albumsPage(3);
        Fragment albums = content();
        // With the network stalled the genre list never loads, and pressing OK with nothing loaded
        // must leave the albums fragment in place.
        assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> {
            content().getView().findViewById(R.id.p_search).performClick();
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }));
        assertSame("OK with no genre loaded searches nothing", albums, content());
    }

    @Test
    public void backToAlbumsAndArtistsShowsTheirPagesOnceEach() {
        main.findViewById(R.id.button_music).performClick();
        albumsPage(3);
        AppHost.drawer(main, R.id.nav_artist);
        int artists = artistsPage().getAdapter().getCount();
        main.onBackPressed();
        // After Back from the artists section, the albums page must hold its three albums, so
        // loading it a second time adds none to it.
        assertEquals(3, albumsPage(3).getExpandableListAdapter().getGroupCount());

        AppHost.drawer(main, R.id.nav_artist);
        AppHost.drawer(main, R.id.nav_albums);
        albumsPage(3);
        main.onBackPressed();
        ListView shown = artistsPage();
        // Waits up to five seconds for the row count to change. If a refetch appended to the list,
        // the count would grow, say from 4 to 8, and the assertion would fail. A refetch that
        // replaces the list keeps the count, so the wait times out and the test passes.
        AppHost.await(() -> shown.getAdapter().getCount() != artists);
        assertEquals("the artists fetched again replace the list", artists, shown.getAdapter().getCount());
    }

    @Test
    public void artistsSearchAndTheArtistScreenPlaySinglesAndAlbums() {
        AppHost.drawer(main, R.id.nav_artist);
        content().getView().findViewById(R.id.p_search).performClick();
        idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_title)).setText("ветер");
        dialog.findViewById(R.id.search_submit).performClick();

        ListView artists = artistsPage();
        assertEquals(1, artists.getAdapter().getCount());
        View row = artists.getAdapter().getView(0, null, artists);
        assertEquals("Северный ветер", ((TextView) row.findViewById(R.id.ar_name)).getText().toString());
        // The tap starts ArtistItemFragment, which is built here as an activity from the started
        // intent and opens on its albums tab.
        artists.performItemClick(null, 0, 0);

        ArtistItemFragment artist = Robolectric.buildActivity(ArtistItemFragment.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("albums", artist.<TabHost>findViewById(R.id.tabHost).getCurrentTabTag());
        ExpandableListView albums = artist.findViewById(R.id.art_albums_list);
        AppHost.await(() -> albums.getExpandableListAdapter().getGroupCount() == 2);
        albums.expandGroup(0);
        // With group 0 expanded, flat positions 1, 2 and 3 are its first three tracks, so position
        // 3 is track number 2.
        albums.performItemClick(null, 3, 0);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("Холодные волны", ((AudioAlbum) play.getSerializableExtra("album")).getName());
        assertEquals(2, play.getIntExtra("track_number", -1));

        ListView singles = artist.findViewById(R.id.art_singles_list);
        assertEquals(2, singles.getAdapter().getCount());
        // Tapping the second single plays an album made of the singles, with track number 1 and
        // the second single's URL as its second track.
        singles.performItemClick(null, 1, 1);
        play = shadowOf(app).getNextStartedService();
        AudioAlbum fromSingles = (AudioAlbum) play.getSerializableExtra("album");
        assertEquals("Маяк", fromSingles.getTracks().get(0).getTrack_name());
        assertEquals("http://mw.tv-portal.example/audio/s102.mp3", fromSingles.getTracks().get(1).getTrack_url());
        assertEquals(1, play.getIntExtra("track_number", -1));
    }

    @Test
    public void audioServicePlaysPausesResumesAndStopsFromItsNotification() {
        // Playing shows the pause icon, and each play_pause tap swaps it. stop_service then
        // cancels the notification, and the service stops itself.
        AudioService service = playSecondTrackOfFirstAlbum().get();
        assertNotified("Причал", R.mipmap.ic_pause_white_24dp);

        tap(R.id.play_pause, service);
        assertNotified("Причал", R.mipmap.ic_play_arrow_white_24dp);
        tap(R.id.play_pause, service);
        assertNotified("Причал", R.mipmap.ic_pause_white_24dp);

        tap(R.id.stop_service, service);
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() {
        // The test expects two taps on next from the second track to pass the end and come back to
        // the start. It then expects previous from the start to wrap to the end.
        AudioService service = playSecondTrackOfFirstAlbum().get();
        tap(R.id.next, service);
        assertNotified("Туман", R.mipmap.ic_pause_white_24dp);
        tap(R.id.next, service);
        assertNotified("Шторм", R.mipmap.ic_pause_white_24dp);
        tap(R.id.previous, service);
        assertNotified("Туман", R.mipmap.ic_pause_white_24dp);
    }

    private ServiceController<AudioService> playSecondTrackOfFirstAlbum() {
        main.findViewById(R.id.button_music).performClick();
        ExpandableListView albums = albumsPage(3);
        AudioAlbum album = (AudioAlbum) albums.getExpandableListAdapter().getGroup(0);
        // Each track URL gets media info with a 180000 ms duration and no preparation delay, so
        // the shadow MediaPlayer can prepare the tracks.
        album.getTracks().forEach(t -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(t.getTrack_url()), new ShadowMediaPlayer.MediaInfo(180000, 0)));
        albums.expandGroup(0);
        // With group 0 expanded, flat position 2 is the group's second track.
        albums.performItemClick(null, 2, 0);

        // The service is built from the intent the tap started and given its first start command,
        // with start id 1.
        ServiceController<AudioService> controller = Robolectric.buildService(
                AudioService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idleMainLooper();
        return controller;
    }

    /** Taps a button of the posted notification and hands the service the intent it sends. */
    private void tap(int button, AudioService service) {
        // The notification's RemoteViews are inflated so that a button can be clicked. The intent
        // the click starts is then handed to the service by hand, with start id 2.
        notification().contentView.apply(app, null).findViewById(button).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idleMainLooper();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification with id 123 has been cancelled, which the stop test
        // relies on.
        return shadowOf(manager).getNotification(123);
    }

    private void assertNotified(String track, int icon) {
        View shown = notification().contentView.apply(app, null);
        assertEquals(track, ((TextView) shown.findViewById(R.id.track_name)).getText().toString());
        ImageView playPause = shown.findViewById(R.id.play_pause);
        // getCreatedFromResId gives the drawable resource the icon was set from: the pause icon
        // while playing, the play icon while paused.
        assertEquals(icon, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    private void chooseAlbumSearch(int which) {
        AppHost.drawer(main, R.id.nav_albums);
        content().getView().findViewById(R.id.p_search).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        idleMainLooper();
        // The title dialog has no list, so the wait ends at once for it. For the genre dialog it
        // waits until the genres have loaded.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppHost.await(() -> choices == null || choices.getCount() > 0);
    }

    private Fragment content() {
        // Fragment commits run later on the main looper, so idling it first applies any pending
        // replace.
        idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The list of the albums' first page that the pager shows, once it holds that many albums. */
    private ExpandableListView albumsPage(int count) {
        // A one-element array lets the lambda store the list, since lambdas can only capture
        // effectively final locals.
        ExpandableListView[] list = new ExpandableListView[1];
        AppHost.await(() -> {
            list[0] = content().getView().findViewById(R.id.albums_list);
            return list[0] != null && list[0].getExpandableListAdapter().getGroupCount() == count;
        });
        return list[0];
    }

    private ListView artistsPage() {
        Fragment shown = content();
        assertTrue(shown instanceof ArtistFragment);
        ListView[] list = new ListView[1];
        AppHost.await(() -> {
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                // The artist list lives in a child fragment. It is used only once its view exists,
                // and the wait holds until the list has at least one row.
                if (f instanceof ArtistFragment.ArtistListFragment && f.getView() != null) {
                    list[0] = ((ArtistFragment.ArtistListFragment) f).getListView();
                    return list[0].getAdapter().getCount() > 0;
                }
            }
            return false;
        });
        return list[0];
    }
}
