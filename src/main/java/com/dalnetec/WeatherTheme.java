package com.dalnetec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalnetec.mycast.full.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Class representing a weather theme.
 *
 */
public final class WeatherTheme {
    /**
     * Each theme array holds the background drawable at index 0, the top color at 1, the bottom
     * color at 2 and the label at 3.
     */
    private Drawable background;
    private int topColor, bottomColor, fallbackTopColor, fallbackBottomColor;
    private String conditionLabel, temperatureLabel;
    private Drawable conditionImage;
    /**
     * Listeners are added and removed through a synchronized list; loadTheme notifies them in
     * insertion order.
     */
    private final List listeners = Collections.synchronizedList(new ArrayList());
    private boolean useLocalColors;
    
    /**
     * Starts on condition 0 with both labels set to the unavailable string. The fallback colors
     * stay 0 until setFallbackColors is called.
     */
    public WeatherTheme(Context context) {
        loadTheme(context, 0,
                context.getString(R.string.unavailable),
                context.getString(R.string.unavailable));
        // This is set after loadTheme, so the first theme always reports its own colors until
        // setUseLocalColors(false) is called.
        this.useLocalColors = true;
    }
    
    /**
     * Maps a condition code to its theme array. Night codes are the day code plus 100 (16 -> 116
     * gives mostlyclearnight). Codes with no case fall through to clear.
     */
    private static int getThemeArrayId(int condition) {
        int themeArrayId;
        switch (condition) {
        case 0:
        default:
            themeArrayId = R.array.clear;
            break;
        case 11:
            themeArrayId = R.array.partlycloudy;
            break;
        case 12:
        case 15:
            themeArrayId = R.array.mostlycloudy;
            break;
        case 16:
            themeArrayId = R.array.mostlyclear;
            break;
        case 14:
        case 39:
        case 52:
            themeArrayId = R.array.fair;
            break;
        case 10:
        case 34:
            themeArrayId = R.array.cloudy;
            break;
        case 13:
            themeArrayId = R.array.fog;
            break;
        case 125:
            themeArrayId = R.array.mistnight;
            break;
        case 25:
            themeArrayId = R.array.mist;
            break;
        case 29:
        case 33:
        case 37:
        case 38:
        case 26:
        case 32:
        case 35:
            themeArrayId = R.array.haze;
            break;
        case 30:
            themeArrayId = R.array.hail;
            break;
        case 2:
        case 18:
        case 36:
        case 48:
            themeArrayId = R.array.rain;
            break;
        case 1:
        case 17:
        case 20:
        case 21:
        case 27:
        case 44:
            themeArrayId = R.array.lightrain;
            break;
        case 7:
        case 8:
        case 42:
        case 47:
            themeArrayId = R.array.snow;
            break;
        case 9:
            themeArrayId = R.array.heavysnow;
            break;
        case 5:
        case 31:
        case 43:
        case 51:
            themeArrayId = R.array.rainsnow;
            break;
        case 40:
        case 41:
        case 3:
        case 19:
            themeArrayId = R.array.heavyrain;
            break;
        case 4:
        case 6:
        case 45:
        case 46:
        case 49:
        case 50:
            themeArrayId = R.array.rainsnow;
            break;
        case 109:
            themeArrayId = R.array.heavysnownight;
            break;
        case 107:
        case 108:
        case 142:
        case 147:
            themeArrayId = R.array.snownight;
            break;
        case 114:
        case 139:
        case 152:
            themeArrayId = R.array.fairnight;
            break;
        case 110:
        case 134:
            themeArrayId = R.array.cloudynight;
            break;
        case 113:
            themeArrayId = R.array.fognight;
            break;
        case 126:
        case 129:
        case 132:
        case 133:
        case 135:
        case 137:
        case 138:
            themeArrayId = R.array.hazenight;
            break;
        case 130:
            themeArrayId = R.array.hailnight;
            break;
        case 22:
        case 23:
        case 24:
        case 28:
        case 122:
        case 123:
        case 124:
        case 128:
            themeArrayId = R.array.thunderstorm;
            break;
        case 100:
            themeArrayId = R.array.clearnight;
            break;
        case 101:
        case 117:
        case 120:
        case 121:
        case 127:
        case 144:
            themeArrayId = R.array.lightrainnight;
            break;
        case 102:
        case 118:
        case 136:
        case 148:
            themeArrayId = R.array.rainnight;
            break;
        case 103:
        case 119:
        case 140:
        case 141:
            themeArrayId = R.array.heavyrainnight;
            break;
        case 131:
        case 143:
        case 145:
        case 146:
        case 149:
        case 150:
        case 151:
        case 104:
        case 105:
        case 106:
            themeArrayId = R.array.rainsnownight;
            break;
        case 115:
        case 112:
            themeArrayId = R.array.mostlycloudynight;
            break;
        case 116:
            themeArrayId = R.array.mostlyclearnight;
            break;
        case 111:
            themeArrayId = R.array.partlycloudynight;
            break;
        }
        return themeArrayId;
    }
    
    /**
     * Adds 30 to each channel, capped at 255, and returns an opaque color. For example, red 128,
     * green 16, blue 240 becomes 158, 46, 255.
     */
    private static int brighten(int color) {
        int r = Color.red(color);
        int b = Color.blue(color);
        int g = Color.green(color);
        return Color.rgb(Math.min(r + 30, 255), Math.min(g + 30, 255),
                Math.min(b + 30, 255));
    }
    
