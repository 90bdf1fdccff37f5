/*
 * Each constant holds one fixed endpoint of the portal's client API, read with getUrl.
 */
package uz.netco.utils;

public enum ApiUrls {
    TRY_LOGIN("http://mw.tv-portal.example/client/api/checkAccount"),
    LOAD_PROFILE("http://mw.tv-portal.example/client/api/myProfile"),
    /**
     * Endpoints that end in "?" or "=" expect a query or id appended by the caller, for example
     * through UrlBuilder.buildUrlForLoadMovie.
     */
    LOAD_ALBUMS("http://mw.tv-portal.example/client/api/musicapi/get_albums?"),
    LOAD_ARTISTS("http://mw.tv-portal.example/client/api/musicapi/get_artists?"),
    LOAD_ARTIST_ITEM("http://mw.tv-portal.example/client/api/musicapi/get_albums_by?id="),
    LOAD_AUDIO_GENRES("http://mw.tv-portal.example/client/api/musicapi/get_genres"),
    LOAD_CHANNELS("http://mw.tv-portal.example/client/api/tvapi/"),
    LOAD_MOVIES("http://mw.tv-portal.example/client/api/vclubapi/get_movies?"),
    /**
     * This entry already carries its order_by parameter, so only more pairs joined with "&" can
     * follow.
     */
    LOAD_TOP_MOVIES("http://mw.tv-portal.example/client/api/vclubapi/get_movies?order_by=top_me"),
    LOAD_MOVIES_FILES("http://mw.tv-portal.example/client/api/vclubapi/get_files?"),
    LOAD_MOVIE_FILE_URL("http://mw.tv-portal.example/client/api/vclubapi/get_file_url?"),
    LOAD_MOVIE_YEARS("http://mw.tv-portal.example/client/api/vclubapi/get_years"),
    LOAD_MOVIE_GENRES("http://mw.tv-portal.example/client/api/vclubapi/get_genres"),
    LOAD_MOVIE_CATEGORIES("http://mw.tv-portal.example/client/api/vclubapi/get_categories"),
    URL_FOR_PLAYING_VIDEO("http://mw.tv-portal.example/video.php?id=");

    private String url;

    ApiUrls(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
