/*
 * Helpers that build API URLs from endpoint constants and flag values, and fetch a URL's body as a
 * single string for the loader tasks. Requests carry an "Auth" header taken from Auth.INSTANCE.
 */
package uz.netco.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlBuilder {

    /**
     * Appends each key and value pair to the base URL, then joins the pairs with "&". For example,
     * a base ending in "get_movies?" with {"genre=":"5","page=":"2"} gives
     * "get_movies?genre=5&page=2", in the map's iteration order. A null or empty map returns the
     * base unchanged.
     */
    public static String buildUrlForLoadMovie(String url, Map<String, String> parameters) {
        String dataUrl = url;
        if (!(parameters == null || parameters.isEmpty())) {
            for (Map.Entry<String, String> element : parameters.entrySet()) {
                dataUrl += element.getKey() + element.getValue() + "&";
            }
            // drop the trailing '&'
            dataUrl = dataUrl.substring(0, dataUrl.length() - 1);
        }
        return dataUrl;
    }

    public static String jsonStringFromUrl(String dataUrl) throws IOException {
        URL url = new URL(dataUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Auth", Auth.INSTANCE.authAsString());
        try {
            InputStream is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder total = new StringBuilder();
            // Lines are joined without their line breaks, which JSON parsing does not need.
            while ((line = br.readLine()) != null) {
                total.append(line);
            }
            return total.toString();
        } finally {
            // Closes the stream and the connection, whether the read ends or fails
            connection.disconnect();
        }
    }

    /**
     * Adds one fixed filter to the movies endpoint, whose URL already ends in "?". VIDEO_ALL and
     * any unknown flag return the bare endpoint.
     */
    public static String getVideoUrlFromPreferences(String flag) {
        String url = ApiUrls.LOAD_MOVIES.getUrl();
        switch (flag) {
            case Constants.VIDEO_ALL:
                break;
            case Constants.VIDEO_MOVIES:
                url += "category=movies";
                break;
            case Constants.VIDEO_SERIALS:
                url += "category=serials";
                break;
            case Constants.VIDEO_CARTOONS:
                url += "category=cartoons";
                break;
            case Constants.VIDEO_HD:
                url += "hd=1";
                break;
            case Constants.VIDEO_3D:
                url += "is_3d=1";
                break;
            default:
                break;
        }
        return url;
    }

    public static String getAudioUrlFromPreferences(String flag) {
        // Any flag other than albums or artists leaves this empty string as the result.
        String url = "";
        switch (flag) {
            case Constants.AUDIO_ALBUMS:
                url = ApiUrls.LOAD_ALBUMS.getUrl();
                break;
            case Constants.AUDIO_ARTISTS:
                url = ApiUrls.LOAD_ARTISTS.getUrl();
                break;
        }
        return url;
    }
}
