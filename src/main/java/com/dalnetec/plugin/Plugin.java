/*
 * Base for plugins. It keeps an active flag and tells listeners only when that flag actually
 * changes. Each listener is added once and is told the current state at once. Subclasses implement
 * refresh and launch and call activate or deactivate as their state changes.
 */
package com.dalnetec.plugin;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract superclass for all interaction with plugins.
 *
 */
public abstract class Plugin {
    private final List listeners = new LinkedList();
    private boolean active = false;

    public final void addListener(PluginStateListener listener) {
        // Duplicate listeners are ignored; a new one gets an immediate callback so it can show the
        // current state.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onStateChanged(this);
        }
    }

    private void notifyListeners() {
        PluginStateListener listener;

        for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
            listener = (PluginStateListener)iter.next();
            listener.onStateChanged(this);
        }
    }

    protected final void activate() {
        // No-op when already active, so repeated calls do not notify listeners again; deactivate
        // works the same way.
        if (!active) {
            active = true;
            notifyListeners();
        }
    }

    protected final void deactivate() {
        if (active) {
            active = false;
            notifyListeners();
        }
    }

    /**
     * Goes through the PluginManager singleton, whose init must have set a context first.
     */
    protected static void openUrl(String url) {
        PluginManager.getInstance().viewUrl(url);
    }

    /**
     * Tells the plugin to refresh its data.
     */
    protected abstract void refresh();

    /**
     * Requests launching of the plugin UI.
     */
    public abstract void launch();

    public final boolean isActive() {
        return active;
    }
}
