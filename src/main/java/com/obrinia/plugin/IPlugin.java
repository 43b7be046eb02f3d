package com.obrinia.plugin;

/**
 * 各个插件的接口类
 *
 */
public interface IPlugin {
    /**
     * 插件的抽象函数，由子类实现
     */
    int add(int a ,int b);
}
