/*
 * Turns a navigation menu id into a new fragment and hands it a "url" argument built from ApiUrls
 * and UrlBuilder. It also records the chosen section in the activity's private preferences, under
 * "menu_audio_url" for audio items and "menu_video_url" for video items. AudioGenreSearchDialog
 * later reads "menu_audio_url" back to rebuild its search URL, so the stored words and the reader
 * have to stay in step. Ids that match no branch produce null.
 */
package uz.netco.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import uz.netco.R
import uz.netco.fragments.AlbumsFragment
import uz.netco.fragments.ArtistFragment
import uz.netco.fragments.ChannelsFragment
import uz.netco.fragments.VideoFragment

/**
 * Returns null for any unmatched id, and callers must handle that; every matched branch shares the
 * one bundle created here.
 */
fun getAppropriateFragment(act: Activity, id: Int): Fragment? {
    var fragment: Fragment? = null
    val bundle = Bundle()

    // getPreferences is scoped to this activity, so the stored section can only be read back
    // through the same activity's getPreferences.
    val sharedPreferences = act.getPreferences(Context.MODE_PRIVATE)
    val editor = sharedPreferences.edit()


    when (id) {
        R.id.nav_artist -> {
            fragment = ArtistFragment()
            bundle.putString("url", ApiUrls.LOAD_ARTISTS.url)
            editor.putString("menu_audio_url", "artists").apply()
        }

        R.id.nav_albums -> {
            fragment = AlbumsFragment()
            bundle.putString("url", ApiUrls.LOAD_ALBUMS.url)
            editor.putString("menu_audio_url", "albums").apply()
        }

        R.id.nav_video_all -> {
            fragment = VideoFragment()
            // Passes no category map, so this request has no filter, unlike the branches below.
            bundle.putString("url", UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, null))
            editor.putString("menu_video_url", "all").apply()
        }

        R.id.nav_films -> {
            fragment = VideoFragment()
            // Each filter key is written with its trailing "=", and the other filter branches
            // follow the same form.
            val categories = hashMapOf("category=" to "movies")
            val url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, categories)
            bundle.putString("url", url)
            editor.putString("menu_video_url", "movies").apply()
        }

        R.id.nav_serials -> {
            fragment = VideoFragment()
            val categories = hashMapOf("category=" to "serials")
            val url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, categories)
            bundle.putString("url", url)
            editor.putString("menu_video_url", "serials").apply()
        }

        R.id.nav_cartoons -> {
            fragment = VideoFragment()
            val categories = hashMapOf("category=" to "cartoons")
            val url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, categories)
            bundle.putString("url", url)
            editor.putString("menu_video_url", "cartoons").apply()
        }

        R.id.nav_hd -> {
            fragment = VideoFragment()
            val categories = hashMapOf("hd=" to "1")
            val url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, categories)
            bundle.putString("url", url)
            editor.putString("menu_video_url", "hd").apply()
        }

        R.id.nav_3d -> {
            fragment = VideoFragment()
            val categories = hashMapOf("is_3d=" to "1")
            val url = UrlBuilder.buildUrlForLoadMovie(ApiUrls.LOAD_MOVIES.url, categories)
            bundle.putString("url", url)
            editor.putString("menu_video_url", "3d").apply()
        }



        // This branch puts no "url" in the bundle and writes no preference, so ChannelsFragment
        // gets an empty bundle.
        R.id.iptv_ch -> {
            fragment = ChannelsFragment()
        }
    }
    // The safe call skips ids that matched no branch, which leaves fragment null.
    fragment?.arguments = bundle
    return fragment
}
