package com.dalnetec.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Singleton which exposes plugin functionality to other components of the application.
 * It is responsible for notifying registered plugins, and for determining if plugins are installed.
 */
public final class PluginManager {
    private static PluginManager instance = null;

	private Context context = null;
    private List plugins = null;

    private PluginManager() {
    }

    /**
     * The instance is created on the first call.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    /**
     * Keeps the application context used to look up and open plugins.
     */
    public final void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adds a plugin once and refreshes its state.
     */
    public final void register(Plugin plugin) {
        if (plugins == null) {
            plugins = new ArrayList();
        }
        if (!plugins.contains(plugin)) {
            plugins.add(plugin);
            plugin.refresh();
        }
    }

    /**
     * Matches the exact class, so a subclass of pluginType is not returned. Returns null when
     * nothing matches or there are no plugins.
     */
    public final Plugin getPlugin(Class pluginType) {
        if (hasPlugins()) {
            Plugin plugin;

            for (Iterator iter = plugins.iterator(); iter.hasNext(); ) {
                plugin = (Plugin)iter.next();
                if (plugin.getClass().equals(pluginType)) {
                    return plugin;
                }
            }
        }

        return null;
    }
    
	/**
	 * Opens a URL in an application that handles ACTION_VIEW intents.
	 */
	protected final void viewUrl(String urlString) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        // The context is the application's, so the activity needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/**
	 * Starts the main activity of an installed package.
	 */
	public final void launchPackage(String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

	/**
	 * Tests if a plugin is installed.
	 */
	public final boolean isInstalled(PluginInfo pluginInfo) {
        // Installed means the package exists and its meta-data maps the key to exactly the
        // expected value. Any exception, including a missing package, gives false.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pluginInfo.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                String value = ai.metaData.getString(pluginInfo.getMetaDataKey());
                return value.equals(pluginInfo.getExpectedValue());
            }
        } catch (Exception e) {
        }
        
        return false;
    }

    /**
     * Causes all plugins to refresh.
     */
    public final void refreshAll() {
        // Refreshes plugins in list order, and does nothing when the list is null or empty.
        if (hasPlugins()) {
            Plugin plugin;
            
            for (Iterator iter = plugins.iterator(); iter.hasNext(); ) {
                plugin = (Plugin)iter.next();
                plugin.refresh();
            }
        }
    }

    /**
     * Returns the List of Plugins, or null if none has been set.
     */
    public final List getPlugins() {
        return plugins;
    }

    public final boolean hasPlugins() {
        // A null list and an empty list both count as having no plugins.
        return plugins != null && plugins.size() > 0;
    }
}
