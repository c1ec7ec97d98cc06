/*
 * Handles a tap on a row's arrow: it shows the open arrow drawable, toggles the row's layout and
 * swaps the layout's toggle listener around that toggle.
 */
package com.dalnetec.location;

import android.view.View;
import android.widget.ImageView;

import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.ToggleLayout;

final class ToggleArrowListener
    implements android.view.View.OnClickListener
{

    final LocationListAdapter owner;
    final ImageView arrowImage;
    final ToggleLayout layout;

    ToggleArrowListener(LocationListAdapter owner, ImageView arrowImage, ToggleLayout layout)
    {
        this.owner = owner;
        this.arrowImage = arrowImage;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view)
    {
        arrowImage.setImageDrawable(owner.context.getResources().getDrawable(R.drawable.location_more_icon_open_selector));
        layout.setToggleListener(new MenuCloseListener(this));
        layout.toggle();
        // MenuCloseListener is set only for this toggle; ScrollToViewListener replaces it after
        // toggle() returns and stays for later toggles.
        layout.setToggleListener(new ScrollToViewListener(this));
    }
}
