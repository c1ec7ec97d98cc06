/*
 * Holds a header and a theme so that, when run, the header's background is set to a fresh gradient
 * from the theme's current top and bottom colors.
 */
package com.dalnetec;

final class HeaderThemeRunnable implements Runnable {
    
    private DCIHeader header;
    private WeatherTheme theme;
    
    HeaderThemeRunnable(DCIHeader header, WeatherTheme theme) {
        this.header = header;
        this.theme = theme;
    }
    
    @Override
    public final void run() {
        header.setBackgroundDrawable(theme.getGradientDrawable());
    }
    
}
