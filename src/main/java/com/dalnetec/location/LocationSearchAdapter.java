/*
 * Backs a location search list whose first row is a fixed, disabled header string and whose later
 * rows are SavedLocation results appended by addItems. getItemViewType splits the two by position.
 * getView inflates a view and tags it with a holder for its type when no view is recycled, then
 * fills it. isEnabled and areAllItemsEnabled keep the header unclickable.
 */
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

public final class LocationSearchAdapter extends BaseAdapter
{

    /**
     * Two view types let the list recycle header and result views separately, so a recycled view
     * carries the holder type getView casts its tag to.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final Context context;
    private final ArrayList items;

    public LocationSearchAdapter(Context context)
    {
        this.context = context.getApplicationContext();
        items = new ArrayList();
        // Position 0 is this header string; each later position holds a SavedLocation, which
        // getView casts to.
        items.add(context.getResources().getString(R.string.location_search_select_location));
    }

    public final void addItems(List list)
    {
        // Each element is cast to SavedLocation, so any other element throws ClassCastException.
        // Results accumulate: nothing shown here removes them, so each call appends after earlier
        // ones.
        for (SavedLocation location : (List<SavedLocation>) list)
        {
            items.add(location);
        }
    }

    @Override
    public final boolean areAllItemsEnabled()
    {
        // Returning false tells the list to consult isEnabled for each row.
        return false;
    }

    @Override
    public final int getCount()
    {
        return items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Only position 0 is the header; for example, position 3 holds the third result and uses
        // the item layout.
        switch (position)
        {
        default:
            return VIEW_TYPE_ITEM;

        case 0:
            return VIEW_TYPE_HEADER;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        int viewType = getItemViewType(position);
        View itemView;
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewType)
            {
            default:
                itemView = view;
                break;

            case VIEW_TYPE_HEADER:
                // Inflated with a null parent, so the root's layout parameters from the XML are
                // not applied.
                itemView = inflater.inflate(R.layout.list_header_item, null);
                SearchHeaderViewHolder headerHolder = new SearchHeaderViewHolder(this);
                headerHolder.textView = (TextView)itemView.findViewById(R.id.list_header_text);
                itemView.setTag(headerHolder);
                break;

            case VIEW_TYPE_ITEM:
                itemView = inflater.inflate(R.layout.location_search_item, null);
                ResultViewHolder resultHolder = new ResultViewHolder(this);
                resultHolder.primaryText = (TextView)itemView.findViewById(R.id.location_search_name_textview);
                resultHolder.secondaryText = (TextView)itemView.findViewById(R.id.location_search_name_textview_details);
                itemView.setTag(resultHolder);
                break;
            }
        } else
        {
            itemView = view;
        }
        switch (viewType)
        {
        default:
            return itemView;

        case VIEW_TYPE_HEADER:
            ((SearchHeaderViewHolder)itemView.getTag()).textView.setText(R.string.location_search_select_location);
            return itemView;

        case VIEW_TYPE_ITEM:
            ResultViewHolder resultHolder = (ResultViewHolder)itemView.getTag();
            SavedLocation location = (SavedLocation)getItem(position);
            resultHolder.primaryText.setText(location.getName());
            resultHolder.secondaryText.setText(location.getRegionLabel());
            break;
        }
        return itemView;
    }

    @Override
    public final int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public final boolean isEnabled(int position)
    {
        // Disables the header row so taps on it are not reported as item clicks.
        return position != 0;
    }
}
