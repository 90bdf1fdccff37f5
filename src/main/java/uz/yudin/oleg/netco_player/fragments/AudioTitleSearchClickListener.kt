/*
 * Click handler for the title-search dialog's button. It trims the entered text and requires at
 * least two characters. A valid query opens an AlbumsFragment in R.id.tv_name with url plus
 * "&search=" and the URL-encoded text, replaces the previous back-stack entry, and dismisses the
 * dialog. Otherwise it marks the field with an error and leaves the dialog open.
 */
package uz.yudin.oleg.netco_player.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.net.URLEncoder
import uz.netco.R
import uz.netco.fragments.AlbumsFragment
import uz.netco.fragments.AudioTitleSearchDialog

class AudioTitleSearchClickListener(private val fragment: AudioTitleSearchDialog,
                               private val editText: EditText,
                               private val url: String,
                               private val dialog: AlertDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        val text = editText.text.toString().trim()
        // For example, "  ab " trims to "ab" and passes, while " a" fails.
        if (!TextUtils.isEmpty(text) && text.length >= 2) {

            val nextFragment = AlbumsFragment()
            val bundle = Bundle()
            // URLEncoder uses form encoding, so "rock band" becomes "rock+band".
            bundle.putString("url", url + "&search=" + URLEncoder.encode(text, "UTF-8"))
            nextFragment.arguments = bundle

            // Throws if the dialog fragment is no longer attached to a FragmentManager.
            val fragmentManager = fragment.fragmentManager!!
            fragmentManager.popBackStack()
            val ft = fragmentManager.beginTransaction()
            ft.addToBackStack(null).replace(R.id.tv_name, nextFragment).commit()

            dialog.dismiss()
        } else {
            editText.error = "Ошибка"
        }
    }
}
