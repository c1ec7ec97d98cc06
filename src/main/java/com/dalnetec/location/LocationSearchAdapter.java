package com.dalnetec.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetec.mycast.full.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results with one fixed header at position 0, followed by SavedLocation items. The header
 * uses view type 0 and is not clickable.
 */
public final class LocationSearchAdapter extends BaseAdapter
{

    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final Context context;
    private final ArrayList items;

    public LocationSearchAdapter(Context context1)
    {
        context = context1.getApplicationContext();
        items = new ArrayList();
        // Must stay at index 0, because getItemViewType, isEnabled and the header binding all key
        // on position 0.
        items.add(context1.getResources().getString(R.string.location_search_select_location));
    }

    /**
     * Appends after existing items and nothing removes them, so repeated calls accumulate results.
     */
    public final void addItems(List list)
    {
        for (SavedLocation savedlocation : (List<SavedLocation>) list)
        {
            items.add(savedlocation);
        }
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // Ids are positions, so they change whenever items shift.
        return (long)i;
    }

    @Override
    public final int getItemViewType(int i)
    {
        // Only position 0 is the header; every other position is a result row.
        switch (i)
        {
        default:
            return 1;

        case 0:
            return 0;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        int viewType = getItemViewType(i);
        View itemView;
        if (view == null)
        {
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
            switch (viewType)
            {
            default:
                itemView = view;
                break;

            case 0:
                itemView = layoutinflater.inflate(R.layout.list_header_item, null);
                StationViewHolder stationviewholder = new StationViewHolder(this);
                stationviewholder.textView = (TextView)itemView.findViewById(R.id.list_header_text);
                itemView.setTag(stationviewholder);
                break;

            case 1:
                itemView = layoutinflater.inflate(R.layout.location_search_item, null);
                ResultViewHolder resultviewholder = new ResultViewHolder(this);
                resultviewholder.primaryText = (TextView)itemView.findViewById(R.id.location_search_name_textview);
                resultviewholder.secondaryText = (TextView)itemView.findViewById(R.id.location_search_name_textview_details);
                itemView.setTag(resultviewholder);
                break;
            }
        } else
        {
            // A recycled view already carries the holder for its type, because getViewTypeCount
            // keeps the two types apart.
            itemView = view;
        }
        switch (viewType)
        {
        default:
            return itemView;

        case 0:
            ((StationViewHolder)itemView.getTag()).textView.setText(R.string.location_search_select_location);
            return itemView;

        case 1:
            ResultViewHolder resultviewholder1 = (ResultViewHolder)itemView.getTag();
            // Positions above 0 always hold SavedLocation items added through addItems.
            SavedLocation savedlocation = (SavedLocation)getItem(i);
            resultviewholder1.primaryText.setText(savedlocation.getName());
            resultviewholder1.secondaryText.setText(savedlocation.getRegionLabel());
            break;
        }
        return itemView;
    }

    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public final boolean isEnabled(int i)
    {
        // Position 0 is the header and cannot be selected.
        return i != 0;
    }
}
