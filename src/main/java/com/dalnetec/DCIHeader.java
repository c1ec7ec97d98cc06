/*
 * Custom RelativeLayout that connects a MainHeader to the location provider, the theme manager and
 * a broadcast receiver. attach creates the MainHeader and registers every listener that release
 * later removes, so release does nothing until attach has run. popupPending carries the popup
 * state across a detach, so isPopupShowing and showLocationList give the same answer with or
 * without a MainHeader. Theme changes arrive through HeaderThemeListener and are applied by
 * posting a HeaderThemeRunnable to the view.
 */
package com.dalnetec;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.DCIProgress;

/**
 * The header view of every screen. It holds a MainHeader between attach and release, follows the
 * theme, and runs its status indicator while data is fetched.
 */
public class DCIHeader extends RelativeLayout {

    /**
     * Public so HeaderProgressReceiver can show and hide it; it stays null until attach looks it
     * up among this layout's children.
     */
    public DCIProgress statusIndicator;

    private MainHeader mainHeader;
    private final HeaderThemeListener themeListener = new HeaderThemeListener(this);
    private final HeaderProgressReceiver progressReceiver = new HeaderProgressReceiver(this);
    /**
     * Location list state kept while no MainHeader is attached (after release, or restored before
     * attach), so it can be reopened once attached.
     */
    private boolean popupPending = false;

    public DCIHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void attach(DCIActivity activity, RefreshListener listener) {
        // findViewById only finds inflated children, so attach must run after the layout has been
        // inflated.
        statusIndicator = (DCIProgress) findViewById(R.id.main_header_dci_progress);

        mainHeader = new MainHeader(activity, this);
        mainHeader.setListener(listener);
        mainHeader.refreshHeader();
        DCIApplication.getLocationProvider().addListener(mainHeader);

        DCIApplication.getThemeManager().addListener(themeListener);
        // Applies the current theme at once instead of waiting for the next change notice.
        applyTheme(DCIApplication.getThemeManager());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalnetec.action.STARTED");
        filter.addAction("com.dalnetec.action.STOPPED");
        getContext().registerReceiver(progressReceiver, filter);
    }

    public final void release() {
        if (mainHeader == null) {
            return;
        }
        // Read before mainHeader is dropped, so isPopupShowing still reports an open popup after
        // release.
        popupPending = mainHeader.isPopupShowing();

        // Undoes each registration made in attach.
        getContext().unregisterReceiver(progressReceiver);
        DCIApplication.getThemeManager().removeListener(themeListener);
        DCIApplication.getLocationProvider().removeListener(mainHeader);

        mainHeader.release();
        mainHeader = null;
    }

    public final boolean isPopupShowing() {
        // True while detached with a saved popup state, or while the attached MainHeader shows its
        // popup.
        return popupPending || (mainHeader != null && mainHeader.isPopupShowing());
    }

    public final void showLocationList() {
        if (mainHeader == null) {
            // Remembered for later, because there is no MainHeader to show the list yet.
            popupPending = true;
        } else {
            popupPending = false;
            mainHeader.showLocationList();
        }
    }

    public final void refreshHeader() {
        if (mainHeader != null) {
            mainHeader.refreshHeader();
        }
    }

    public final void applyTheme(WeatherTheme theme) {
        // Posting defers the theme change to the view's message queue instead of applying it
        // inside the caller.
        post(new HeaderThemeRunnable(this, theme));
    }
}
