/*
 * Lets the user pick one movie genre from a list fetched from the server, then opens a
 * VideoFragment filtered by that genre. onCreate starts the genre load and creates the empty
 * adapter. The load callback fills the genres list and the adapter in the same order, so a row's
 * position also indexes genres. onCreateDialog builds the base URL from the activity's private
 * preferences, and the OK handler appends the chosen genre id and puts the new fragment into the
 * content frame.
 */
package uz.netco.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import uz.netco.R;
import uz.netco.pojo.FilterItem;
import uz.netco.tasks.LoadFilterItem;
import uz.netco.utils.ApiUrls;
import uz.netco.utils.UrlBuilder;

public class VideoGenreSearchDialog extends DialogFragment {

    /**
     * Id of the tapped genre. It stays at the field default 0 until a row is tapped, and the OK
     * handler treats 0 as no choice.
     */
    int genreId;
    ArrayAdapter<String> items;
    /**
     * Never assigned, so row 0 is shown as checked, which matches the OK handler's fallback to the
     * first genre.
     */
    int checkedItem;
    /**
     * Kept in step with items: entry i is the genre whose name is on row i.
     */
    List<FilterItem> genres;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The genres load in the background and fill the dialog's choices when they arrive.
        LoadFilterItem task = new LoadFilterItem() {
            @Override
            protected void onPostExecute(List<FilterItem> filterItems) {
                genres = filterItems;
                for (int i = 0; i < genres.size(); i++) {
                    items.add(genres.get(i).getName());
                }
            }
        };
        task.execute(ApiUrls.LOAD_MOVIE_GENRES.getUrl());
        // Until then, or if loading fails, this empty list is kept and the dialog has no choices.
        genres = new ArrayList<>();
        items = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Falls back to an empty string when no video URL has been stored. The value from
        // UrlBuilder becomes the start of the search URL.
        String videoUrl = preferences.getString("menu_video_url", "");
        final String url = UrlBuilder.getVideoUrlFromPreferences(videoUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_by_genre)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, and it indexes genres because the rows were
                        // added in the same order.
                        genreId = genres.get(which).getId();

                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no genre loaded there is nothing to search by.
                        if (genres.isEmpty()) {
                            return;
                        }
                        VideoFragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();

                        // With no tap, the first genre is searched because it is the one shown as
                        // checked. For example, genres with ids 4 and 9 and no tap give
                        // "&genre=4".
                        if (genreId == 0) {
                            genreId = genres.get(0).getId();
                        }

                        bundle.putString("url", url + "&genre=" + genreId);
                        fragment.setArguments(bundle);
                        FragmentManager manager = getFragmentManager();
                        // The top back-stack entry is popped before this transaction is added to
                        // the back stack, so repeated searches replace one another instead of
                        // piling up.
                        manager.popBackStack();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.addToBackStack(null);
                        transaction.replace(R.id.content_frame, fragment).commit();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
