/*
 * Hosts a PluginActivity subclass that is loaded from a dex file named in the launching intent.
 * onCreate loads and creates the instance and links it back to this activity. Each later callback
 * runs the superclass step first and then forwards to the instance. If loading fails, every
 * forward is skipped.
 */
package com.obrinia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;

//从dex中加载插件Activity，并把生命周期回调转发给它
public class ProxyActivity extends Activity {

    /**
     * These are the intent extra keys a launcher sets: the dex file path and the fully qualified
     * activity class name.
     */
    public static final String EXTRA_DEX_PATH = "EXTRA_DEX_PATH";
    public static final String EXTRA_ACTIVITY_NAME = "EXTRA_ACTIVITY_NAME";
	
    private PluginActivity activityInstance;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
			String dexPath = intent.getStringExtra(EXTRA_DEX_PATH);
			String activityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);	
			File file = getDir("dex", MODE_PRIVATE);
			// The host class loader is the parent, so PluginActivity resolves to the host's class
			// and the cast below can succeed. Optimized output goes to the private directory
			// returned by getDir.
			DexClassLoader dexClassLoader = new DexClassLoader(dexPath, file.getAbsolutePath(), null, getClassLoader());
			Class activityClazz = dexClassLoader.loadClass(activityName);
			// The class needs an accessible no-argument constructor. A class that does not extend
			// PluginActivity throws ClassCastException, which is caught below.
			activityInstance = (PluginActivity) activityClazz.newInstance();
			activityInstance.setProxyActivity(this);
        } catch (Exception e) {
			// Failures are only logged, and the activity stays open with no plugin attached.
			Log.e("xx", "", e);
        }
				
	// This runs after loading, so the plugin's onCreate can then set content on an initialized
	// window.
	super.onCreate(savedInstanceState);
			
        if(activityInstance!=null){
			activityInstance.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(activityInstance!=null){
	    activityInstance.onResume();
	}
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(activityInstance!=null){
	    activityInstance.onStart();
	}
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if(activityInstance!=null){
	   activityInstance.onRestart();
	}
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(activityInstance!=null){
	   activityInstance.onPause();
	}
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(activityInstance!=null){
	   activityInstance.onStop();
	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(activityInstance!=null){
	   activityInstance.onDestroy();
	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(activityInstance!=null){
	   activityInstance.onNewIntent(intent);
	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(activityInstance!=null){
	   activityInstance.onActivityResult(requestCode, resultCode, data);
	}
    }
}
