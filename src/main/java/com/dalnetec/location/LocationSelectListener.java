/*
 * Click handler for a location row action: it reports the row's SavedLocation to the adapter's
 * result listener, then toggles the row's expandable layout.
 */
package com.dalnetec.location;

import android.view.View;

import com.dalnetec.widget.ToggleLayout;

final class LocationSelectListener
    implements android.view.View.OnClickListener
{

    private LocationListAdapter owner;
    private SavedLocation savedLocation;
    private ToggleLayout toggleLayout;

    LocationSelectListener(LocationListAdapter owner, SavedLocation savedLocation, ToggleLayout toggleLayout)
    {
        this.owner = owner;
        this.savedLocation = savedLocation;
        this.toggleLayout = toggleLayout;
    }

    @Override
    public final void onClick(View view)
    {
        // The result is reported before the toggle starts.
        owner.listener.onResult(savedLocation);
        toggleLayout.toggle();
    }
}
