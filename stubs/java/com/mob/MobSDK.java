/*
 * Plain stand-in for the Mob SDK core (com.mob) written for this project. Only the members the app
 * calls.
 */
package com.mob;

import android.content.Context;

/** Nothing to set up: the SMS stand-in needs no key and no privacy grant. */
public class MobSDK {

	public static void init(Context context, String appKey, String appSecret) {
	}

	public static void submitPolicyGrantResult(boolean granted, Object callback) {
	}
}
