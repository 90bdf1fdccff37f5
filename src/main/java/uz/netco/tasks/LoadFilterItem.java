/*
 * Downloads a JSON array from the URL given as the first task parameter and maps each element to a
 * FilterItem with Gson on a background thread. Any failure in the download or parsing is logged.
 * The task then returns the items parsed before the failure, so the result may be empty but is
 * never null.
 */
package uz.netco.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import uz.netco.pojo.FilterItem;
import uz.netco.utils.UrlBuilder;

public class LoadFilterItem extends AsyncTask<String, Void, List<FilterItem>> {

    @Override
    protected List<FilterItem> doInBackground(String... params) {
        List<FilterItem> filterItems = new ArrayList<>();
        String dataUrl = params[0];
        try {
            String jsonStringFromUrl = UrlBuilder.jsonStringFromUrl(dataUrl);
            JsonElement element = new JsonParser().parse(jsonStringFromUrl);
            // Throws if the response is not a JSON array, which the catch below turns into a
            // partial or empty list.
            JsonArray array = element.getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement arr : array) {
                filterItems.add(gson.fromJson(arr, FilterItem.class));
            }
        } catch (Exception e) {
            Log.e("STREAM_APP", "ERROR_WHILE_LOADING_VIDEO_GENRES");
        }
        return filterItems;
    }

    @Override
    protected void onPostExecute(List<FilterItem> filterItems) {
        super.onPostExecute(filterItems);
    }
}
