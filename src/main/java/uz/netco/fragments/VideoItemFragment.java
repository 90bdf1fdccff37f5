/*
 * Shows one video's details and lets the user play its files. The VideoItem passed in the intent
 * fills a header view. The files are fetched in two requests: the first only to learn the total
 * count, the second to get every file in one page. The files are grouped by season into
 * VideoGroups, sorted, and shown in an ExpandableListView below the header. Tapping a file
 * launches the installed player app with the file's playback URL, or opens the store page when no
 * player is found.
 */
package uz.netco.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import uz.netco.R;
import uz.netco.adapters.SeasonsAdapter;
import uz.netco.pojo.NestedVideoItem;
import uz.netco.pojo.NestedVideoItemDesc;
import uz.netco.pojo.VideoGroup;
import uz.netco.pojo.VideoItem;
import uz.netco.tasks.LoadNestedVideoItems;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.VolleyTon;

public class VideoItemFragment extends FragmentActivity {

    View headerView;
    TextView viTitle;
    TextView viYear;
    TextView viCountry;
    TextView viGenre;
    TextView viDirectors;
    TextView viWriters;
    TextView viProducers;
    TextView viCast;
    TextView viDescription;
    NetworkImageView viPoster;
    VideoItem videoItem;
    /**
     * The same list object is given to SeasonsAdapter, so adding to it and then notifying the
     * adapter refreshes the screen. The click listener indexes it by group position.
     */
    List<VideoGroup> seasons;
    SeasonsAdapter adapter;
    ExpandableListView listOfSeasons;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_item_fragment);
        Intent intent = getIntent();
        // The intent must carry a VideoItem under "video_item". Its id, poster and text fields
        // drive everything below.
        videoItem = (VideoItem) intent.getExtras().get("video_item");
        // For example, movie id 42 gives the load URL followed by "movie_id=42".
        final String url = ApiUrls.LOAD_MOVIES_FILES.getUrl() + "movie_id=" + videoItem.getId();
        seasons = new ArrayList<>();
        // Both loads run in the background. If either request fails, seasons stays an empty list
        // and only the header is shown.
        new LoadNestedVideoItems() {
            @Override
            protected void onPostExecute(NestedVideoItemDesc nestedVideoItemDesc) {
                if (nestedVideoItemDesc != null) {
                    // The first response is used only for its item count. For example, 37 items
                    // make the second URL end in "&items_per_page=37", so all files arrive in one
                    // page.
                    Integer totalItems = nestedVideoItemDesc.getTotal_items();
                    new LoadNestedVideoItems() {
                        @Override
                        protected void onPostExecute(NestedVideoItemDesc nestedVideoItemDesc) {
                            if (nestedVideoItemDesc != null) {
                                seasons.addAll(parseVideoData(nestedVideoItemDesc));
                                // Grouping through a HashMap yields groups in no fixed order, so
                                // they are sorted using VideoGroup's own ordering.
                                Collections.sort(seasons);
                                // This relies on adapter having been assigned further down in
                                // onCreate before the response arrives.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }.execute(url + "&items_per_page=" + totalItems);
                }
            }
        }.execute(url);

        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated without a parent because it is attached as a list header, not placed in a
        // layout.
        headerView = inflater.inflate(R.layout.video_item_header, null);

        // The shared Volley image loader, which the NetworkImageView uses to fetch the poster.
        imageLoader = VolleyTon.getInstance(this).getImageLoader();


        //adding poster to the page
        viPoster = (NetworkImageView) headerView.findViewById(R.id.vi_poster);
        viPoster.setImageUrl(videoItem.getPoster(), imageLoader);

        //adding title to the page
        //Adding information about movies
        viTitle = (TextView) (headerView.findViewById(R.id.vi_title));
        // Text fields come from the server HTML-escaped, so entities such as "&amp;" become "&".
        // Year and country are shown as they are.
        String title = StringEscapeUtils.unescapeHtml4(videoItem.getTitle());
        viTitle.setText(title);

        viYear = (TextView) (headerView.findViewById(R.id.vi_year));
        viYear.setText(videoItem.getYear());

        viCountry = (TextView) (headerView.findViewById(R.id.vi_country));
        viCountry.setText(videoItem.getCountries_str());

        viGenre = (TextView) (headerView.findViewById(R.id.vi_genre));
        String genres = StringEscapeUtils.unescapeHtml4(videoItem.getGenres_str());
        viGenre.setText(genres);

        viDirectors = (TextView) (headerView.findViewById(R.id.vi_directors));
        String directors = StringEscapeUtils.unescapeHtml4(videoItem.getDirectors_str());
        viDirectors.setText(directors);

        viWriters = (TextView) (headerView.findViewById(R.id.vi_writers));
        String writers = StringEscapeUtils.unescapeHtml4(videoItem.getScenarists_str());
        viWriters.setText(writers);

        viProducers = (TextView) (headerView.findViewById(R.id.vi_producers));
        String producers = StringEscapeUtils.unescapeHtml4(videoItem.getProducers_str());
        viProducers.setText(producers);

        viCast = (TextView) (headerView.findViewById(R.id.vi_cast));
        String actors = StringEscapeUtils.unescapeHtml4(videoItem.getActors_str());
        System.out.println(actors);
        viCast.setText(actors);

        viDescription = (TextView) (headerView.findViewById(R.id.vi_description));
        String description = StringEscapeUtils.unescapeHtml4(videoItem.getDescription());
        viDescription.setText(description);

        adapter = new SeasonsAdapter(this, seasons);
        listOfSeasons = (ExpandableListView) (findViewById(R.id.vi_list));
        // The header is added before setAdapter, which older Android versions require for list
        // headers.
        listOfSeasons.addHeaderView(headerView);
        listOfSeasons.setAdapter(adapter);
        listOfSeasons.setOnChildClickListener(childClickListener);

    }

    /**
     * Maps a tapped row to its file and starts the player intent. Returning true marks the click
     * as handled.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // groupPosition picks the season group in seasons, and childPosition picks the file
            // within that group.
            NestedVideoItem item = seasons.get(groupPosition).getVideoItems().get(childPosition);
            Intent intent = getAppropriateIntentForVideo(item.getId(), item.getTitle());
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Neither the player nor a store app is installed
            }

            return true;
        }
    };

    /**
     * Returns a play intent aimed at the found player package, with the playback URL (the playback
     * base plus the file id) typed as video. When no player is found, it returns a store-page
     * intent for the player instead.
     */
    private Intent getAppropriateIntentForVideo(int id, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = checkMXPlayerIsInstalled();
        if (packageName == null) {
            intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
        } else {
            Uri uri = Uri.parse(ApiUrls.URL_FOR_PLAYING_VIDEO.getUrl() + id);
            intent.setDataAndType(uri, "video/*");
            // Setting the package sends the intent straight to that player instead of letting the
            // system choose an app.
            intent.setPackage(packageName);
            intent.putExtra("decode_mode", (byte) 2);
            intent.putExtra("title", title);
        }
        return intent;
    }

    /**
     * Scans every launcher activity and checks each entry's toString text for either player
     * package. A later match overwrites an earlier one, so when both packages are installed the
     * one listed last wins. Returns null when neither package is found.
     */
    private String checkMXPlayerIsInstalled() {

        String packageName = null;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        for (ResolveInfo ri : pkgAppsList) {

            if (ri.toString().contains("com.mxtech.videoplayer.ad")) {
                packageName = "com.mxtech.videoplayer.ad";
            } else if (ri.toString().contains("com.mxtech.videoplayer.pro")) {
                packageName = "com.mxtech.videoplayer.pro";
            }
        }

        return packageName;
    }

    /**
     * Groups the files by serial season into VideoGroups. For example, files with seasons "1",
     * "1", "2" and null give three groups: "Сезон 1" with two files, "Сезон 2" with one, and the
     * null-season group with one.
     */
    private List<VideoGroup> parseVideoData(NestedVideoItemDesc nestedVideoItemDesc) {
        List<VideoGroup> groups = new ArrayList<>();
        List<NestedVideoItem> data = nestedVideoItemDesc.getData();

        // HashMap accepts a null key, so files with no season are collected together in one group.
        Map<String, List<NestedVideoItem>> result = new HashMap<>();
        for (NestedVideoItem each : data) {
            List<NestedVideoItem> curList = result.get(each.getSerial_season());
            if (curList == null) {
                curList = new ArrayList<>();
                result.put(each.getSerial_season(), curList);
            }
            curList.add(each);
        }

        for (Map.Entry<String, List<NestedVideoItem>> set : result.entrySet()) {
            // Files with no season get the plain video label. The others are labelled "Сезон "
            // followed by the season key.
            String s = set.getKey() == null ? "Видео" : "Сезон " + set.getKey();
            groups.add(new VideoGroup(s, set.getValue()));
        }

        return groups;

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing activity uses the fade animations.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
