package uz.netco.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.ArrayAdapter
import uz.netco.R
import uz.netco.pojo.FilterItem
import uz.netco.tasks.LoadFilterItem
import uz.netco.utils.ApiUrls
import uz.netco.utils.UrlBuilder

/**
 * Lets the user pick one audio genre, then opens AlbumsFragment filtered by that genre.
 */
class AudioGenreSearchDialog : DialogFragment() {
    var genres: List<FilterItem> = ArrayList()
    // Labels keep the order of genres, so the index `which` maps straight back to genres.
    lateinit var arraygenre: ArrayAdapter<CharSequence>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arraygenre = ArrayAdapter(activity!!, android.R.layout.select_dialog_singlechoice)
        // The genres load in the background and fill the dialog's choices when they arrive. Until
        // then, or on a null result, the list stays empty.
        val loadGenresTask = object : LoadFilterItem() {
            override fun onPostExecute(result: List<FilterItem>?) {
                genres = result ?: ArrayList()
                for (i in genres.indices) arraygenre.add(genres[i].name)
            }
        }
        loadGenresTask.execute(ApiUrls.LOAD_AUDIO_GENRES.getUrl())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var genreId = 0
        val url = UrlBuilder.getAudioUrlFromPreferences(activity!!.getPreferences(Context.MODE_PRIVATE).getString("menu_audio_url", ""))
        val builder = AlertDialog.Builder(context)
        // The pre-checked item 0 fires no click, so genreId stays 0 until tapped.
        builder.setTitle(R.string.search_by_genre)
                .setSingleChoiceItems(arraygenre, 0, DialogInterface.OnClickListener { dialog, which -> genreId = genres[which].id!! })
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                    // With no genre loaded there is nothing to search by.
                    if (genres.isEmpty()) return@OnClickListener
                    val audioList = AlbumsFragment()
                    val lArgs = Bundle()
                    // No selection made: fall back to the first genre
                    if (genreId == 0) genreId = genres[0].id!!
                    // Appended with '&', so url already carries a query; id 5 adds "&genre=5".
                    lArgs.putString("url", "$url&genre=$genreId")
                    audioList.arguments = lArgs
                    val manager = fragmentManager
                    // Pops the top entry first, so results replace it instead of stacking.
                    manager!!.popBackStack()
                    val transaction = manager.beginTransaction()
                    transaction.addToBackStack(null)
                    transaction.replace(R.id.content_frame, audioList).commit()
                })
                .setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, id -> })
        return builder.create()
    }
}
