/*
 * Feeds a list view with one channel_row per channel, showing the channel's name and a logo
 * fetched through the shared VolleyTon image loader. Positions index the list directly and also
 * serve as item ids.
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
import uz.netco.pojo.Channel;
import uz.netco.utils.VolleyTon;

/**
 * A row per channel: its logo and its name. The list is kept by reference, like VideoItemAdapter.
 */
public class ChannelListAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> channels;

    public ChannelListAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a missing row is inflated. A recycled one is overwritten below with this channel's
        // name and logo.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.channel_row, null);
        }

        Channel channel = (Channel) getItem(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(channel.getName());
        ((NetworkImageView) v.findViewById(R.id.tv_logo))
                .setImageUrl(channel.getImg_url(), VolleyTon.getInstance(context).getImageLoader());

        return v;
    }
}
