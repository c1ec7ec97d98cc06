/*
 * A preference row in a two-line list layout that shows the lightning plugin's title and whether
 * it is installed; clicking the row launches the plugin. The constructor registers the row as a
 * listener, and addListener calls back at once, before any views exist. updateViews therefore does
 * nothing until onCreateView binds the two text views, and it then runs again on each state
 * change.
 */
package com.dalnetec.plugin;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetec.mycast.full.R;

public final class LightningPluginPreference extends Preference implements PluginStateListener {
    private Plugin plugin = null;
    private TextView titleView = null;
    private TextView summaryView = null;

    public LightningPluginPreference(Context context, Plugin plugin) {
        super(context);

        this.plugin = plugin;
        this.plugin.addListener(this);

        setLayoutResource(android.R.layout.simple_list_item_2);
    }

    private void updateViews() {
        // Guards against callbacks that arrive before onCreateView or on a view that is not bound.
        if (titleView == null || summaryView == null) return;

        titleView.setText(R.string.lightning_plugin_title);

        // Inactive shows the description text, active shows the installed text; colours are
        // lighter when active.
        if (!plugin.isActive()) {
            summaryView.setText(R.string.lightning_plugin_description);
        } else {
            summaryView.setText(R.string.plugin_installed);
        }

        if (plugin.isActive()) {
            titleView.setTextColor(0xFFEEEEEE);
            summaryView.setTextColor(0xFF999999);
        } else {
            titleView.setTextColor(0xFF666666);
            summaryView.setTextColor(0xFF555555);
        }
    }

    // callbacks

    @Override
    public final void onStateChanged(Plugin plugin) {
        // Only reacts to changes of its own plugin.
        if (plugin.equals(this.plugin)) {
            updateViews();
        }
    }

    // Views

    @Override
    protected final void onClick() {
        this.plugin.launch();
    }


    @Override
    protected final View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        titleView = (TextView)view.findViewById(android.R.id.text1);
        summaryView = (TextView)view.findViewById(android.R.id.text2);

        updateViews();

        return view;
    }
}
