package com.evvivel.android.activity;

/**
 * The edit screen that SyncErrorManager opens for a rejected record of its table. Only the class
 * is here yet; the screen itself comes with its own issue.
 */
public class EstimateEditActivity extends BaseActivity {
}
