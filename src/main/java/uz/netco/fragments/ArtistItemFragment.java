/*
 * Shows an artist's singles and albums in two tabs, fed by one authenticated request for the
 * artist id passed in the starting intent. The response fills the `singles` and `albums` lists
 * that both adapters wrap, then tells the adapters to redraw. A tap on a single or on an album
 * track becomes an `AudioAlbum` plus a track index. That pair is sent to `AudioService` with the
 * play action. Tapping a single builds an album from every single, so the whole singles list can
 * be played from the tapped one.
 */
package uz.netco.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uz.netco.R;
import uz.netco.adapters.AudioAlbumsAdapter;
import uz.netco.pojo.ArtistItem;
import uz.netco.pojo.AudioAlbum;
import uz.netco.pojo.AudioTrack;
import uz.netco.pojo.Single;
import uz.netco.service.AudioService;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.Auth;
import uz.netco.utils.VolleyTon;

public class ArtistItemFragment extends FragmentActivity {
    private List<Single> singles;
    private List<AudioAlbum> albums;

    private ArrayAdapter<Single> singlesAdapter;
    private AudioAlbumsAdapter albumsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_item_fragment);
        
        // The starting intent must carry extras, or `getExtras()` gives null. Without an "id" key,
        // `getInt` returns 0 and that id is requested.
        int artId = getIntent().getExtras().getInt("id");
        singles = new ArrayList<>();
        albums = new ArrayList<>();
        // The request starts before the adapters exist. Its listener uses both adapters, so it
        // relies on the response arriving after this method has set them.
        fetchData(artId);

        TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
        // A `TabHost` found by id needs `setup()` before any tab is added.
        tabHost.setup();

        TabHost.TabSpec tab = tabHost.newTabSpec("singles");
        tab.setIndicator("Синглы");
        ListView singlesList = (ListView) findViewById(R.id.art_singles_list);
        singlesList.setOnItemClickListener(listListener);
        // The adapter wraps the same `singles` list the response fills, so filling that list and
        // calling notify is enough to show the items. Each row shows the single's `toString()`.
        singlesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, singles);
        singlesList.setAdapter(singlesAdapter);
        tab.setContent(singlesList.getId());
        tabHost.addTab(tab);
        
        tab = tabHost.newTabSpec("albums");
        tab.setIndicator("Альбомы");
        ExpandableListView expAlbumsList = (ExpandableListView) findViewById(R.id.art_albums_list);
        expAlbumsList.setOnChildClickListener(expListener);
        albumsAdapter = new AudioAlbumsAdapter(this, albums);
        expAlbumsList.setAdapter(albumsAdapter);
        tab.setContent(expAlbumsList.getId());
        tabHost.addTab(tab);

        // The albums tab is shown first, even though singles is added first.
        tabHost.setCurrentTabByTag("albums");
    }

    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One track is built per single, in list order, so the tapped row's position is also
            // its track index. For example, the third single gives position 2, and track 2 is that
            // single.
            List<AudioTrack> tracks = new ArrayList<>();
            for (Single single : singles) {
                tracks.add(new AudioTrack(null, single.getSingle_name(), single.getSingle_url()));
            }

            // Only the tracks are set; the other album fields are null.
            AudioAlbum audioAlbum = new AudioAlbum(null, null, null, null, null, tracks);
            passAudioAlbumToService(audioAlbum, position);
        }
    };

    private ExpandableListView.OnChildClickListener expListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // This relies on `AudioAlbumsAdapter` giving its groups in the order of `albums`, so
            // the group index picks the album and the child index picks the track.
            AudioAlbum album = albums.get(groupPosition);
            passAudioAlbumToService(album, childPosition);

            // Returning true marks the click as handled.
            return true;
        }
    };

    /**
     * The service gets the whole album and the index of the track to start with, under the action
     * string "action_play".
     */
    private void passAudioAlbumToService(AudioAlbum album, int trackNumber) {
        Intent intent = new Intent(this, AudioService.class);
        intent.putExtra("album", album);
        intent.putExtra("track_number", trackNumber);
        intent.setAction("action_play");
        startService(intent);
    }

    private void fetchData(int art_id) {
        // The id is appended straight onto the base URL; for example, id 15 gives the base
        // followed by "15".
        String url = ApiUrls.LOAD_ARTIST_ITEM.getUrl() + art_id;
        System.out.println(url);
        StringRequest strRequest = new StringRequest(url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JsonElement element = new JsonParser().parse(response);
                        Gson gson = new Gson();
                        ArtistItem artistItem = gson.fromJson(element, ArtistItem.class);
                        List<AudioAlbum> albumsList = artistItem.getAlbums();
                        List<Single> singlesList = artistItem.getSingles();
                        // A missing list in the JSON is skipped. The lists are only appended to
                        // and never cleared here.
                        if (albumsList != null)
                            albums.addAll(albumsList);
                        if (singlesList != null)
                            singles.addAll(singlesList);
                        // Both adapters are notified even when only one list changed.
                        singlesAdapter.notifyDataSetChanged();
                        albumsAdapter.notifyDataSetChanged();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the lists stay empty and only a short toast is shown.
                        Toast.makeText(ArtistItemFragment.this, R.string.no_answer, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the headers from the shared `Auth` instance.
                return Auth.INSTANCE.authAsMap();
            }
        };

        // The request goes on the shared queue; its result comes back only through the two
        // listeners above.
        VolleyTon.getInstance(this).addToRequestQueue(strRequest);
    }

}
