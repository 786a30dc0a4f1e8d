/*
 * Provides a ready-made ActivityListener whose hooks can be overridden one by one, as the tests'
 * Listener does.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

/**
 * Does nothing and handles no result, so that a listener overrides only what it needs.
 */
public class ActivityListenerImpl implements ActivityListener
{
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets LLActivity offer the result to the next registered listener.
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
