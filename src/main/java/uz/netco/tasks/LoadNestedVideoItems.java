/*
 * Downloads the JSON object at the URL given as the first task parameter and maps it to one
 * NestedVideoItemDesc with Gson on a background thread. Any download or parse failure prints its
 * stack trace and yields null, so callers must handle a null result.
 */
package uz.netco.tasks;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import uz.netco.pojo.NestedVideoItemDesc;
import uz.netco.utils.UrlBuilder;

public class LoadNestedVideoItems extends AsyncTask<String, Void, NestedVideoItemDesc> {

    @Override
    protected NestedVideoItemDesc doInBackground(String... params) {
        NestedVideoItemDesc desc = null;
        String dataUrl = params[0];
        try {
            String jsonStringFromUrl = UrlBuilder.jsonStringFromUrl(dataUrl);
            JsonElement element = new JsonParser().parse(jsonStringFromUrl);
            Gson gson = new Gson();
            desc = gson.fromJson(element, NestedVideoItemDesc.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desc;
    }

    @Override
    protected void onPostExecute(NestedVideoItemDesc nestedVideoItemDesc) {
        super.onPostExecute(nestedVideoItemDesc);
    }
}
