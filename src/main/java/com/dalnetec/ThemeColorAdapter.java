/*
 * Lists 44 selectable color schemes for a picker: 11 plain colors followed by 33 weather themes
 * read from array resources. The constructor fills three parallel arrays, labels, topColors and
 * bottomColors, once, and getView draws each row as its label beside a top-to-bottom gradient of
 * that position's two colors. Item and id are both the position, so a selection maps back to these
 * arrays by index; topColors and bottomColors are package-visible so other classes in the package
 * can read a chosen pair.
 */
package com.dalnetec;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetec.units.AppUtils;
import com.dalnetec.mycast.full.R;

/**
 * ListAdapter that allows selection of themes.
 *
 */
public final class ThemeColorAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * One label per row: the color names first, then the string at index 3 of each theme array.
     */
    private final String[] labels;
    /**
     * Parallel to labels; entry i holds the gradient's top and bottom colors for row i.
     */
    final int[] topColors, bottomColors;
    /**
     * colorNames and colorValues must keep the same length and order, since one fills the leading
     * labels and the other the leading colors of the same rows.
     */
    private static final String[] colorNames = new String[] { "Red", "Orange",
            "Yellow", "Green", "Cyan", "Blue", "Magenta", "Pink", "White",
            "Gray", "Black" };
    /**
     * Fully opaque ARGB values, each turned into a lightened top and darkened bottom below.
     */
    private static final int[] colorValues = new int[] { 0xFF880000,
            0xFFEE761A, 0xFFCCBC00, 0xFF008800, 0xFF008888, 0xFF000088,
            0xFF880088, 0xFFFF7BEC, 0xFFFFFFFF, 0xFF888888, 0xFF000000, };
    private final Context context;
    
    public ThemeColorAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // Resources are read through the application context; only the inflater uses the context
        // that was passed in.
        this.context = context.getApplicationContext();
        
        // theme array IDs
        int[] themeIds = new int[] { R.array.clear, R.array.partlycloudy,
                R.array.mostlycloudy, R.array.mostlyclear, R.array.fair,
                R.array.cloudy, R.array.fog, R.array.mist, R.array.rain,
                R.array.heavyrain, R.array.thunderstorm, R.array.heavysnow,
                R.array.rainsnow, R.array.snow, R.array.haze, R.array.hail,
                R.array.clearnight, R.array.partlycloudynight,
                R.array.mostlycloudynight, R.array.mostlyclearnight,
                R.array.fairnight, R.array.cloudynight, R.array.fognight,
                R.array.mistnight, R.array.lightrainnight, R.array.rainnight,
                R.array.heavyrainnight, R.array.thunderstorm,
                R.array.heavysnownight, R.array.rainsnownight,
                R.array.snownight, R.array.hazenight, R.array.hailnight };
        
        // 11 colors plus 33 theme ids gives 44 rows.
        int totalSize = colorValues.length + themeIds.length;
        labels = new String[totalSize];
        topColors = new int[totalSize];
        bottomColors = new int[totalSize];
        Resources res = this.context.getResources();
        
        // copy colors into color arrays initially
        int position = 0;
        while (position < colorValues.length) {
            // A plain color becomes a gradient running from a lightened version of itself at the
            // top to a darkened one at the bottom.
            topColors[position] = AppUtils.lighten(colorValues[position]);
            bottomColors[position] = AppUtils.darken(colorValues[position]);
            position++;
        }
        
        // copy labels and colors from themes
        System.arraycopy(colorNames, 0, labels, 0, colorNames.length);
        int themeIndex = 0;
        // position continues from 11, so theme entries fill positions 11 to 43 while themeIndex
        // runs from 0 to 32.
        while (position < totalSize) {
            // Each theme array is read by index: 1 is the top color, 2 the bottom color and 3 the
            // label; a missing color falls back to theme_clear_light or theme_clear_dark.
            TypedArray ta = res.obtainTypedArray(themeIds[themeIndex]);
            topColors[position] = ta.getColor(1, res
                .getColor(R.color.theme_clear_light));
            bottomColors[position] = ta.getColor(2, res
                .getColor(R.color.theme_clear_dark));
            labels[position] = ta.getString(3);
            // recycle releases the TypedArray, so it must come after the last read from it.
            ta.recycle();
            position++;
            themeIndex++;
        }
    }
    
    @Override
    public final int getCount() {
        // The row count is the combined number of plain colors and themes.
        return labels.length;
    }
    
    @Override
    public final Object getItem(int position) {
        // The position itself is the item, so callers index topColors and bottomColors directly
        // with it.
        return position;
    }
    
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        ViewHolder holder;
        
        // A new row is inflated and its two views cached in the tag; a recycled row reuses the
        // cached views without looking them up again.
        if (convertView == null) {
            view = inflater.inflate(R.layout.themecolor, null);
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.themecolor_text);
            holder.icon = (ImageView) view.findViewById(R.id.themecolor_icon);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.label.setText(labels[position]);
        
        
        int topColor = topColors[position];
        int bottomColor = bottomColors[position];
        
        // A new GradientDrawable is built on every bind, because each row has its own pair of
        // colors.
        holder.icon.setImageDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor }));
        return view;
    }
}
