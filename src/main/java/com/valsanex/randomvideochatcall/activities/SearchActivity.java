/*
 * Opens the search screen with one boolean stored under EXTRA_FLAG, which the receiving screen
 * reads back with the same key.
 */
package com.valsanex.randomvideochatcall.activities;

import android.content.Context;
import android.content.Intent;

public class SearchActivity extends BaseActivity {
    public static final String EXTRA_FLAG = "flag";

    public static void start(Context context, boolean flag) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra(EXTRA_FLAG, flag));
    }
}
