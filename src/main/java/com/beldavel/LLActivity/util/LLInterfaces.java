/*
 * Groups the listener interface that ActivityListener extends and that LLActivity's AddHandler and
 * RemoveHandler accept.
 */
package com.beldavel.LLActivity.util;

import android.content.Intent;

public class LLInterfaces
{
    /**
     * Receives the lifecycle events that LLActivity fans out. onActivityResult returns true when
     * the result was handled.
     */
    public interface ILLActivityListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
        void onPause();
        void onResume();
        void onStop();
        void onDestroy();
    }
}
