package com.dalnetec.mycast.full;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnetec.service.Host;

/**
 * The start: creates the application and the launcher activity through the manifest, as the
 * device would, accepts the terms as a first-time user does, lets the data arrive from the
 * stand-in server and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void homeScreenComesUp() {
        Host.startServer();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyCastApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        assertEquals(MyCastActivity.class.getName(), launch.getComponent().getClassName());

        MyCastActivity home = (MyCastActivity) Robolectric.buildActivity(MyCastActivity.class, launch).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Terms dialog shown: " + (terms != null && terms.isShowing()));
        if (terms != null && terms.isShowing()) {
            terms.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        Host.settle();

        String name = text(home, R.id.main_header_name_text_view);
        String city = text(home, R.id.main_header_city_name_text_view);
        String temperature = text(home, R.id.home_icon_currents_temperature);
        String condition = text(home, R.id.theme_condition);
        System.out.println("Header: " + name + " / " + city);
        System.out.println("Tiles: currents " + temperature + ", forecast, maps, alerts, social");
        System.out.println("Condition: " + condition);
        System.out.println("Dashboard drawer: " + (home.findViewById(R.id.drawer) != null));

        assertTrue(name.length() > 0);
        assertTrue(temperature.length() > 0);
        assertTrue(condition.length() > 0);
        for (int id : new int[] { R.id.home_icon_currents_area, R.id.home_icon_forecast_area,
                R.id.home_icon_maps_area, R.id.home_icon_alerts_area, R.id.home_icon_social_area }) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }
}
