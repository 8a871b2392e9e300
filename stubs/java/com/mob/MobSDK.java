package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK's context holder. The SDK learns the context from its own start-up,
 * which the app does not run here, so there is none to give.
 */
public class MobSDK {
	public static Context getContext() {
		return null;
	}
}
