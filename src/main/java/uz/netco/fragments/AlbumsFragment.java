/*
 * Shows pages of audio albums in a ViewPager, whose page count comes from a background request
 * that reads items_per_page and total_items from the base URL. The base URL and page count sit in
 * static fields that the static pager adapter reads, so each instance writes its own values back
 * before its pager uses them. Each page fragment fetches "&page=N" with auth headers through
 * Volley, fills an expandable list of albums and tracks, and a track click starts AudioService
 * with the album and track index. A search button offers a title or genre search dialog.
 */
package uz.netco.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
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

import org.json.JSONObject;

import uz.netco.R;
import uz.netco.adapters.AudioAlbumsAdapter;
import uz.netco.pojo.AudioAlbum;
import uz.netco.pojo.AudioAlbumDesc;
import uz.netco.service.AudioService;
import uz.netco.utils.Auth;
import uz.netco.utils.UrlBuilder;
import uz.netco.utils.VolleyTon;

/**
 * Pager over album pages. The page count is fetched in the background and handed to the adapter.
 */
public class AlbumsFragment extends Fragment {
    /**
     * Static so the static adapter can read it; it holds the base URL of whichever instance set it
     * last.
     */
    private static String url;
    /**
     * Read by the adapter for both the page count and the page titles, and shared by every
     * instance.
     */
    private static int PAGE_COUNT = 0;
    // This instance's page count, 0 until it has loaded
    private int pageCount;

    private ViewPager viewPager;

    private AlbumsStateAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "url"; without them getArguments
        // returns null and this throws.
        url = getArguments().getString("url");

        // The count reaches the pager in CountPage.onPostExecute. Until then, and on failure, the
        // count is 0 and the pager is empty.
        CountPage countPage = new CountPage();
        countPage.execute(url);

        // The child fragment manager makes the page fragments belong to this fragment.
        adapter = new AlbumsStateAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager,container,false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        Button search = (Button) view.findViewById(R.id.p_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariantsOfSearch();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Another instance may have changed the shared url and count while this one was in the back
        // stack, so this one's own are put back before its pager reads them.
        url = getArguments().getString("url");
        PAGE_COUNT = pageCount;
        // Setting the adapter makes the pager read getCount, which by now holds this instance's
        // count.
        viewPager.setAdapter(adapter);
    }

    private void showVariantsOfSearch(){
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.search_variants)
                .setItems(R.array.search_var_temp, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAppropriateDialog(which);
                    }
                });

        AlertDialog d = b.create();
        d.show();
    }

    /**
     * Index 0 opens the title search and 1 the genre search; any other index shows nothing.
     */
    private void showAppropriateDialog(int var){
        DialogFragment dialog = null;

        switch (var){
            case 0:
                dialog = new AudioTitleSearchDialog();
                break;
            case 1:
                dialog = new AudioGenreSearchDialog();
                break;
        }

        if (dialog != null)
            dialog.show(getFragmentManager(),null);
    }


    // Computes the number of pages from the server's paging info
    private class CountPage extends AsyncTask<String,Void,Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String dataUrl = params[0];
            int resultForReturn = 0;
            try {
                String jsonString = UrlBuilder.jsonStringFromUrl(dataUrl);
                JSONObject jsonO = new JSONObject(jsonString);
                String iPP = jsonO.getString("items_per_page");
                String totalIt = jsonO.getString("total_items");
                // Doubles keep the division from truncating. For example, 45 items at 20 per page
                // gives 2.25, which ceil turns into 3 pages. A per-page value of 0 gives Infinity,
                // cast to Integer.MAX_VALUE, or NaN when the total is also 0, cast to 0.
                double itemsPerPage = Double.valueOf(iPP);
                double totalItems = Double.valueOf(totalIt);
                double res = Math.ceil(totalItems/itemsPerPage);
                resultForReturn = (int) res;
            } catch (Exception e) {
                // Any failure, such as a network error, a missing key or a non-numeric value,
                // leaves the count at 0.
                Log.e("NETCO","ERROR_WHILE_LOAD_ALBUMS");
            }
            return resultForReturn;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Kept even when the view is gone, so onActivityCreated can restore it later.
            pageCount = integer;
            // The count is shared by every instance, so only the one whose pager is shown takes it
            // now. Otherwise it is put back when this one's pager is made again.
            if (getView() != null) {
                PAGE_COUNT = integer;
                // Makes the pager read getCount again and build the new pages.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static class AlbumsStateAdapter extends FragmentStatePagerAdapter {

        public AlbumsStateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the shared base URL and its zero-based position.
            return AlbumsListFragment.newInstance(url,position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based: position 0 of 3 pages reads "Стр 1 (из 3)".
            return "Стр " +(position+1) + " (из " + PAGE_COUNT + ")";
        }
    }

    public static class AlbumsListFragment extends Fragment{

        ExpandableListView listView;
        AudioAlbumsAdapter adapter;
        List<AudioAlbum> albums;

        ProgressBar progressBar;

        /**
         * Fragment arguments are kept when the framework rebuilds the fragment, so a page rebuilt
         * by the state adapter keeps its URL and page.
         */
        public static AlbumsListFragment newInstance(String url, int position){
            AlbumsListFragment f = new AlbumsListFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putInt("page_number", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The list is made once per fragment and shared with the adapter by reference, and the
            // response handler changes this same list.
            albums = new ArrayList<>();
            adapter = new AudioAlbumsAdapter(getContext(),albums);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.albums_fragment,container,false);

            listView = (ExpandableListView) view.findViewById(R.id.albums_list);
            progressBar = (ProgressBar) view.findViewById(R.id.al_progress);

            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter is set before the fetch, so notifyDataSetChanged in the response reaches
            // the view.
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(expListChildListener);

            fetchData();
        }

        ExpandableListView.OnChildClickListener expListChildListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group index picks the album and the child index picks the track within it;
                // returning true marks the click handled.
                AudioAlbum audioAlbum = albums.get(groupPosition);
                passAudioAlbumToService(audioAlbum, childPosition);
                return true;
            }
        };

        private void passAudioAlbumToService(AudioAlbum audioAlbum, int i){
            Intent intent = new Intent(getActivity(), AudioService.class);
            // The whole album goes as an extra, with the zero-based child index as the track
            // number.
            intent.putExtra("album",audioAlbum);
            intent.putExtra("track_number",i);
            intent.setAction("action_play");
            getActivity().startService(intent);
        }

        private void fetchData(){
            Bundle args = getArguments();
            String url = args.getString("url");
            int position = args.getInt("page_number");
            // Server pages are one-based, so position 0 requests "&page=1". The "&" means the base
            // URL must already carry a query.
            ++position;
            url += "&page=" + position;
            StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JsonElement ae = new JsonParser().parse(response);
                    Gson g = new Gson();

                    AudioAlbumDesc audioAlbumDesc = g.fromJson(ae, AudioAlbumDesc.class);
                    // Results replace the list, as the view is made again on a return from the back
                    // stack and fetches again.
                    albums.clear();
                    albums.addAll(audioAlbumDesc.getData());
                    adapter.notifyDataSetChanged();

                    // The progress bar is hidden on both success and error.
                    progressBar.setVisibility(View.GONE);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    // getContext is null once the fragment is detached, so no toast is shown then.
                    if (getContext() != null)
                        Toast.makeText(getContext(), R.string.no_answer, Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each page request carries the headers from the Auth singleton.
                    return Auth.INSTANCE.authAsMap();
                }
            };

            VolleyTon.getInstance(getContext()).addToRequestQueue(strReq);

        }
    }
}
