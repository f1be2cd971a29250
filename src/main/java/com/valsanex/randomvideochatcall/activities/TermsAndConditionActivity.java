package com.valsanex.randomvideochatcall.activities;

// Its screen is not in this code: the manifest gives its title.
public class TermsAndConditionActivity extends BaseActivity {
}
