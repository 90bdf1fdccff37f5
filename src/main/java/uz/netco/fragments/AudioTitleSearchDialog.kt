/*
 * Builds a title-search dialog that reads the stored audio base URL, takes the trimmed text from
 * the layout's field and opens an AlbumsFragment with the search appended as a query parameter.
 * Submission goes through the layout's own button rather than dialog buttons, so the dialog is
 * dismissed by hand after navigating.
 */
package uz.netco.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import uz.netco.R
import uz.netco.utils.UrlBuilder
import java.net.URLEncoder

class AudioTitleSearchDialog : DialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val preferences = activity!!.getPreferences(Context.MODE_PRIVATE)
        val url = UrlBuilder.getAudioUrlFromPreferences(preferences.getString("menu_audio_url", ""))
        println(url)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.search_by_title, null)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.search_by_title)
                .setView(view)
        val dialog = builder.create()
        val title = view.findViewById<View>(R.id.item_title) as EditText
        val button = view.findViewById<View>(R.id.search_submit) as Button
        button.setOnClickListener {
            val search = title.text.toString().trim()
            // Text is trimmed before the check, so "  a " counts as one character and leaves an
            // error on the field instead of searching.
            if (TextUtils.isEmpty(search) || search.length < 2) title.error = "Ошибка" else {
                val audioList = AlbumsFragment()
                val lArgs = Bundle()
                // Encoding keeps spaces and ampersands from breaking the query, so "rock & roll"
                // becomes rock+%26+roll.
                lArgs.putString("url", url + "&search=" + URLEncoder.encode(search, "UTF-8"))
                audioList.arguments = lArgs
                val manager = fragmentManager
                // The current back-stack entry is popped before the new list is pushed, so
                // repeated searches replace each other.
                manager!!.popBackStack()
                val transaction = manager.beginTransaction()
                transaction.addToBackStack(null)
                transaction.replace(R.id.content_frame, audioList).commit()
                dialog.dismiss()
            }
        }
        return dialog
    }
}
