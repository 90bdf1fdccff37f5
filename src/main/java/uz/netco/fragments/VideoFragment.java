/*
 * Pages a video list with a `ViewPager`: each page is a `VideoListFragment` that loads one page of
 * results from an authenticated request. A background task first reads the item count and page
 * size from the list URL and turns them into a page count. The pager adapter is a static class, so
 * it reads the URL and count from the two static fields every instance shares. Each instance keeps
 * its own count and URL and puts them back into the shared fields when its view is rebuilt. A
 * search button opens a choice of title, year or genre dialogs.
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
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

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
import uz.netco.adapters.VideoItemAdapter;
import uz.netco.pojo.VideoItem;
import uz.netco.pojo.VideoItemDesc;
import uz.netco.utils.Auth;
import uz.netco.utils.UrlBuilder;
import uz.netco.utils.VolleyTon;

public class VideoFragment extends Fragment {
    /**
     * Read by `VideoStateAdapter`, which as a static class has no link to any instance.
     */
    private static int PAGE_COUNT = 0;
    /**
     * Read by `getItem` each time the pager builds a page.
     */
    private static String url;
    // This instance's page count, 0 until it has loaded
    private int pageCount;
    ViewPager viewPager;
    VideoStateAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "url" string.
        url = getArguments().getString("url");

        // The count loads in the background and reaches the pager in CountPage.onPostExecute.
        // Until then the pager shows no page.
        CountPage countPage = new CountPage();
        // `execute` runs the count request off the main thread.
        countPage.execute(url);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        adapter = new VideoStateAdapter(getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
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
        // The adapter is attached once the view exists; the pager then asks `getCount`, which may
        // still be 0.
        viewPager.setAdapter(adapter);
    }

    private void showVariantsOfSearch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_variants)
                .setItems(R.array.search_var, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showAppropriateDialog(which);
                    }
                });
        builder.create().show();
    }

    /**
     * `which` is the tapped row of the search_var array: 0 opens title search, 1 year, 2 genre.
     * Any other value shows nothing.
     */
    private void showAppropriateDialog(int which) {
        DialogFragment dialog = null;
        switch (which) {
            case 0:
                dialog = new VideoTitleSearchDialog();
                break;
            case 1:
                dialog = new VideoYearSearchDialog();
                break;
            case 2:
                dialog = new VideoGenreSearchDialog();
                break;
        }
        if (dialog != null)
            dialog.show(getFragmentManager(), null);
    }

    public static class VideoListFragment extends ListFragment {
        List<VideoItem> videos;
        VideoItemAdapter adapter;


        /**
         * The page number is stored zero-based, as the pager gives it.
         */
        static VideoListFragment newInstance(String url, int position) {
            VideoListFragment f = new VideoListFragment();
            Bundle arguments = new Bundle();
            arguments.putString("url", url);
            arguments.putInt("page_number", position);
            f.setArguments(arguments);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            videos = new ArrayList<>();
            adapter = new VideoItemAdapter(getContext(), videos);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.video_fragment, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter is set before fetching, so the response updates a list already shown.
            setListAdapter(adapter);
            fetchData();
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            VideoItem videoItem = videos.get(position);

            // The item is passed as an extra to the `VideoItemFragment` activity.
            Intent intent = new Intent(getContext(), VideoItemFragment.class);
            intent.putExtra("video_item", videoItem);
            startActivity(intent);
            // Called right after `startActivity`, so it sets the transition for that launch.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        private void fetchData() {
            Bundle args = getArguments();
            String url = args.getString("url");
            int position = args.getInt("page_number");
            // A zero-based position becomes a one-based page, so position 0 requests "&page=1".
            // Appending with "&" expects the URL to already have a query string.
            position++;
            url = url+"&page="+position;

            StringRequest strReq = new StringRequest(
                    url,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            JsonElement element = new JsonParser().parse(response);
                            Gson gson = new Gson();
                            VideoItemDesc videoItemDesc = gson.fromJson(element, VideoItemDesc.class);

                            // The view is made again on a return from the back stack, and fetches again
                            videos.clear();
                            // The list is replaced with the response's `getData()` items.
                            videos.addAll(videoItemDesc.getData());
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only printed, so a failed page stays as it was.
                            System.out.println("ERROR");
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Auth.INSTANCE.authAsMap();
                }
            };

            VolleyTon.getInstance(getContext()).addToRequestQueue(strReq);
        }
    }

    public static class VideoStateAdapter extends FragmentStatePagerAdapter {
        public VideoStateAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Until a count is put into the shared field, this is 0 and the pager shows no pages.
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page takes the shared URL as it is when the page is built.
            return VideoListFragment.newInstance(url, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 0 of 12 pages gives "Стр 1 (из 12)".
            return "Стр " + (position + 1) + " (из " + PAGE_COUNT + ")";
        }
    }

    private class CountPage extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String dataUrl = params[0];
            int result = 0;

            try {
                String jsonStringFromUrl = UrlBuilder.jsonStringFromUrl(dataUrl);
                JSONObject object = new JSONObject(jsonStringFromUrl);


                // Both values are read as strings and parsed as doubles, so the division is not an
                // integer division.
                double itemsPerPage = Double.valueOf(object.getString("items_per_page"));
                double totalItems = Double.valueOf(object.getString("total_items"));

                // For example, 45 items at 20 per page gives 2.25, and ceil makes it 3 pages; 0
                // items gives 0 pages.
                result = (int) Math.ceil(totalItems / itemsPerPage);

            } catch (Exception e) {
                // A failed request, a parse error or a missing key all leave the result at 0.
                Log.e("NETCO", "ERROR_WHILE_LOAD_VIDEOS");
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The count is always kept on the instance, so `onActivityCreated` can put it back
            // later.
            pageCount = integer;
            // The count is shared by every instance, so only the one whose pager is shown takes it
            // now. Otherwise it is put back when this one's pager is made again.
            if (getView() != null) {
                PAGE_COUNT = integer;
                // Notifying makes the pager read `getCount` again and build the pages.
                adapter.notifyDataSetChanged();
            }
        }

    }
}
