/*
 * Adapts a list of VideoItem to list rows. Each row shows the title, year, countries, genres and
 * publish date, plus a poster fetched through the ImageLoader of the shared VolleyTon instance.
 * Rows are reused through convertView, and the list is kept by reference, so changes made to it
 * appear after notifyDataSetChanged.
 */
package uz.netco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import uz.netco.R;
import uz.netco.pojo.VideoItem;
import uz.netco.utils.VolleyTon;

public class VideoItemAdapter extends BaseAdapter {

    private Context context;
    private List<VideoItem> videos;

    /**
     * These view fields are reassigned on every getView call and only hold the row bound last.
     */
    ImageLoader imageLoader;
    NetworkImageView videoPoster;
    TextView title, year, country, genre, date;

    public VideoItemAdapter(Context context, List<VideoItem> videos){
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when no recycled view is given; with a null root, the row's own
        // root layout params are not resolved against the parent.
        if (v== null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.video_list_row, null);
        }

        VideoItem i = (VideoItem) getItem(position);

        videoPoster = (NetworkImageView) v.findViewById(R.id.v_image);
        title = (TextView) v.findViewById(R.id.v_title);
        year = (TextView) v.findViewById(R.id.v_year);
        country = (TextView) v.findViewById(R.id.v_country);
        genre = (TextView) v.findViewById(R.id.v_genre);
        date = (TextView) v.findViewById(R.id.v_date);

        title.setText(i.getTitle());
        year.setText(i.getYear());
        country.setText(i.getCountries_str());
        genre.setText(i.getGenres_str());
        date.setText(i.getDate_published_str());

        imageLoader = VolleyTon.getInstance(context).getImageLoader();
        // The poster URL and the shared loader are handed to the image view, which fetches the
        // image itself.
        videoPoster.setImageUrl(i.getPoster_small(),imageLoader);

        return v;
    }
}
