/*
 * Backs an expandable list of albums. Each group row shows an album's poster, name, artist and
 * year, and expanding it lists the album's tracks by name. Counts and items are read from the
 * album list on every call, so changes to that list show up on the next redraw. Posters load
 * through the shared VolleyTon image loader.
 */
package uz.netco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import uz.netco.R;
import uz.netco.pojo.AudioAlbum;
import uz.netco.pojo.AudioTrack;
import uz.netco.utils.VolleyTon;

/**
 * Albums as groups (poster, name, artist, year) and their tracks as children (track name). Group
 * and child positions index the album list and the album's tracks.
 */
public class AudioAlbumsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<AudioAlbum> albums;

    public AudioAlbumsAdapter(Context context, List<AudioAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getGroupCount() {
        return albums.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AudioTrack> tracks = albums.get(groupPosition).getTracks();
        // An album with a null track list counts as having no tracks, so the list asks for none of
        // its children.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return albums.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Valid only for child positions below getChildrenCount for that group.
        return albums.get(groupPosition).getTracks().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every album, so the first track of each album has id 0. Ids
        // are therefore not unique across groups, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a missing row is inflated. A recycled one is overwritten below with this album's
        // fields.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.album_row, null);
        }

        AudioAlbum album = (AudioAlbum) getGroup(groupPosition);
        ((TextView) v.findViewById(R.id.al_name)).setText(album.getName());
        ((TextView) v.findViewById(R.id.al_artist)).setText(album.getArtist());
        ((TextView) v.findViewById(R.id.al_year)).setText(album.getYear());
        ((NetworkImageView) v.findViewById(R.id.al_poster))
                .setImageUrl(album.getPoster_url(), VolleyTon.getInstance(context).getImageLoader());

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
        }

        AudioTrack track = (AudioTrack) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(android.R.id.text1)).setText(track.getTrack_name());

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Tracks report themselves selectable so that taps on them are delivered as child clicks.
        return true;
    }
}
