/*
 * Implements IPlugin by returning a plus b, e.g. add(2, 3) gives 5.
 */
package com.obrinia.plugin.example;

import com.obrinia.plugin.IPlugin;

public class SamplePlugin implements IPlugin {

    @Override
    public int add(int a, int b) {
        return a + b;
    }
}
