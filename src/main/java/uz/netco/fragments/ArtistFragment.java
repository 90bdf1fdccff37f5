/*
 * Shows pages of artists in a ViewPager, whose page count comes from a background request that
 * reads items_per_page and total_items from the base URL. The base URL and page count are static
 * and read by the static adapter, so each instance writes its own back when its view is made. Each
 * page is a ListFragment that fetches "&page=N" with auth headers through Volley. A row click
 * opens ArtistItemFragment with the artist's id. The search button opens only a title search
 * dialog.
 */
package uz.netco.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import uz.netco.adapters.ArtistsAdapter;
import uz.netco.pojo.Artist;
import uz.netco.pojo.ArtistDesc;
import uz.netco.utils.Auth;
import uz.netco.utils.UrlBuilder;
import uz.netco.utils.VolleyTon;

public class ArtistFragment extends Fragment {

    /**
     * Static so the static adapter can build pages from it; it holds the URL of the instance that
     * set it last.
     */
    private static String url;
    /**
     * Read by the adapter for the count and the page titles, and shared by every instance.
     */
    private static int PAGE_COUNT = 0;
    // This instance's page count, 0 until it has loaded
    private int pageCount;

    ViewPager viewPager;

    ArtistStateAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        System.out.println(url);
        // The count reaches the pager in CountPage.onPostExecute. Until then, and on failure, the
        // pager has 0 pages.
        CountPage countPage = new CountPage();
        countPage.execute(url);

        // Pages are child fragments of this fragment.
        adapter = new ArtistStateAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pager,container,false);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Another instance may have changed the shared url and count while this one was in the back
        // stack, so this one's own are put back before its pager reads them.
        url = getArguments().getString("url");
        PAGE_COUNT = pageCount;
        // Here the restore happens in onCreateView, just before the pager first reads getCount.
        viewPager.setAdapter(adapter);

        Button search = (Button) view.findViewById(R.id.p_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one search kind exists here: search by title.
                DialogFragment dialog = new ArtistTitleSearchDialog();
                dialog.show(getFragmentManager(),null);
            }
        });

        return view;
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
                double itemsPerPage = Double.valueOf(iPP);
                double totalItems = Double.valueOf(totalIt);
                System.out.println(itemsPerPage + " "+totalItems);
                // For example, 10 per page and 95 items gives 9.5, which ceil rounds up to 10
                // pages.
                double res = Math.ceil(totalItems/itemsPerPage);
                resultForReturn = (int) res;
                System.out.println(resultForReturn);
            } catch (Exception e) {
                // Any failure leaves the count at 0, so the pager stays empty.
                Log.e("NETCO","ERROR_WHILE_LOAD_ARTISTS");
            }
            return resultForReturn;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Kept even when the view is gone, so onCreateView can restore it later.
            pageCount = integer;
            // The count is shared by every instance, so only the one whose pager is shown takes it
            // now. Otherwise it is put back when this one's pager is made again.
            if (getView() != null) {
                PAGE_COUNT = integer;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static class ArtistStateAdapter extends FragmentStatePagerAdapter {

        public ArtistStateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the shared base URL and its zero-based position.
            return ArtistListFragment.newInstance(url,position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based: position 1 of 4 pages reads "Стр 2 (из 4)".
            return "Стр " +(position+1) + " (из " + PAGE_COUNT + ")";
        }
    }


    public static class ArtistListFragment extends ListFragment{

        ArtistsAdapter adapter;
        List<Artist> artists;

        public static ArtistListFragment newInstance(String url, int position){
            ArtistListFragment f = new ArtistListFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putInt("page_number", position);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter holds this same list, so the response handler updates what it shows.
            artists = new ArrayList<>();
            adapter = new ArtistsAdapter(getContext(),artists);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.artists_fragment,container,false);

            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter is set before the fetch, so notifyDataSetChanged in the response reaches
            // the list.
            setListAdapter(adapter);

            fetchData();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The row position indexes straight into the artists list.
            Artist artist = artists.get(position);
            Intent intent = new Intent(getContext(), ArtistItemFragment.class);
            intent.putExtra("id", artist.getId());
            startActivity(intent);
            // Called right after startActivity so the new screen slides in from the right.
            getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

        }

        private void fetchData(){
            Bundle args = getArguments();
            String url = args.getString("url");
            int position = args.getInt("page_number");
            // Server pages are one-based, so position 0 requests "&page=1".
            ++position;
            url += "&page=" + position;
            StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JsonElement ae = new JsonParser().parse(response);
                    Gson g = new Gson();

                    ArtistDesc artistDesc = g.fromJson(ae, ArtistDesc.class);
                    // Each response replaces the list, as the view is made again on a return from
                    // the back stack and fetches again. Null data leaves it empty.
                    artists.clear();
                    if (artistDesc.getData() == null){
                        artists.clear();
                    } else {
                        artists.addAll(artistDesc.getData());
                    }
                    adapter.notifyDataSetChanged();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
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
