// Stand-in for Unity's player activity, which no registry here serves: an Activity and nothing more.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
