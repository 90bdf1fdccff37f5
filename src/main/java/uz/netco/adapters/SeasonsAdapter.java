/*
 * Backs an expandable list whose groups are VideoGroup seasons and whose children are
 * NestedVideoItem files, using Android's built-in two-level list layouts. A group row shows the
 * season title. A child row shows the file title on its first line and the duration in minutes on
 * its second. Counts and items are read from the list on every call, with nothing cached.
 */
package uz.netco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import uz.netco.pojo.NestedVideoItem;
import uz.netco.pojo.VideoGroup;

/**
 * Seasons as groups (their titles) and each season's files as children (title and duration).
 * The list is kept by reference, so sorting it afterwards reorders the groups.
 */
public class SeasonsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<VideoGroup> seasons;

    public SeasonsAdapter(Context context, List<VideoGroup> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    @Override
    public int getGroupCount() {
        return seasons.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<NestedVideoItem> items = seasons.get(groupPosition).getVideoItems();
        // A season with a null file list shows no children instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return seasons.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return seasons.get(groupPosition).getVideoItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every season, so they are not unique, consistent with
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // simple_expandable_list_item_1 has a single text1 view, which holds the season title.
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, null);
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(((VideoGroup) getGroup(groupPosition)).getTitle());
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, null);
        }
        NestedVideoItem item = (NestedVideoItem) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) v.findViewById(android.R.id.text2)).setText(item.getDuration_min() + " мин");
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Files report themselves selectable so that taps on them arrive as child clicks.
        return true;
    }
}
