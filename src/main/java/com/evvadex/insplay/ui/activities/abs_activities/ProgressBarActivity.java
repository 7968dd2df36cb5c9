/*
 * Concrete activity with no members of its own, inheriting toolbar, drawer and progress helpers
 * unchanged.
 */
package com.evvadex.insplay.ui.activities.abs_activities;

public class ProgressBarActivity extends AbsToolbarActivity {
}
