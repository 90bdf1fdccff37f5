/*
 * Exercises the video catalogue under Robolectric: the paged movie list, the title, year and genre
 * searches, movie details with their seasons and files, and the intro clip before playback. A
 * MainActivity from AppHost.mainScreen is set up before each test and shared by the private
 * helpers, which navigate it and then wait for data that loads after the tap. content idles the
 * main looper before reading content_frame. pager, page, chooseSearch and startedDetails each use
 * AppHost.await to wait until the views they return hold data, so tests call them instead of
 * reading views straight after a tap.
 */
package uz.netco;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uz.netco.fragments.VideoFragment;
import uz.netco.fragments.VideoItemFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Start of every movie request URL; each expected URL is this prefix followed directly by the
     * one filter parameter that the search added.
     */
    private static final String MOVIES = "http://mw.tv-portal.example/client/api/vclubapi/get_movies?";
    /**
     * Replaced before each test, so no screen state carries from one test to the next.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        main = AppHost.mainScreen();
    }

    @Test
    public void videoButtonShowsTheCataloguePagedBestRatedFirst() {
        main.findViewById(R.id.button_video).performClick();
        ViewPager pager = pager();
        assertEquals(3, pager.getAdapter().getCount());
        // Three pages are expected, and the first page's title must name page 1 of 3.
        assertEquals("Стр 1 (из 3)", pager.getAdapter().getPageTitle(0));

        ListView rows = firstPage();
        assertEquals(3, rows.getAdapter().getCount());
        // Row 0 must be the best-rated movie; its title, year and country are read from a row the
        // adapter inflates on its own.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Звёздный путь домой", text(row, R.id.v_title));
        assertEquals("2016", text(row, R.id.v_year));
        assertEquals("Великобритания", text(row, R.id.v_country));
    }

    @Test
    public void pageCountIsExactWhenThePagesAreFull() {
        AppHost.drawer(main, R.id.nav_films);
        // The films list is expected to fill its pages exactly, and the pager must then show
        // exactly that many pages, here one.
        assertEquals(1, pager().getAdapter().getCount());
    }

    @Test
    public void titleSearchOpensTheFilteredList() {
        chooseSearch(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_title)).setText("  путь ");
        dialog.findViewById(R.id.search_submit).performClick();

        // The url argument of the new content fragment is checked, and its first page must then
        // list one movie.
        assertEquals(MOVIES + "&search=%D0%BF%D1%83%D1%82%D1%8C", content().getArguments().getString("url"));
        assertEquals(1, firstPage().getAdapter().getCount());
    }

    @Test
    public void oneLetterTitleIsAnErrorAndTheDialogStays() {
        chooseSearch(0);
        Fragment before = content();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.item_title);
        // After trimming, this title is one letter long. The field must show an error, the dialog
        // must stay open and the content fragment must stay the same object.
        title.setText(" п ");
        dialog.findViewById(R.id.search_submit).performClick();
        // Idling lets any dismissal or fragment change posted by the tap take place before the
        // checks.
        idleMainLooper();

        assertEquals("Ошибка", String.valueOf(title.getError()));
        assertTrue(dialog.isShowing());
        assertSame(before, content());
    }

    @Test
    public void yearSearchWithNoTapTakesTheFirstYear() {
        chooseSearch(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(MOVIES + "&year=1", content().getArguments().getString("url"));
        assertEquals(2, firstPage().getAdapter().getCount());
    }

    @Test
    public void genreSearchTakesTheTappedGenre() {
        chooseSearch(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // clickOnItem(1) picks the second genre, which the expected URL gives as genre 2.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(MOVIES + "&genre=2", content().getArguments().getString("url"));
        assertEquals(2, firstPage().getAdapter().getCount());
    }

    @Test
    public void videoScreensOpenWithoutWaitingForTheNetwork() throws Exception {
        // Each step wrapped in AppHost.returnsWhileTheNetworkStalls must make it return true:
        // opening the video screen, building the details from the intent the first row starts, and
        // both searches below.
        assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> main.findViewById(R.id.button_video).performClick()));
        AppHost.drawer(main, R.id.nav_video_all);
        firstPage().performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> Robolectric.buildActivity(VideoItemFragment.class, open).setup()));

        Fragment catalogue = content();
        // For the year (1) and genre (2) searches the dialog is opened, the kind picked and OK
        // pressed at once, before any list can load. The final assertSame expects the catalogue
        // fragment to stay, so OK over an empty list must start no search.
        for (int which : new int[]{1, 2}) {
            assertTrue(AppHost.returnsWhileTheNetworkStalls(() -> {
                content().getView().findViewById(R.id.p_search).performClick();
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
                idleMainLooper();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }));
        }
        assertSame("OK with nothing loaded searches nothing", catalogue, content());
    }

    @Test
    public void backToTheCatalogueShowsItsMoviesOnce() {
        main.findViewById(R.id.button_video).performClick();
        int movies = firstPage().getAdapter().getCount();
        AppHost.drawer(main, R.id.nav_films);
        main.onBackPressed();
        ListView shown = firstPage();
        // Waiting for the count to change gives a repeated load time to show before the check that
        // the page still holds the number counted before leaving.
        AppHost.await(() -> shown.getAdapter().getCount() != movies);
        assertEquals(movies, shown.getAdapter().getCount());
    }

    @Test
    public void movieDetailsShowUnescapedFieldsAndSeasonsAndPlayAFile() {
        // The player package is installed first, so the tap on a file must start playback aimed at
        // that package rather than the market page.
        AppHost.installMxPlayer(main, "com.mxtech.videoplayer.ad");
        VideoItemFragment details = details(21);
        ExpandableListView seasons = details.findViewById(R.id.vi_list);
        assertEquals(2, seasons.getExpandableListAdapter().getGroupCount());
        // Two seasons are expected with Сезон 2 first, the highest-numbered season leading as
        // VideoGroup's ordering sorts them.
        assertEquals("Сезон 2", ((uz.netco.pojo.VideoGroup) seasons.getExpandableListAdapter().getGroup(0)).getTitle());
        seasons.expandGroup(1);
        // performItemClick takes a flat position that counts group rows and the children of
        // expanded groups, so group 1 is expanded first for position 4 to reach one of its files.
        seasons.performItemClick(null, 4, 0);

        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(Uri.parse("http://mw.tv-portal.example/video.php?id=2102"), play.getData());
        assertEquals("video/*", play.getType());
        assertEquals("com.mxtech.videoplayer.ad", play.getPackage());
        assertEquals("Серия 2", play.getStringExtra("title"));
    }

    @Test
    public void headerFieldsAreUnescapedAndAFileWithoutSeasonIsVideo() {
        VideoItemFragment details = details(11);
        // The title and producers must be shown with plain quotes and a plain ampersand.
        assertEquals("Тихий \"берег\"", text(details.findViewById(R.id.vi_title)));
        assertEquals("Студия & Ко", text(details.findViewById(R.id.vi_producers)));
        ExpandableListView seasons = details.findViewById(R.id.vi_list);
        // A file without a season must be grouped under the title Видео.
        assertEquals("Видео", ((uz.netco.pojo.VideoGroup) seasons.getExpandableListAdapter().getGroup(0)).getTitle());

        seasons.expandGroup(0);
        // No player package is installed here, so tapping a file must open the market page instead
        // of playing.
        seasons.performItemClick(null, 2, 0);
        Intent store = shadowOf(details).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"), store.getData());
    }

    @Test
    public void introPlaysTheClipThenHandsTheMovieOn() {
        Intent intent = new Intent(main, VideoActivity.class).putExtra("movie_id", 13).putExtra("title", "Звёздный путь домой");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity intro = controller.get();
        VideoView video = intro.findViewById(R.id.videoView);
        // Before anything else, the activity must play the packaged intro resource in its
        // VideoView.
        assertEquals("android.resource://uz.netco/" + R.raw.netco_intro, shadowOf(video).getVideoURIString());

        intro.onBackPressed();
        // Back during the intro must not finish the activity.
        assertFalse(intro.isFinishing());

        // The player package is installed only after setup, so the play intent checked below needs
        // the player to be looked up when the clip completes. Firing the completion listener by
        // hand must start the movie with its title and finish the intro.
        AppHost.installMxPlayer(main, "com.mxtech.videoplayer.ad");
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent play = shadowOf(intro).getNextStartedActivity();
        assertEquals(Uri.parse("http://mw.tv-portal.example/video.php?id=13"), play.getData());
        assertEquals("Звёздный путь домой", play.getStringExtra("title"));
        assertTrue(intro.isFinishing());
    }

    /**
     * Opens the video screen and the search-kind dialog and picks the kind at position which (0
     * title, 1 year, 2 genre in these tests). It then waits until the follow-up dialog's list has
     * entries; a null list view means a dialog without a list, as for the title, and ends the wait
     * at once.
     */
    private void chooseSearch(int which) {
        main.findViewById(R.id.button_video).performClick();
        idleMainLooper();
        content().getView().findViewById(R.id.p_search).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppHost.await(() -> choices == null || choices.getCount() > 0);
    }

    /**
     * Walks the pages in order, moving the pager to each one so that its page fragment exists, and
     * taps the row whose VideoItem id matches. A movie found on no page fails with an
     * AssertionError.
     */
    private VideoItemFragment details(int movieId) {
        main.findViewById(R.id.button_video).performClick();
        idleMainLooper();
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            pager().setCurrentItem(i);
            ListView rows = page(i);
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                if (((uz.netco.pojo.VideoItem) rows.getAdapter().getItem(row)).getId() == movieId) {
                    rows.performItemClick(null, row, row);
                    return startedDetails();
                }
            }
        }
        throw new AssertionError("no movie " + movieId);
    }

    private VideoItemFragment startedDetails() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoItemFragment details = Robolectric.buildActivity(VideoItemFragment.class, intent).setup().get();
        ExpandableListView seasons = details.findViewById(R.id.vi_list);
        // Waits until the details list holds at least one group, so callers can read groups at
        // once.
        AppHost.await(() -> seasons.getExpandableListAdapter().getGroupCount() > 0);
        return details;
    }

    private Fragment content() {
        // Idling first applies fragment transactions posted by the last tap, so content_frame
        // holds the fragment just shown.
        idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ViewPager pager() {
        ViewPager pager = content().getView().findViewById(R.id.pager);
        // The pager reports no pages until its data has loaded, so this waits for a count above
        // zero.
        AppHost.await(() -> pager.getAdapter().getCount() > 0);
        return pager;
    }

    private ListView firstPage() {
        return page(0);
    }

    private ListView page(int number) {
        // The parent fragment is read once; the wait then polls its child fragments for the page
        // whose page_number argument matches and whose list already has rows.
        Fragment shown = content();
        // A one-element array carries the found fragment out of the lambda, which may capture only
        // effectively final variables.
        VideoFragment.VideoListFragment[] page = new VideoFragment.VideoListFragment[1];
        AppHost.await(() -> {
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                if (f instanceof VideoFragment.VideoListFragment && f.getArguments().getInt("page_number") == number
                        && f.getView() != null && ((ListView) f.getView()).getAdapter().getCount() > 0) {
                    page[0] = (VideoFragment.VideoListFragment) f;
                    return true;
                }
            }
            return false;
        });
        return page[0].getListView();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
