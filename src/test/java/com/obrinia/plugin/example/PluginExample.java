/*
 * Runs the example host and prints results rather than asserting anything. It opens ProxyActivity
 * on SamplePluginActivity and prints the title and text it shows. It then loads SamplePluginInfo
 * through a DexClassLoader and instantiates the IPlugin class that the info names, printing a sum
 * and the version.
 */
package com.obrinia.plugin.example;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obrinia.plugin.IPlugin;
import com.obrinia.plugin.PluginInfo;
import com.obrinia.plugin.ProxyActivity;

import dalvik.system.DexClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

// the example host app; run it with: mvn -q test -Dtest=PluginExample
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void run() throws Exception {
        String dexPath = new File("target/test-classes").getAbsolutePath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyActivity.class);
        intent.putExtra(ProxyActivity.EXTRA_DEX_PATH, dexPath);
        intent.putExtra(ProxyActivity.EXTRA_ACTIVITY_NAME, SamplePluginActivity.class.getName());
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        System.out.println("title: " + proxy.getTitle());
        System.out.println("text: " + ((TextView) proxy.findViewById(android.R.id.text1)).getText());

        // The parent is the proxy's class loader, so under parent-first delegation the cast to
        // PluginInfo and the use of IPlugin refer to the same classes the host uses.
        DexClassLoader loader = new DexClassLoader(dexPath, proxy.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(),
                null, proxy.getClassLoader());
        PluginInfo info = (PluginInfo) loader.loadClass(SamplePluginInfo.class.getName()).newInstance();
        IPlugin plugin = info.getPluginClass().newInstance();
        // SamplePlugin.add returns the plain int sum, so this prints 5.
        System.out.println("2 + 3 = " + plugin.add(2, 3));
        System.out.println("version: " + info.getVersion());
    }
}
