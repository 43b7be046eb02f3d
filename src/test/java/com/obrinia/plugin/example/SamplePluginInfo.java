package com.obrinia.plugin.example;

import com.obrinia.plugin.IPlugin;
import com.obrinia.plugin.PluginInfo;

// names the example plugin's IPlugin class
public class SamplePluginInfo extends PluginInfo {

    @Override
    public Class<? extends IPlugin> getPluginClass() {
        // returns a class, not an instance; the host creates it with newInstance
        return SamplePlugin.class;
    }
}
