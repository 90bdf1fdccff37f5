/*
 * Feeds a list view with one artist_row per artist, reusing a recycled row when the list hands one
 * back. Positions index the list directly and also serve as item ids. Posters load through the
 * shared VolleyTon image loader.
 */
package uz.netco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import uz.netco.R;
import uz.netco.pojo.Artist;
import uz.netco.utils.VolleyTon;

/**
 * A row per artist: poster, name, genres and the album and single counts. The list is kept by
 * reference, like VideoItemAdapter.
 */
public class ArtistsAdapter extends BaseAdapter {

    private Context context;
    private List<Artist> artists;

    public ArtistsAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a missing row is inflated. A recycled row is refilled in full below, so no field
        // keeps a previous artist's value.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.artist_row, null);
        }

        Artist artist = (Artist) getItem(position);
        ((TextView) v.findViewById(R.id.ar_name)).setText(artist.getName());
        ((TextView) v.findViewById(R.id.ar_genres)).setText(artist.getArtist_genres());
        ((TextView) v.findViewById(R.id.ar_counts)).setText(
                "Альбомы: " + artist.getAlbums_count() + ", синглы: " + artist.getSingles_count());
        ((NetworkImageView) v.findViewById(R.id.ar_poster))
                .setImageUrl(artist.getPoster(), VolleyTon.getInstance(context).getImageLoader());

        return v;
    }
}
