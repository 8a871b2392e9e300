package com.drarorel.android.cajreader;

/**
 * Base of the reader's screens; it is the app's base activity, so the reader's screens close with
 * the others on CnkiLawApplication.finishActivitys.
 */
public class BaseActivity extends com.drarorel.android.cnkilaw.BaseActivity {
}
