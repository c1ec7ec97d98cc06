/*
 * Checks the theme manager against the resources it draws from: each expected background and
 * gradient colour is resolved through Robolectric's record of the resource a drawable was created
 * from. Tests either let the home screen load data from Host and compare with the cached current
 * conditions, or call loadTheme directly with chosen codes. The widget tests create widgets
 * through the shadow AppWidgetManager and read their inflated views.
 */
package com.dalnetec;

import static com.dalnetec.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.dalnetec.currents.CurrentConditions;
import com.dalnetec.location.SavedLocation;
import com.dalnetec.mycast.full.MyCastActivity;
import com.dalnetec.mycast.full.MyCastMapWidgetProvider;
import com.dalnetec.mycast.full.MyCastThemeColorListActivity;
import com.dalnetec.mycast.full.MyCastWidgetProvider;
import com.dalnetec.mycast.full.R;
import com.dalnetec.service.Host;
import com.dalnetec.units.AppUtils;
import com.dalnetec.units.WeatherUnits;
import com.dalnetec.weather.WeatherManager;

/**
 * WeatherTheme (the condition's background, colours and labels, the chooser and the fallback
 * colours), the theme colour list and the weather app widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndWidgetTest {
    private Application app;

    @Before
    public void setUp() {
        // Prepares Host before any activity or widget is built.
        Host.startAccepted();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Background work that the test began ends within it, not while Robolectric resets.
        Host.settle();
    }

    @Test
    public void homeScreenWearsTheStationsThemeAndTheChooserOverridesIt() {
        ActivityController<MyCastActivity> controller = Robolectric.buildActivity(MyCastActivity.class).setup();
        // Waits for the home screen's data so the cached currents below are set.
        Host.settle();
        MyCastActivity home = controller.get();
        WeatherTheme theme = DCIApplication.getThemeManager();
        // The cached currents give the expected label, temperature and condition code.
        CurrentConditions currents = WeatherManager.getInstance().getCurrentsCached();

        assertEquals(currents.getWxDescription(), theme.getConditionLabel().toString());
        assertEquals(WeatherUnits.formatTemperatureWithUnit(currents.getTemp()), theme.getTemperatureLabel().toString());
        assertEquals(currents.getWxDescription(), text(home, R.id.theme_condition));
        // Identity check: the layout must hold the theme's own drawable instance, not an equal
        // copy.
        assertTrue(home.findViewById(R.id.main_all_encompassing_layout).getBackground() == theme.getBackgroundDrawable());
        // The background and the gradient colours come from the same theme array, a night one for
        // a night code (thunderstorms share one).
        String name = app.getResources().getResourceEntryName(shadowOf(theme.getBackgroundDrawable()).getCreatedFromResId());
        String array = name.substring("theme_".length());
        TypedArray colours = app.getResources().obtainTypedArray(app.getResources().getIdentifier(array, "array", app.getPackageName()));
        assertEquals(colours.getColor(1, 0), theme.getTopColor());
        assertColours(theme.getGradientDrawable(), colours.getColor(1, 0), colours.getColor(2, 0));
        if (!array.equals("thunderstorm")) {
            // Codes of 100 and up pick the night array; the thunderstorm array is used for both,
            // so it is exempt.
            assertEquals(currents.getWxTypeCode() >= 100, array.endsWith("night"));
        }

        // The chooser's condition, night flag and labels win on the next load.
        prefs().edit().putBoolean("theme_chooser_enabled", true).putString("theme_chooser_condition", "11")
                .putBoolean("theme_chooser_night", true).putString("theme_chooser_condition_entry", "Partly cloudy")
                .putString("theme_chooser_temperature_entry", "99°").commit();
        // Pausing and resuming makes the home screen load the theme again from preferences.
        controller.pause().resume();
        assertEquals("Partly cloudy", text(home, R.id.theme_condition));
        assertEquals("99°", theme.getTemperatureLabel().toString());
        // Condition 11 with the night flag set resolves to the partly cloudy night background.
        assertEquals(R.drawable.theme_partlycloudynight, shadowOf(theme.getBackgroundDrawable()).getCreatedFromResId());
    }

    @Test
    public void conditionCodesPickDayAndNightThemesAndFallbackColoursOverride() {
        WeatherTheme theme = DCIApplication.getThemeManager();
        // Each row: condition code, expected colour array, expected background drawable.
        int[][] cases = {
            { 16, R.array.mostlyclear, R.drawable.theme_mostlyclear },
            { 116, R.array.mostlyclearnight, R.drawable.theme_mostlyclearnight },
            { 9, R.array.heavysnow, R.drawable.theme_heavysnow },
            { 109, R.array.heavysnownight, R.drawable.theme_heavysnownight },
            { 122, R.array.thunderstorm, R.drawable.theme_thunderstorm },
            { 99, R.array.clear, R.drawable.theme_clear },
        };
        for (int[] c : cases) {
            // Each load replaces the background and gradient, so each row is checked right after
            // its own load.
            theme.loadTheme(app, c[0], "70°", "label");
            TypedArray colours = app.getResources().obtainTypedArray(c[1]);
            assertEquals("code " + c[0], c[2], shadowOf(theme.getBackgroundDrawable()).getCreatedFromResId());
            assertColours(theme.getGradientDrawable(), colours.getColor(1, 0), colours.getColor(2, 0));
        }
        assertNotNull(theme.getConditionImage());
        // A locale with other digits still finds the condition picture.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ar", "EG"));
            theme.loadTheme(app, 16, "70°", "label");
        } finally {
            Locale.setDefault(locale);
        }
        assertNotNull(theme.getConditionImage());

        // With weather colours off the custom (fallback) colours are used.
        theme.setFallbackColors(0xFF102030, 0xFF405060);
        // Fallback colours set first, then weather colours switched off; the top colour then
        // equals the first fallback argument.
        theme.setUseLocalColors(false);
        assertEquals(0xFF102030, theme.getTopColor());
        assertColours(theme.getGradientDrawable(), 0xFF102030, 0xFF405060);
    }

    @Test
    public void colourListChoiceIsStoredAndApplied() {
        // Weather colours are turned off first, so a chosen colour shows up in getTopColor.
        DCIApplication.getThemeManager().setUseLocalColors(false);
        ActivityController<MyCastThemeColorListActivity> controller =
                Robolectric.buildActivity(MyCastThemeColorListActivity.class).setup();
        ListView list = controller.get().getListView();
        // Eleven plain colours, then the 33 weather themes.
        assertEquals(44, list.getAdapter().getCount());
        // Row 5 is built directly from the adapter to read its label and icon without a click.
        View row = list.getAdapter().getView(5, null, list);
        assertEquals("Blue", ((TextView) row.findViewById(R.id.themecolor_text)).getText().toString());
        // The icon gradient goes from the lightened base colour at the top to the darkened one at
        // the bottom.
        assertColours((GradientDrawable) ((ImageView) row.findViewById(R.id.themecolor_icon)).getDrawable(),
                AppUtils.lighten(0xFF000088), AppUtils.darken(0xFF000088));

        // A tap stores both shades, applies the light one as top colour and finishes with
        // RESULT_OK.
        shadowOf(list).performItemClick(5);
        assertEquals(AppUtils.lighten(0xFF000088), prefs().getInt("theme_color_custom_light", 0));
        assertEquals(AppUtils.darken(0xFF000088), prefs().getInt("theme_color_custom_dark", 0));
        assertEquals(AppUtils.lighten(0xFF000088), DCIApplication.getThemeManager().getTopColor());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void widgetShowsTheCurrentLocationsConditions() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, so the location name is shown before any
        // weather data arrives.
        int id = widgets.createWidget(MyCastWidgetProvider.class, R.layout.weather_widget);
        SavedLocation location = DCIApplication.getLocationProvider().getLocation();
        assertEquals(location.getDisplayName(), text(widgets.getViewFor(id), R.id.weather_widget_location));

        // Data arriving for the home screen refreshes the widget.
        Robolectric.buildActivity(MyCastActivity.class).setup();
        Host.settle();
        CurrentConditions currents = WeatherManager.getInstance().getCurrentsCached();
        View view = widgets.getViewFor(id);
        assertEquals(WeatherUnits.formatTemperatureWithUnit(currents.getTemp()), text(view, R.id.weather_widget_temperature));
        assertEquals(currents.getWxDescription(), text(view, R.id.weather_widget_condition));
        Drawable icon = ((ImageView) view.findViewById(R.id.weather_widget_icon)).getDrawable();
        // For example, condition code 7 must map to the resource named condition007.
        assertEquals(String.format("condition%03d", currents.getWxTypeCode()),
                app.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()));

        // A tap opens the home screen.
        view.findViewById(R.id.weather_widget_body).performClick();
        // Idling the main looper runs the click before the started activity is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyCastActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void mapWidgetShowsTheUpdateTime() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyCastMapWidgetProvider.class, R.layout.dci_map_widget);
        // Polls for up to a minute, settling Host between checks, until the timestamp text is set.
        long end = System.currentTimeMillis() + 60000;
        while (text(widgets.getViewFor(id), R.id.dci_map_widget_timestamp).isEmpty() && System.currentTimeMillis() < end) {
            Host.settle();
        }
        // Twelve-hour time such as Updated 9:05 AM.
        assertTrue(text(widgets.getViewFor(id), R.id.dci_map_widget_timestamp).matches("Updated \\d{1,2}:\\d\\d [AP]M"));
    }

    /**
     * GradientDrawable colours in order: index 0 is the top colour, index 1 the bottom.
     */
    private static void assertColours(GradientDrawable gradient, int top, int bottom) {
        int[] colours = gradient.getColors();
        assertEquals(top, colours[0]);
        assertEquals(bottom, colours[1]);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
