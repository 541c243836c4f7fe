/*
 * Plain stand-in for Unity's player activity (com.unity3d.player) written for this project: no
 * engine runs; it is a plain Activity for the subclasses the app declares.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
