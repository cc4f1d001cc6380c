// Stand-in for the Downjoy SDK's own pages: it shows which page it was opened at, and for whom.
package com.downjoy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SdkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        TextView page = new TextView(this);
        page.setText("page " + i.getIntExtra("KEY_POSITION", 0) + (i.getBooleanExtra("IS_FORUM", false) ? " (forum)" : "")
                + " for " + i.getStringExtra("KEY_LINK"));
        setContentView(page);
    }
}
