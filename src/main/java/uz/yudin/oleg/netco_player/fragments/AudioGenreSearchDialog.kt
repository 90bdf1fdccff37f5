/*
 * A genre picker for the audio section. onCreate starts a background load of the genres, and when
 * the result arrives it fills the shared genres list and the items adapter. The dialog built in
 * onCreateDialog reads both of these from its click listeners, so a selection made before the load
 * finishes has nothing to pick from. On confirm it replaces the container R.id.tv_name with an
 * AlbumsFragment whose url is the stored section's URL plus "&genre=<id>", for example
 * "…&genre=5".
 */
package uz.yudin.oleg.netco_player.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.ArrayAdapter
import uz.netco.R
import uz.netco.fragments.AlbumsFragment
import uz.netco.pojo.FilterItem
import uz.netco.tasks.LoadFilterItem
import uz.netco.utils.ApiUrls
import uz.netco.utils.UrlBuilder

class AudioGenreSearchDialog: DialogFragment() {

    var genres: List<FilterItem> = mutableListOf()
    /**
     * Assigned in onCreate, which DialogFragment runs before onCreateDialog builds the list from
     * it.
     */
    lateinit var items: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        items = ArrayAdapter(activity!!, android.R.layout.select_dialog_singlechoice)
        // The genres load in the background and fill the dialog's choices when they arrive, and
        // any failure leaves the list empty.
        val loadFilterItem = object : LoadFilterItem() {
            override fun onPostExecute(result: List<FilterItem>?) {
                genres = result ?: mutableListOf()
                for (i in genres.indices) {
                    items.add(genres[i].name)
                }
            }
        }
        loadFilterItem.execute(ApiUrls.LOAD_AUDIO_GENRES.url)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // 0 means no explicit pick; the positive button then substitutes the first genre.
        var genre_id = 0
        val sharedPreferences =activity!!.getPreferences(Context.MODE_PRIVATE)
        // The section word was stored by getAppropriateFragment; if none was stored, an empty
        // string is passed instead.
        val url = UrlBuilder.getAudioUrlFromPreferences(sharedPreferences.getString("menu_audio_url", ""))

        val builder = AlertDialog.Builder(context)
        // The list starts with row 0 checked, which matches the fallback to genres[0] below.
        builder.setTitle(R.string.password)
                .setSingleChoiceItems(items, 0, DialogInterface.OnClickListener { dialog, which ->
                    genre_id = genres[which].id!!
                })
                .setPositiveButton(R.string.nav_ser, DialogInterface.OnClickListener { dialogInterface, i ->
                    // With no genre loaded there is nothing to search by.
                    if (genres.isEmpty()) return@OnClickListener
                    val fragment = AlbumsFragment()
                    val bundle = Bundle()
                    // nothing picked yet: fall back to the first genre
                    if (genre_id == 0) {
                        genre_id = genres[0].id!!
                    }
                    bundle.putString("url", url + "&genre=" + genre_id)
                    fragment.arguments = bundle

                    val fragmentManager = fragmentManager
                    // The top back-stack entry is popped before the new one is added, so repeated
                    // searches replace the previous result instead of stacking entries.
                    fragmentManager!!.popBackStack()
                    val ft = fragmentManager.beginTransaction()
                    ft.addToBackStack(null).replace(R.id.tv_name, fragment).commit()
                })
                .setNegativeButton(R.string.balance, DialogInterface.OnClickListener { dialogInterface, i -> })

        return builder.create()
    }
}
