/*
 * Subclasses name their IPlugin implementation class, and getVersion reports 1 unless overridden.
 */
package com.obrinia.plugin;

/**
 * 插件信息类，每个插件都需要继承这个类来返回其操作类，就是实现IPlugin接口那个啦
 */
public abstract class PluginInfo {
    //返回插件操作类
    public abstract Class<? extends IPlugin> getPluginClass();

    public int getVersion(){
        return 1;
    }
}
