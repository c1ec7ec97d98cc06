/*
 * Shows a help dialog each time its view is clicked. The title and message come from the
 * activity's string resources, and the dialog's single neutral Close button is handled by
 * DismissListener, which closes it.
 */
package com.dalnetec.currents;

import android.app.AlertDialog;
import android.view.View;

import com.dalnetec.mycast.full.R;

final class HelpClickListener implements View.OnClickListener {

    private CurrentsActivity activity;

    HelpClickListener(CurrentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setNeutralButton("Close", new DismissListener(this));
        builder.setTitle(this.activity.getResources().getString(R.string.past_24_hr_trends));
        builder.setMessage(this.activity.getResources().getString(R.string.sparkline_context_help));
        builder.show();
    }
}
