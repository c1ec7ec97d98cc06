/*
 * A sliding drawer that hosts the dashboard, follows theme changes and saves whether it was open
 * and in edit mode. It registers a theme listener when constructed and removes it on detach, where
 * it also releases the handle, widget control and dashboard view trees. After inflation it looks
 * up those child views and posts an update with the current theme. The open and editing flags
 * travel in SavedState, which writes them as two ints after the superclass state and is rebuilt
 * through SavedStateCreator.
 */
package com.dalnetec.home;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

import com.dalnetec.DCIApplication;
import com.dalnetec.ThemeListener;
import com.dalnetec.WeatherTheme;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;

public class DashboardDrawer extends SlidingDrawer {

    /**
     * Kept in a field so the instance registered in the constructor is the same one removed on
     * detach.
     */
    private final ThemeListener listener = new DrawerCallback(this);
    DashboardView dashboard;
    View dashHandle;
    View widgetControl;

    public DashboardDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        DCIApplication.getThemeManager().addListener(listener);
        setFocusableInTouchMode(true);
    }

    final void notifyChanged(WeatherTheme theme) {
        // Posting defers the theme update to a later turn of the view's message queue instead of
        // applying it inline.
        post(new DrawerUpdateRunnable(this, theme));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DCIApplication.getThemeManager().removeListener(listener);
        clearFocus();

        AppUtils.releaseViewTree(dashHandle);
        AppUtils.releaseViewTree(widgetControl);
        AppUtils.releaseViewTree(dashboard);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dashboard = (DashboardView) findViewById(R.id.dashboard_scrollView);
        widgetControl = findViewById(R.id.widget_control);
        dashHandle = findViewById(R.id.dash_handle);

        // The theme manager itself is passed as the WeatherTheme, so the drawer gets the current
        // theme right after its children are found.
        notifyChanged(DCIApplication.getThemeManager());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState below.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        if (saved.drawerOpen) {
            // The editing flag is applied only when the drawer was open, and dashboard must
            // already have been set by onFinishInflate.
            open();
            if (saved.editing) {
                dashboard.setEditing(true);
                // Shows the mask over the widget edit panel so the screen matches edit mode.
                findViewById(R.id.widget_edit_panel_mask).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState saved = new SavedState(superState);

        saved.drawerOpen = isOpened();
        // dashboard is set in onFinishInflate.
        saved.editing = dashboard != null && dashboard.isEditing();

        return saved;
    }

    static class SavedState extends BaseSavedState {
        boolean drawerOpen;
        boolean editing;

        SavedState( Parcel in )
        {
            super(in);
            // Reads the two flags in the order writeToParcel wrote them; any nonzero int counts as
            // true.
            drawerOpen = (in.readInt() != 0);
            editing = (in.readInt() != 0);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /* (non-Javadoc)
        * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
        */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Each boolean is written as a 1 or 0 int, after the superclass state.
            out.writeInt(drawerOpen ? 1 : 0);
            out.writeInt(editing ? 1 : 0);
        }

        // Creator that restores this state from a parcel
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    }
}
