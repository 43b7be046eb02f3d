/*
 * A base class for plugin activities that the system never starts itself. ProxyActivity creates
 * each instance and passes itself in through setProxyActivity. Calls for the window, views,
 * navigation, services, receivers, finishing and input are forwarded to that proxy, so they act on
 * its real window and context and return its results. The lifecycle callbacks are empty hooks that
 * ProxyActivity calls after its own matching callback. setProxyActivity must run before any
 * forwarding method is used.
 */
package com.obrinia.plugin;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PluginActivity extends Activity {

    /**
     * The host activity that every forwarding method below calls. It is null until
     * setProxyActivity runs, and a forwarding call made before then throws NullPointerException.
     */
    private ProxyActivity proxyActivity;

    /**
     * ProxyActivity calls this right after creating the instance and before forwarding onCreate,
     * so plugin code can use the forwarding methods from its onCreate onward.
     */
    public void setProxyActivity(ProxyActivity proxyActivity) {
        this.proxyActivity = proxyActivity;
    }

    /**
     * Title, colour and theme changes go to the proxy's window, because this instance shows no
     * window of its own.
     */
    @Override
    public void setTitle(int titleId) {
        proxyActivity.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        proxyActivity.setTitle(title);
    }

    @Override
    public void setTitleColor(int textColor) {
        proxyActivity.setTitleColor(textColor);
    }

    @Override
    public void setTheme(int resid) {
        proxyActivity.setTheme(resid);
    }

    /**
     * Layouts are inflated into the proxy's window. A plugin calls this from its onCreate, which
     * ProxyActivity forwards only after its own super.onCreate has run.
     */
    @Override
    public void setContentView(int layoutResID) {
        proxyActivity.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        proxyActivity.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        proxyActivity.setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        proxyActivity.addContentView(view, params);
    }

    /**
     * The lookup searches the proxy's view hierarchy, so it finds views set through the
     * content-view methods above or anything else in that window.
     */
    @Override
    public View findViewById(int id) {
        return proxyActivity.findViewById(id);
    }

    /**
     * This is widened to public, has no override marker and has an empty body, so a context passed
     * here is not stored by this class.
     */
    public void attachBaseContext(Context newBase) {
    }

    /**
     * These empty hooks skip the superclass call. Subclasses override them, and ProxyActivity
     * calls them after its own matching super call, so plugin code runs with the proxy already in
     * that state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onRestart() {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Launches go through the proxy, so the intent is resolved against the host's context.
     */
    @Override
    public void startActivity(Intent intent) {
        proxyActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        proxyActivity.startActivity(intent, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        proxyActivity.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        proxyActivity.startActivities(intents, options);
    }

    /**
     * The result comes back to ProxyActivity.onActivityResult, which passes it on to this
     * instance's onActivityResult with the same request code.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        proxyActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        proxyActivity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * This hook is reached only through ProxyActivity's forwarding, not directly from the
     * framework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        proxyActivity.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        proxyActivity.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        proxyActivity.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        proxyActivity.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        return proxyActivity.startActivityIfNeeded(intent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        return proxyActivity.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Bindings and started services belong to the proxy's context. To release a binding,
     * unbindService here must get the same connection object.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return proxyActivity.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        proxyActivity.unbindService(conn);
    }

    @Override
    public ComponentName startService(Intent service) {
        return proxyActivity.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        return proxyActivity.stopService(name);
    }

    /**
     * Receivers are registered on the proxy's context, and the intent that registration returns is
     * passed back unchanged.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return proxyActivity.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        return proxyActivity.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    /**
     * Finishing the proxy also ends the plugin, because the plugin's lifecycle is driven only by
     * the proxy's callbacks.
     */
    @Override
    public void finish() {
        proxyActivity.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        proxyActivity.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        proxyActivity.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void finishFromChild(Activity child) {
        proxyActivity.finishFromChild(child);
    }

    @Override
    public void finishAffinity() {
        proxyActivity.finishAffinity();
    }

    /**
     * Dispatch runs on the proxy, so the proxy's own key handlers decide the result. A plugin
     * subclass's onKeyDown override is not reached this way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return proxyActivity.dispatchKeyEvent(event);
    }
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return proxyActivity.dispatchKeyShortcutEvent(event);
    }
    /**
     * Calling these on the plugin returns whatever the proxy's default key handling decides for
     * the same event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return proxyActivity.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return proxyActivity.onKeyShortcut(keyCode, event);
    }

    /**
     * Touch and trackball events also pass through the proxy's window and its own handlers, not
     * the plugin's overrides.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return proxyActivity.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return proxyActivity.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return proxyActivity.dispatchTrackballEvent(ev);
    }

    /**
     * The setting applies to the proxy's window, which is the one on screen.
     */
    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        proxyActivity.setFinishOnTouchOutside(finish);
    }

}
