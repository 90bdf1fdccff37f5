/*
 * Lists TV channels from an authenticated request and opens a tapped channel's URL in an external
 * video player. The player is found by scanning launcher activities for either of two package
 * names. If neither is found, the tap opens that player's store page instead. The response
 * replaces the list contents the adapter wraps, so every reload shows exactly the last result.
 */
package uz.netco.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uz.netco.R;
import uz.netco.adapters.ChannelListAdapter;
import uz.netco.pojo.Channel;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.Auth;
import uz.netco.utils.FunctionsKt;
import uz.netco.utils.VolleyTon;

public class ChannelsFragment extends ListFragment {

    List<Channel> listOfChannels;
    ChannelListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are created once per fragment instance. The response fills this
        // same list, which the adapter reads.
        listOfChannels = new ArrayList<>();
        adapter = new ChannelListAdapter(getContext(), listOfChannels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channels_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the request starts, so the response notifies an adapter
        // already shown.
        setListAdapter(adapter);
        fetchData();
    }

    private void fetchData() {
        StringRequest strReq = new StringRequest(
                ApiUrls.LOAD_CHANNELS.getUrl(),
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The view is made again on a return from the back stack, and fetches again
                        listOfChannels.clear();
                        // The shared converter turns the JSON text into `Channel` items, which are
                        // added in response order.
                        listOfChannels.addAll(FunctionsKt.mapJsonToAny(response, Channel.class));
                        adapter.notifyDataSetChanged();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ERROR");
                        // After the fragment is detached, `getContext()` is null, so no toast is
                        // shown.
                        if (getContext() != null)
                            Toast.makeText(getContext(), R.string.no_answer, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Auth.INSTANCE.authAsMap();
            }
        };

        VolleyTon.getInstance(getContext()).addToRequestQueue(strReq);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the same list the adapter shows.
        final Channel channel = listOfChannels.get(position);
        String url = channel.getUrl();
        String name = channel.getName();

        Intent intent = getAppropriateIntentForVideo(url, name);

        try {
            // If no app can handle the intent, the exception is swallowed and the tap does
            // nothing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Neither the player nor a store app is installed
        }
    }

    private Intent getAppropriateIntentForVideo(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = checkMXPlayerIsInstalled();
        if (packageName == null) {
            intent.setData(Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));

        } else {
            Uri uri = Uri.parse(url);
            intent.setDataAndType(uri, "video/*");
            intent.setPackage(packageName);
            intent.putExtra("decode_mode", (byte) 2);
            intent.putExtra("title", title);
        }

        return intent;
    }

    private String checkMXPlayerIsInstalled() {
        String packageName = null;

        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Every launcher activity on the device is listed, with no flags.
        final List<ResolveInfo> resolvedInfo = getContext().getPackageManager().queryIntentActivities(intent, 0);

        for (ResolveInfo r : resolvedInfo) {
            // Matching is done on the `ResolveInfo` string form. The loop never breaks, so the
            // last match wins: if both packages are present, whichever comes later in the list is
            // returned.
            if (r.toString().contains("com.mxtech.videoplayer.ad")) {
                packageName = "com.mxtech.videoplayer.ad";
            } else if (r.toString().contains("com.mxtech.videoplayer.pro")) {
                packageName = "com.mxtech.videoplayer.pro";
            }
        }

        // A null return means neither package was found.
        return packageName;
    }

}
