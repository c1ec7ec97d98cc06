package com.dalnetec.plugin;

/**
 * A listener interface for plugin state change events.
 */
public interface PluginStateListener {
    /**
     * Called after the plugin's active state changes, and once on registration.
     */
    void onStateChanged(Plugin plugin);
}
