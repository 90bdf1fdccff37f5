/*
 * Asks for a title to search for and opens a VideoFragment whose URL carries that title as the
 * "search" parameter. The dialog's own layout supplies the text field and the submit button. The
 * base URL comes from the activity's private preferences, as in the other search dialogs.
 */
package uz.netco.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.net.URLEncoder;

import uz.netco.R;
import uz.netco.utils.UrlBuilder;

public class VideoTitleSearchDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        String videoUrl = preferences.getString("menu_video_url", "");
        // When no video URL is stored, the empty default is passed to UrlBuilder.
        final String url = UrlBuilder.getVideoUrlFromPreferences(videoUrl);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.search_by_title, null);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_by_title)
                .setView(view);

        // Create the AlertDialog object
        final AlertDialog dialog = builder.create();

        final EditText editText = (EditText) view.findViewById(R.id.item_title);
        Button button = (Button) view.findViewById(R.id.search_submit);
        // Handled by the layout's own button instead of a dialog button, so the dialog stays open
        // when the input is rejected.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Input must be at least two characters after trimming. For example, " a " trims
                // to "a", which is rejected with an error on the field.
                if (!TextUtils.isEmpty(text) && text.length() >= 2) {

                    VideoFragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    try {
                        // The title is form-encoded, so "star wars" is sent as "star+wars".
                        // UnsupportedEncodingException is an IOException, and if it is thrown the
                        // fragment gets no "url".
                        bundle.putString("url", url + "&search=" + URLEncoder.encode(text, "UTF-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fragment.setArguments(bundle);
                    FragmentManager manager = getFragmentManager();
                    // Popping the top entry before adding this transaction keeps the back-stack
                    // depth the same across repeated searches.
                    manager.popBackStack();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.content_frame, fragment).commit();
                    // The dialog is dismissed only after a valid search has started. Rejected
                    // input leaves it open.
                    dialog.dismiss();
                } else {
                    editText.setError("Ошибка");
                }
            }
        });

        return dialog;
    }
}
