package com.dalnetec.location;

import android.view.View;

import com.dalnetec.widget.ToggleLayout;

/**
 * Collapses a row's ToggleLayout, with a delete listener installed for that toggle.
 */
final class ToggleCollapseListener
    implements android.view.View.OnClickListener
{

    final LocationListAdapter owner;
    final SavedLocation data;
    private ToggleLayout layout;

    ToggleCollapseListener(LocationListAdapter locationlistadapter, ToggleLayout togglelayout, SavedLocation savedlocation)
    {
        owner = locationlistadapter;
        layout = togglelayout;
        data = savedlocation;
    }

    @Override
    public final void onClick(View view)
    {
        // Installed first so it is in place when toggle runs.
        layout.setToggleListener(new DeleteClickListener(this));
        layout.toggle();
    }
}
