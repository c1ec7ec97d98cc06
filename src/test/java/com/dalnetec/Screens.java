/*
 * Helpers the Robolectric tests import statically to read text by view id, tap preference rows and
 * find dashboard tiles.
 */
package com.dalnetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetec.mycast.full.R;

/** Lookups on the app's screens that the test classes share. */
public final class Screens {
    private Screens() {
    }

    /**
     * Cast to TextView, so the id must name a TextView inside the activity's layout.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the settings screen's row of the given preference and lets the main looper run. */
    public static void clickRow(PreferenceActivity screen, Preference preference) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + preference.getKey());
    }

    /** The dashboard tile frame (the view its item listens on) whose title is the given one. */
    public static View tile(Activity activity, String title) {
        ViewGroup contents = activity.findViewById(R.id.dashboard_contents);
        for (int i = 0; i < contents.getChildCount(); i++) {
            TextView label = contents.getChildAt(i).findViewById(R.id.home_item_title_text_view);
            if (label != null && title.contentEquals(label.getText())) {
                View frame = label;
                while (shadowOf(frame).getOnClickListener() == null) {
                    frame = (View) frame.getParent();
                }
                return frame;
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
