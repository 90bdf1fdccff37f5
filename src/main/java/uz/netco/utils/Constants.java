/*
 * Shared string keys: flag values chosen in menus, intent extra names, and query-parameter
 * prefixes used when building API URLs.
 */
package uz.netco.utils;

public class Constants {
    public static final String CHANNELS = "channels";
    /**
     * The VIDEO_ values are the switch labels in UrlBuilder.getVideoUrlFromPreferences, and the
     * AUDIO_ values those in getAudioUrlFromPreferences. AUDIO_SINGLES has no case there, so it
     * yields an empty URL.
     */
    public static final String VIDEO_ALL = "all";
    public static final String VIDEO_MOVIES = "movies";
    public static final String VIDEO_SERIALS = "serials";
    public static final String VIDEO_CARTOONS = "cartoons";
    public static final String VIDEO_HD = "hd";
    public static final String VIDEO_3D = "3d";
    public static final String AUDIO_ALBUMS = "albums";
    public static final String AUDIO_ARTISTS = "artists";
    public static final String AUDIO_SINGLES = "singles";
    public static final String CHANNEL_POSITION = "channel_position";
    public static final String MENU_VIDEO_URL = "menu_video_url";
    public static final String MENU_AUDIO_URL = "menu_audio_url";
    /**
     * Package names of external video player apps.
     */
    public static final String MX_AD_PACKAGE = "com.mxtech.videoplayer.ad";
    public static final String MX_PRO_PACKAGE = "com.mxtech.videoplayer.pro";
    /**
     * ALBUM and TRACK_NUMBER match the extra names that AudioService reads from its ACTION_PLAY
     * intent.
     */
    public static final String ALBUM = "album";
    public static final String TRACK = "track";
    public static final String TRACK_NUMBER = "track_number";
    public static final String VIDEO_ITEM = "video_item";
    public static final String URL = "url";
    public static final String ID = "id";
    public static final String FILE_ID = "file_id";
    public static final String PAGE_NUMBER = "page_number";
    /**
     * Each PARAM_ value already ends in "=", so buildUrlForLoadMovie joins it directly to the
     * value: "genre=" and "5" give "genre=5".
     */
    public static final String PARAM_GENRE = "genre=";
    /**
     * PARAM_YEAR and PARAM_LETTER hold the same text.
     */
    public static final String PARAM_YEAR = "letter=";
    public static final String PARAM_HD = "hd=";
    public static final String PARAM_CATEGORY = "category=";
    public static final String PARAM_IS3D = "is_3d=";
    public static final String PARAM_ORDER_BY = "order_by=";
    public static final String PARAM_ITEMS_PER_PAGE = "items_per_page=";
    public static final String PARAM_SEARCH = "search=";
    public static final String PARAM_LETTER = "letter=";
    public static final String PARAM_PAGE = "page=";
}
