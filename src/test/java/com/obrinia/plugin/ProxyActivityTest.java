/*
 * Robolectric tests that open ProxyActivity with intent extras naming a dex path and a plugin
 * activity class. Each test checks that the plugin's title, views, lifecycle, navigation,
 * finishing, services, receivers or input show up on or pass through the proxy. A test builds a
 * controller with open and runs setup, which makes the proxy create the plugin. It then reaches
 * that plugin through the static RecordingPlugin.last. InputProxy takes the place of the proxy
 * class where a test must see which input calls arrive at the proxy itself.
 */
package com.obrinia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    // a plugin that records the callbacks that reach it
    public static class RecordingPlugin extends PluginActivity {
        /**
         * Each constructor overwrites this, so it holds only the newest instance; a test must read
         * it right after its own setup to get the plugin that its proxy built.
         */
        static RecordingPlugin last;
        /**
         * Callback names in arrival order, compared whole against an expected sequence in
         * lifecycleIsForwardedToPlugin and by index in navigationLeavesThroughProxy.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * The tests pass only a class name, never an instance, so this constructor is the one
         * place where the created plugin can be captured.
         */
        public RecordingPlugin() {
            last = this;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            calls.add("onCreate");
            // Title and a framework layout are set here so that pluginScreenLandsInProxyWindow can
            // look for both on the proxy.
            setTitle("Recording plugin");
            setContentView(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void onStart() {
            calls.add("onStart");
        }

        @Override
        protected void onResume() {
            calls.add("onResume");
        }

        @Override
        protected void onPause() {
            calls.add("onPause");
        }

        @Override
        protected void onStop() {
            calls.add("onStop");
        }

        @Override
        protected void onRestart() {
            calls.add("onRestart");
        }

        @Override
        protected void onDestroy() {
            calls.add("onDestroy");
        }

        @Override
        protected void onNewIntent(Intent intent) {
            calls.add("onNewIntent");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The request code is part of the entry, so a test can tell which request a result was
            // delivered for, e.g. "onActivityResult 9".
            calls.add("onActivityResult " + requestCode);
        }
    }

    // a proxy that records the input calls that reach it; a dispatched key reaches it through its window
    public static class InputProxy extends ProxyActivity {
        /**
         * Input callbacks that reached this proxy, in order; each override records first and then
         * calls super, so normal handling and the return value are unchanged.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            calls.add("onKeyDown");
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            calls.add("onKeyUp");
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            calls.add("onKeyLongPress");
            return super.onKeyLongPress(keyCode, event);
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            calls.add("onKeyMultiple");
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            calls.add("onKeyShortcut");
            return super.onKeyShortcut(keyCode, event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            calls.add("dispatchTouchEvent");
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            calls.add("onTouchEvent");
            return super.onTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent ev) {
            calls.add("dispatchTrackballEvent");
            return super.dispatchTrackballEvent(ev);
        }
    }

    /**
     * Returns a controller that has not been started, so each caller picks its own lifecycle
     * steps; activityName may be null, which badPluginIsLoggedAndProxyRunsWithout relies on.
     */
    private static <T extends ProxyActivity> ActivityController<T> open(Class<T> proxyClass, String activityName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), proxyClass);
        // The dex path is the compiled test classes directory, which contains RecordingPlugin and
        // the example plugins themselves.
        intent.putExtra(ProxyActivity.EXTRA_DEX_PATH, new File("target/test-classes").getAbsolutePath());
        intent.putExtra(ProxyActivity.EXTRA_ACTIVITY_NAME, activityName);
        return Robolectric.buildActivity(proxyClass, intent);
    }

    private static ProxyActivity openRecordingPlugin() {
        // setup drives the proxy through create, start, resume and visible, so the plugin's
        // onCreate has run before the proxy is returned.
        return open(ProxyActivity.class, RecordingPlugin.class.getName()).setup().get();
    }

    @Test
    public void pluginScreenLandsInProxyWindow() {
        ProxyActivity proxy = openRecordingPlugin();
        PluginActivity plugin = RecordingPlugin.last;
        assertEquals("Recording plugin", proxy.getTitle());
        // The same view object comes back from both lookups, so the plugin's findViewById searches
        // the proxy's window.
        assertSame(proxy.findViewById(android.R.id.text1), plugin.findViewById(android.R.id.text1));
        plugin.setTitle(android.R.string.ok);
        assertEquals(proxy.getString(android.R.string.ok), proxy.getTitle());
        plugin.setTitleColor(Color.RED);
        assertEquals(Color.RED, proxy.getTitleColor());
        plugin.setTheme(android.R.style.Theme_DeviceDefault);
        assertEquals(android.R.style.Theme_DeviceDefault, proxy.getThemeResId());

        View view = new View(proxy);
        plugin.setContentView(view);
        ViewGroup content = proxy.findViewById(android.R.id.content);
        // setContentView replaces the content frame's children, so the new view sits at index 0.
        assertSame(view, content.getChildAt(0));
        View withParams = new View(proxy);
        plugin.setContentView(withParams, new ViewGroup.LayoutParams(10, 20));
        View added = new View(proxy);
        plugin.addContentView(added, new ViewGroup.LayoutParams(10, 20));
        // The second setContentView replaces the first view, and addContentView appends, leaving
        // exactly these two children in this order.
        assertEquals(Arrays.asList(withParams, added), Arrays.asList(content.getChildAt(0), content.getChildAt(1)));
        // Height 20 shows that the layout params passed to the plugin reached the view unchanged.
        assertEquals(20, withParams.getLayoutParams().height);
    }

    @Test
    public void lifecycleIsForwardedToPlugin() {
        ActivityController<ProxyActivity> controller = open(ProxyActivity.class, RecordingPlugin.class.getName());
        // Expected trace: setup gives onCreate, onStart, onResume; pause and stop give onPause,
        // onStop; restart gives onRestart then onStart; then onResume, onNewIntent, and finally
        // onPause, onStop, onDestroy.
        controller.setup().pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onPause", "onStop", "onDestroy"), RecordingPlugin.last.calls);
    }

    @Test
    public void badPluginIsLoggedAndProxyRunsWithout() {
        // Maps each plugin name to the exception its failure should log: null gives
        // NullPointerException, an unknown class gives ClassNotFoundException, and a real class
        // that is not a plugin gives ClassCastException. The LinkedHashMap keeps the insertion
        // order and accepts the null key.
        Map<String, Class<?>> errors = new LinkedHashMap<>();
        errors.put(null, NullPointerException.class);
        errors.put("com.obrinia.plugin.NoSuchPlugin", ClassNotFoundException.class);
        errors.put(String.class.getName(), ClassCastException.class);
        for (Map.Entry<String, Class<?>> error : errors.entrySet()) {
            // Clearing the log makes entry 0 below belong to this iteration only.
            ShadowLog.clear();
            ActivityController<ProxyActivity> controller = open(ProxyActivity.class, error.getKey());
            // The full lifecycle must run without throwing even though no plugin exists.
            controller.setup().pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
            assertSame(error.getValue(), ShadowLog.getLogsForTag("xx").get(0).throwable.getClass());
            // No plugin layout was set, so the framework text view is absent.
            assertNull(controller.get().findViewById(android.R.id.text1));
        }
    }

    @Test
    public void navigationLeavesThroughProxy() {
        ProxyActivity proxy = openRecordingPlugin();
        PluginActivity plugin = RecordingPlugin.last;
        Intent intent = new Intent(proxy, ProxyActivity.class);
        Bundle options = new Bundle();
        Fragment fragment = new Fragment();
        plugin.startActivity(intent);
        plugin.startActivity(intent, options);
        plugin.startActivities(new Intent[] {intent});
        plugin.startActivities(new Intent[] {intent}, options);
        plugin.startActivityForResult(intent, 1);
        plugin.startActivityForResult(intent, 2, options);
        plugin.startActivityFromChild(proxy, intent, 3);
        plugin.startActivityFromChild(proxy, intent, 4, options);
        plugin.startActivityFromFragment(fragment, intent, 5);
        plugin.startActivityFromFragment(fragment, intent, 6, options);
        assertTrue(plugin.startActivityIfNeeded(intent, 7));
        assertTrue(plugin.startActivityIfNeeded(intent, 8, options));
        // Pops ten started intents off the proxy's queue; each must name the ProxyActivity
        // component, showing that the plugin's start calls were made through the proxy.
        for (int i = 0; i < 10; i++) {
            assertEquals(intent.getComponent(), shadowOf(proxy).getNextStartedActivity().getComponent());
        }
        Intent pick = new Intent(Intent.ACTION_PICK);
        plugin.startActivityForResult(pick, 9);
        // The proxy receives the result for the pick intent, and it must reach the plugin under
        // request code 9.
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, null);
        // Index 3 because setup already recorded onCreate, onStart and onResume at indexes 0 to 2.
        assertEquals("onActivityResult 9", RecordingPlugin.last.calls.get(3));
    }

    @Test
    public void finishingActsOnProxy() {
        ProxyActivity proxy = openRecordingPlugin();
        PluginActivity plugin = RecordingPlugin.last;
        // Only checked not to throw; the assertions that follow cover the window flag and the
        // finish calls.
        plugin.finishActivity(1);
        plugin.finishActivityFromChild(proxy, 2);
        plugin.setFinishOnTouchOutside(true);
        assertTrue(proxy.getWindow().shouldCloseOnTouchOutside());
        for (Runnable finish : new Runnable[] {plugin::finish, () -> plugin.finishFromChild(proxy), plugin::finishAffinity}) {
            // Clearing the flag first lets each of the three finish paths prove on its own that it
            // marks the proxy as finishing.
            shadowOf(proxy).resetIsFinishing();
            finish.run();
            assertTrue(proxy.isFinishing());
        }
    }

    @Test
    public void servicesAndReceiversGoThroughProxy() {
        openRecordingPlugin();
        PluginActivity plugin = RecordingPlugin.last;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent service = new Intent().setPackage(app.getPackageName());
        plugin.startService(service);
        // assertSame checks that the application shadow recorded this exact intent object, so the
        // plugin's call reached the application.
        assertSame(service, shadowApp.getNextStartedService());
        plugin.stopService(service);
        assertSame(service, shadowApp.getNextStoppedService());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        assertTrue(plugin.bindService(service, connection, Context.BIND_AUTO_CREATE));
        assertTrue(shadowApp.getBoundServiceConnections().contains(connection));
        plugin.unbindService(connection);
        assertTrue(shadowApp.getUnboundServiceConnections().contains(connection));

        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        plugin.registerReceiver(receiver, new IntentFilter("first"));
        // The four-argument overload is passed a null permission and a null scheduler, so both
        // registration paths are covered.
        plugin.registerReceiver(receiver, new IntentFilter("second"), null, null);
        app.sendBroadcast(new Intent("first"));
        app.sendBroadcast(new Intent("second"));
        // Broadcasts are delivered on the main looper, so without idling it the list would still
        // be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), received);
    }

    @Test
    public void inputGoesToProxy() {
        // InputProxy takes the place of the plain proxy so that its overrides can record what
        // arrives.
        InputProxy proxy = open(InputProxy.class, RecordingPlugin.class.getName()).setup().get();
        PluginActivity plugin = RecordingPlugin.last;
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        plugin.dispatchKeyEvent(key);
        plugin.dispatchKeyShortcutEvent(key);
        plugin.onKeyDown(KeyEvent.KEYCODE_A, key);
        plugin.onKeyUp(KeyEvent.KEYCODE_A, key);
        plugin.onKeyLongPress(KeyEvent.KEYCODE_A, key);
        plugin.onKeyMultiple(KeyEvent.KEYCODE_A, 2, key);
        plugin.onKeyShortcut(KeyEvent.KEYCODE_A, key);
        plugin.dispatchTouchEvent(touch);
        plugin.onTouchEvent(touch);
        plugin.dispatchTrackballEvent(touch);
        // Expected trace: the dispatched down key ends in onKeyDown and the shortcut dispatch ends
        // in onKeyShortcut; each of the other eight plugin calls maps one to one onto the proxy
        // method of the same name.
        assertEquals(Arrays.asList("onKeyDown", "onKeyShortcut", "onKeyDown", "onKeyUp", "onKeyLongPress",
                "onKeyMultiple", "onKeyShortcut", "dispatchTouchEvent", "onTouchEvent", "dispatchTrackballEvent"),
                proxy.calls);
    }
}
