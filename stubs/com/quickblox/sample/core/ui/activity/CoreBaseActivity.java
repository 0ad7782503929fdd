/*
 * Stand-in for the QuickBlox sample helpers (com.quickblox.sample.core), which no registry serves:
 * written from the app's calls, with only the members that it calls.
 */
package com.quickblox.sample.core.ui.activity;

import android.support.v7.app.AppCompatActivity;

public abstract class CoreBaseActivity extends AppCompatActivity {
}
