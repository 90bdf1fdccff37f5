/*
 * Lets the user pick one release year from a list fetched from the server, then opens a
 * VideoFragment filtered by that year. onCreate starts the year load and creates the empty
 * adapter. The load callback fills the years list and the adapter in the same order, so a row's
 * position also indexes years. The OK handler appends the chosen year's id to the base URL built
 * from preferences, then replaces the content frame with the new fragment.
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

public class VideoYearSearchDialog extends DialogFragment {
    /**
     * Id of the tapped year. It stays 0 until a row is tapped, and the OK handler reads 0 as no
     * choice.
     */
    int yearId;
    ArrayAdapter<String> items;
    /**
     * Never assigned, so row 0 appears checked, which matches the fallback to the first year.
     */
    int checkedItem;
    /**
     * Entry i is the year shown on adapter row i.
     */
    List<FilterItem> years;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The years load in the background and fill the dialog's choices when they arrive.
        LoadFilterItem task = new LoadFilterItem() {
            @Override
            protected void onPostExecute(List<FilterItem> filterItems) {
                years = filterItems;
                for (int i = 0; i < years.size(); i++) {
                    items.add(years.get(i).getName());
                }
            }
        };
        task.execute(ApiUrls.LOAD_MOVIE_YEARS.getUrl());
        // Until then, or if loading fails, this empty list is kept and the dialog shows no choices.
        years = new ArrayList<>();
        items = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // When no video URL is stored, the empty default is passed to UrlBuilder.
        String videoUrl = preferences.getString("menu_video_url", "");
        final String url = UrlBuilder.getVideoUrlFromPreferences(videoUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.search_by_year)
                .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row position indexes years because the rows were added in the same
                        // order.
                        yearId = years.get(which).getId();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no year loaded there is nothing to search by.
                        if (years.isEmpty()) {
                            return;
                        }
                        VideoFragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();
                        // With no tap, the first year is searched because it is the row shown as
                        // checked. For example, year ids 11 and 12 and no tap give "&year=11".
                        if (yearId == 0) {
                            yearId = years.get(0).getId();
                        }
                        // Appends the year's id, not its displayed name, to the base URL.
                        bundle.putString("url", url + "&year=" + yearId);
                        fragment.setArguments(bundle);
                        FragmentManager manager = getFragmentManager();
                        // Popping the top entry before adding this transaction stops repeated
                        // searches from stacking up on the back stack.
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
