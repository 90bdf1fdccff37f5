/*
 * Asks for an artist name in a dialog and opens `ArtistFragment` in `content_frame` with a search
 * URL built from the text. Input shorter than two characters after trimming stays in the dialog
 * with an error. Valid input first pops the top back stack entry, then adds the new screen.
 */
package uz.netco.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.net.URLEncoder;

import uz.netco.R;
import uz.netco.utils.ApiUrls;

public class ArtistTitleSearchDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The query is appended as "search=" directly after this base, with nothing in between.
        final String url = ApiUrls.LOAD_ARTISTS.getUrl();

        View view = getActivity().
                getLayoutInflater().
                inflate(R.layout.search_by_title, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_by_artist)
                .setView(view);
        final AlertDialog dialog = builder.create();

        final EditText editText = (EditText) view.findViewById(R.id.item_title);
        Button submit = (Button) view.findViewById(R.id.search_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // For example, " a " trims to "a", which has length 1 and is rejected.
                if (!TextUtils.isEmpty(text) && text.length() >= 2) {
                    Fragment fragment = new ArtistFragment();
                    Bundle args = new Bundle();
                    try {
                        // `URLEncoder` with UTF-8 turns spaces into '+', so "Ali Bek" gives
                        // "search=Ali+Bek". If encoding throws, the bundle gets no "url" key.
                        args.putString("url", url + "search=" + URLEncoder.encode(text, "UTF-8"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fragment.setArguments(args);
                    FragmentManager manager = getFragmentManager();
                    // The top entry is popped before the new transaction adds its own, so repeated
                    // searches replace the previous result rather than stacking on it.
                    manager.popBackStack();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.content_frame, fragment).commit();
                    // The dialog closes only on valid input; invalid input keeps it open.
                    dialog.dismiss();
                } else {
                    editText.setError("Ошибка");
                }
            }
        });

        return dialog;
    }
}
