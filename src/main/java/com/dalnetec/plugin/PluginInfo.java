package com.dalnetec.plugin;

/**
 * Data required to identify a plugin for discovery.
 */
public interface PluginInfo {
    /**
     * The package, meta-data key and expected value are checked by PluginManager.isInstalled.
     */
    public String getPackageName();

    public String getExpectedValue();

    public String getMetaDataKey();
}
