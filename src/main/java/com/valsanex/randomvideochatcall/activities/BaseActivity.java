/*
 * Base for the app's screens: one RequestExecutor per activity, in a field that tests can replace,
 * and a title setter.
 */
package com.valsanex.randomvideochatcall.activities;

import androidx.appcompat.app.AppCompatActivity;

import common.RequestExecutor;

public abstract class BaseActivity extends AppCompatActivity {
    protected RequestExecutor requestExecutor = new RequestExecutor();

    protected void initToolbar(int titleRes) {
        setTitle(titleRes);
    }
}
