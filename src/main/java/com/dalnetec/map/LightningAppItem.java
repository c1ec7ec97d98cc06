/*
 * Plugin entry for a companion lightning app: refresh switches the plugin to active or inactive
 * according to whether the plugin manager reports it installed, and launch either starts the
 * package or opens its store listing, depending on that state. The getters supply the values the
 * PluginInfo interface asks for.
 */
package com.dalnetec.map;

import com.dalnetec.plugin.Plugin;
import com.dalnetec.plugin.PluginInfo;
import com.dalnetec.plugin.PluginManager;

/**
 * App ID for Lightning App.
 */

public class LightningAppItem extends Plugin implements PluginInfo {
    @Override
    protected final void refresh() {
        if (PluginManager.getInstance().isInstalled(this)) {
            activate();
        } else {
            deactivate();
        }
    }
    
    @Override
    public final String getMetaDataKey() {
        return "key";
    }
    
    @Override
    public final String getPackageName() {
        // The same package name is used to launch the installed app and to build the store URL.
        return "com.dci.mycast.lightning";
    }
    
    @Override
    public final String getExpectedValue() {
        return "253861793126644828695a455f";
    }

    @Override
    public final void launch() {
    	// Starts the plugin app while it is installed, otherwise opens its store page.
    	if (isActive()) PluginManager.getInstance().launchPackage(getPackageName());
    	else openUrl("market://details?id=" + getPackageName());
	}
}
