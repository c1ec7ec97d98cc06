/*
 * Handles a tap by toggling a row's layout with DeleteOnMenuClosedListener attached, passing
 * itself so that listener can reach the adapter and location.
 */
package com.dalnetec.location;

import android.view.View;

import com.dalnetec.widget.ToggleLayout;

final class ToggleCollapseListener
    implements android.view.View.OnClickListener
{

    final LocationListAdapter owner;
    final SavedLocation location;
    private ToggleLayout layout;

    ToggleCollapseListener(LocationListAdapter owner, ToggleLayout layout, SavedLocation location)
    {
        this.owner = owner;
        this.layout = layout;
        this.location = location;
    }

    @Override
    public final void onClick(View view)
    {
        // Set before toggle() so the listener is in place for this toggle.
        layout.setToggleListener(new DeleteOnMenuClosedListener(this));
        layout.toggle();
    }
}