    /**
     * Updates the theme to match a different weather condition.
     * 
     * @param condition
     *            the condition to load
     * @param temperatureLabel
     *            the label for the temperature
     * @param conditionLabel
     *            the label for the condition
     */
    public final void loadTheme(Context context, int condition,
            String temperatureLabel, String conditionLabel) {
        
        // The theme chooser preferences take priority over the condition and labels passed in.
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(context);
        
        if (prefs.getBoolean("theme_chooser_enabled", false)) {
            // The stored condition is a string and must parse as an integer, or parseInt throws
            // NumberFormatException.
            condition = Integer.parseInt(prefs.getString(
                "theme_chooser_condition", "0"));
            if (prefs.getBoolean("theme_chooser_night", false)) {
                // Uses the same +100 night offset as getThemeArrayId, so chosen condition 11 with
                // night on gives 111.
                condition += 100;
            }
            String unknown = context.getString(R.string.unavailable);
            conditionLabel = prefs.getString(
                "theme_chooser_condition_entry", unknown);
            temperatureLabel = prefs.getString(
                "theme_chooser_temperature_entry", unknown);
        }
        
        Resources resources = context.getResources();
        int themeArrayId = getThemeArrayId(condition);
        TypedArray ta = null;
        try {
            ta = resources.obtainTypedArray(themeArrayId);
            background = ta.getDrawable(0);
        }
        catch (Resources.NotFoundException e) {
            if (ta != null) {
                ta.recycle();
            }
            ta = resources.obtainTypedArray(getThemeArrayId(11));
            background = ta.getDrawable(0);
        }
        // Missing top or bottom colors both default to theme_clear_light.
        topColor = ta.getColor(1, resources.getColor(
                R.color.theme_clear_light));
        bottomColor = ta.getColor(2, resources.getColor(
                R.color.theme_clear_light));
        ta.recycle();
        // Labels are stored before the listeners run, so onThemeChanged reads the new values.
        this.conditionLabel = conditionLabel;
        this.temperatureLabel = temperatureLabel;
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        // Pads the code to at least three digits: 16 looks up "condition016" and 116 looks up
        // "condition116".
        format.setMinimumIntegerDigits(3);
        
        int resId = resources.getIdentifier("condition"
            + format.format(condition), "drawable", context.getPackageName());
        
        // getIdentifier returns 0 when no drawable exists. The image is then null, and
        // getConditionImage callers must handle that.
        if (resId != 0) {
            conditionImage = resources.getDrawable(resId);
        }
        else {
            conditionImage = null;
        }
        
        // Listeners run only after every field is updated, on the thread that called loadTheme.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ThemeListener) it.next()).onThemeChanged(this);
        }
    }
    
    /**
     * Gets the color to use for the bottom of most of the UI.
     * 
     * @return a color value encoded as an RGB int
     */
    private int getBottomColor() {
        return this.useLocalColors ? this.bottomColor : this.fallbackBottomColor;
    }
    
    /**
     * Adds the theme background to the provided views.
     * 
     * @param views
     *            the views to apply the theme to.
     */
    public final void applyBackground(View... views) {
        for (final View view : views) {
            if (view != null) {
                view.setBackgroundDrawable(background);
            }
        }
    }
    
    /**
     * Gets the background drawable of the current theme.
     * 
     * @return the background drawable
     */
    public final Drawable getBackgroundDrawable() {
        return background;
    }
    
    /**
     * Gets the label for the weather condition.
     * 
     * @return the label for the weather condition
     */
    public final CharSequence getConditionLabel() {
        return conditionLabel;
    }
    
    /**
     * Gets the label for the temperature.
     * 
     * @return the label for the temperature
     */
    public final CharSequence getTemperatureLabel() {
        return temperatureLabel;
    }
    
    /**
     * Gets the picture for the weather condition.
     * 
     * @return the picture for the weather condition
     */
    public final Drawable getConditionImage() {
        return conditionImage;
    }
    
    /**
     * Registers a theme listener to receive future theme changes.
     * 
     * @param listener
     *            the listener to register.
     */
    public final void addListener(ThemeListener listener) {
        this.listeners.add(listener);
    }
    
    /**
     * Registers a theme listener to stop receiving theme changes.
     * 
     * @param listener
     *            the listener to de-register.
     */
    public final void removeListener(ThemeListener listener) {
        this.listeners.remove(listener);
    }
    
    /**
     * Selects how to determine the current top and bottom colors. If this is
     * disabled, the fallback colors set via setFallbackColors() will be used
     * instead of the local color fields.
     * 
     * @param useLocalColors
     *            if true, local color fields will be used
     */
    public final void setUseLocalColors(boolean useLocalColors) {
        this.useLocalColors = useLocalColors;
    }
    
    /**
     * Gets the color to use for the top of most of the UI.
     * 
     * @return a color value encoded as an RGB int
     */
    public final int getTopColor() {
        return this.useLocalColors ? this.topColor : this.fallbackTopColor;
    }
    
    /**
     * Sets the fallback top and bottom colors. They are only used while
     * setUseLocalColors() is set to false.
     * 
     * @param fallbackTopColor
     *            the top color, encoded as a RGB int
     * @param fallbackBottomColor
     *            the bottom color, encoded as a RGB int
     */
    public final void setFallbackColors(int fallbackTopColor,
            int fallbackBottomColor) {
        this.fallbackTopColor = fallbackTopColor;
        this.fallbackBottomColor = fallbackBottomColor;
    }
    
    /**
     * The focused state must be added before the empty state set. StateListDrawable picks the
     * first matching entry, and an empty set matches every state.
     */
    public final StateListDrawable getBackgroundSelector() {
        GradientDrawable focused = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        brighten(getTopColor()),
                        brighten(getBottomColor()) });
        GradientDrawable normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { getTopColor(), getBottomColor() });
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_focused }, focused);
        selector.addState(new int[0], normal);
        return selector;
    }
    
    /**
     * Builds a new drawable on each call from the colors current at that moment.
     */
    public final GradientDrawable getGradientDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                getTopColor(), getBottomColor() });
    }
}
