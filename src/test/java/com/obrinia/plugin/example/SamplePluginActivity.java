package com.obrinia.plugin.example;

import android.os.Bundle;
import android.widget.TextView;

import com.obrinia.plugin.PluginActivity;

// the example plugin's screen; its own R ids are not among the host's resources, so it uses framework ones
public class SamplePluginActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("Sample plugin");
        setContentView(android.R.layout.simple_list_item_1);
        // text1 is the TextView in the layout set just above; the layout must be set first or the
        // lookup returns nothing
        TextView text = (TextView) findViewById(android.R.id.text1);
        text.setText("Hello from the plugin");
    }
}
