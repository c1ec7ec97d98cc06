/*
 * Runs the main screen's header: a location name area, a refresh button, a home button, and a
 * drop-down location list anchored under the header. The constructor looks up the views, registers
 * this object as their click listener and shows placeholder text. refreshHeader later fills in the
 * name and city from the location provider's current location. It is called directly on a station
 * change, while a location change posts an UpdateRunnable to the name view instead. Clicks toggle
 * the list, go home, or refresh through the optional RefreshListener, and release undoes this
 * wiring.
 */
package com.dalnetec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetec.location.LocationChangeListener;
import com.dalnetec.location.LocationListDialog;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.R;
import com.dalnetec.units.HomeIntent;
import com.dalnetec.widget.DCIProgress;

public final class MainHeader implements android.view.View.OnClickListener, LocationChangeListener {

    private final View                       rootView;
    private final DCIActivity activity;
    /**
     * This listener is optional: it is null until setListener is called and again after release,
     * and the refresh click checks for null.
     */
    private       RefreshListener			 listener;
    final         LocationListDialog      	 locationPopup;
    private       RelativeLayout 			 nameLayout;
    private       ImageButton				 refreshButton;
    private       View 						 homeButton;
    private       TextView 					 nameText;
    private       TextView					 cityText;
    private		  DCIProgress 				 progress;
    private		  View						 anchorView;

    public MainHeader(DCIActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        this.nameLayout = (RelativeLayout) this.rootView.findViewById(R.id.main_header_name_relative_layout);
        this.nameLayout.setOnClickListener(this);

        this.refreshButton = (ImageButton) this.rootView.findViewById(R.id.main_header_refresh_image_button);
        this.refreshButton.setOnClickListener(this);

        this.homeButton = this.rootView.findViewById(R.id.main_header_home_button);
        this.homeButton.setOnClickListener(this);

        this.nameText = (TextView) this.rootView.findViewById(R.id.main_header_name_text_view);

        this.cityText = (TextView) this.rootView.findViewById(R.id.main_header_city_name_text_view);

        this.progress = (DCIProgress) this.rootView.findViewById(R.id.main_header_dci_progress);

        this.anchorView = this.rootView.findViewById(R.id.location_list_anchor);

        // The placeholders stay until a location is known, and refreshHeader falls back to the
        // same text when there is no current location.
        this.showDefaultText();
        this.locationPopup = new LocationListDialog(this.anchorView, activity);
    }

    private void showDefaultText() {
        this.nameText.setText(R.string.default_location_name);
        this.cityText.setText(R.string.my_location_locating);
    }

    private void dismissPopup() {
        if (this.locationPopup != null) {
            this.locationPopup.dismiss();
        }
    }

    /**
     * Clears the refresh listener, closes the list if it is showing, drops its dismiss listener,
     * and detaches this object from all three views it registered on.
     */
    public final void release() {
        this.listener = null;
        if (this.isPopupShowing()) {
            this.locationPopup.dismiss();
        }
        this.locationPopup.setOnDismissListener(null);

        this.nameLayout.setOnClickListener(null);
        this.homeButton.setOnClickListener(null);
        this.refreshButton.setOnClickListener(null);
    }


    public final void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLocationChanged(SavedLocation location) {
        // Posting queues the update on the name view's UI thread instead of running it inside the
        // callback.
        this.nameText.post(new UpdateRunnable(this));
    }

    @Override
    public final void onStationChanged(SavedLocation location, String stationId) {
        this.refreshHeader();
    }

    public final void refreshHeader() {
        SavedLocation location = DCIApplication.getLocationProvider().getCurrentLocation();

        if (location != null) {
            if (location.isNew()) {
                // The comparison is exact on floats. A new location at exactly (44.9, -93.5) gets
                // the default name, while any other new location, such as (45.0, -93.5), gets the
                // my-location name.
                if (location.getLatitude() == 44.9f && location.getLongitude() == -93.5f) { // Default lat/lon
                    this.nameText.setText(this.activity.getString(R.string.default_location_name));
                } else {
                    this.nameText.setText(this.activity.getString(R.string.my_location_name));
                }
            } else {
                // A saved location that is not new shows its own name.
                this.nameText.setText(location.getName());
            }

            this.cityText.setVisibility(View.VISIBLE);

            // With no city, the city line repeats the location name; otherwise it shows the
            // display name.
            if (TextUtils.isEmpty(location.getCity())) {
                this.cityText.setText(location.getName());
            } else {
                this.cityText.setText(location.getDisplayName());
            }
        } else {
            this.showDefaultText();
        }
    }

    public final boolean isPopupShowing() {
        return (this.locationPopup == null) ? false : this.locationPopup.isShowing();
    }

    public final void showLocationList() {
        // The touch interceptor is cleared, and the list is shown from the root view's queue
        // rather than inside the current call.
        this.locationPopup.setTouchInterceptor(null);
        this.rootView.post(new ShowLocationListRunnable(this));
    }

    @Override
    public final void onClick(View clickedView) {
        if (clickedView == this.homeButton) {
            this.dismissPopup();

            // This is read before the write below. Otherwise it would always be 0 and the
            // dashboard would always close.
            if (DCIApplication.getPreferences().getInt("most_recent_activity", 0) == 0) {
                this.activity.closeDrawer();
            }

            // This marks the home screen as the most recent activity before starting it.
            SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
            editor.putInt("most_recent_activity", 0);
            editor.commit();

            Intent intent = HomeIntent.newHomeIntent(this.activity);
            // CLEAR_TOP brings an existing home activity forward and finishes the activities above
            // it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("SRC", 1);

            this.activity.startActivity(intent);
        } else if (clickedView == this.nameLayout) {
            // A click on the name area toggles the list, closing it if it is open and opening it
            // if it is closed.
            if (this.isPopupShowing()) {
                this.dismissPopup();
            } else {
                this.showLocationList();
            }
        } else if (clickedView == this.refreshButton) {
            this.dismissPopup();

            if (this.listener != null) {
                this.listener.onRefresh();
            }

            // Drawer content is refreshed only while the drawer is open.
            if (this.activity.getHomeController().isDrawerOpened()) {
                this.activity.getHomeController().refreshAll();
            }

            // Location detection is forced on if location is enabled or notifications follow the
            // user. It is never switched off here.
            if (DCIApplication.getLocationProvider().isLocationEnabled() || DCIApplication.getPreferences().getBoolean("preferences_notifications_follow", true)) {
                DCIApplication.getLocationDetector().startDetection(true);
            }
            // Widgets are refreshed on every refresh click, whichever branches above ran.
            DCIApplication.refreshWidgets(this.activity);
        }
    }
}
