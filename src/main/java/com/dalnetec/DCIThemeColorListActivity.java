/*
 * List activity backed by ThemeColorAdapter. A tap reads the paired colors at that position,
 * writes them to preferences, passes them to the theme manager, and finishes with RESULT_OK.
 */
package com.dalnetec;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the theme colors. A choice is stored as the custom light and dark colors, applied to the
 * theme manager as its fallback colors, and the list closes.
 */
public class DCIThemeColorListActivity extends ListActivity {

    private ThemeColorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ThemeColorAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // topColors and bottomColors are parallel arrays indexed by list position, so both must be
        // at least as long as the list.
        int light = adapter.topColors[position];
        int dark = adapter.bottomColors[position];

        SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
        editor.putInt("theme_color_custom_light", light);
        editor.putInt("theme_color_custom_dark", dark);
        // commit writes synchronously, so both colors are stored before the theme manager changes
        // and the screen closes.
        editor.commit();

        DCIApplication.getThemeManager().setFallbackColors(light, dark);

        setResult(RESULT_OK);
        finish();
    }
}
