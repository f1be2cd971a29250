/*
 * Launch step: starts WatchService, passes the package_name, browser_link and youtube_id extras to
 * LoginActivity.start, then finishes. Any extra that is absent arrives there as null.
 */
package com.valsanex.randomvideochatcall.activities;

import android.content.Intent;
import android.os.Bundle;

import com.valsanex.randomvideochatcall.service.WatchService;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, WatchService.class));
        Intent intent = getIntent();
        LoginActivity.start(this, intent.getStringExtra("package_name"), intent.getStringExtra("browser_link"),
                intent.getStringExtra("youtube_id"));
        finish();
    }
}
