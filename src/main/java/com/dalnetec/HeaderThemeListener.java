/*
 * Adapts a DCIHeader to ThemeListener so each theme change is passed straight to the header's
 * applyTheme.
 */
package com.dalnetec;

final class HeaderThemeListener implements ThemeListener {
    
    private DCIHeader header;
    
    HeaderThemeListener(DCIHeader header) {
        this.header = header;
    }
    
    @Override
    public final void onThemeChanged(WeatherTheme theme) {
        this.header.applyTheme(theme);
    }
    
}
