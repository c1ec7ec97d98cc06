/*
 * Click listener that opens dialog 1 of a MapActivity; the clicked view is ignored.
 */
package com.dalnetec.map;

import android.view.View;

final class ShowLayerDialogListener
    implements android.view.View.OnClickListener
{
    private MapActivity activity;

    ShowLayerDialogListener(MapActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Opens the activity's dialog with id 1.
     */
    @Override
    public final void onClick(View view)
    {
        activity.showDialog(1);
    }
}
