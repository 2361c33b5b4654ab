package com.tellevo;

import android.content.Intent;

/**
 * Stops a service one second after it runs, blocking its thread for that second.
 */
class StopServiceTask implements Runnable {
	StopServiceTask(final MainActivity activity, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	final MainActivity activity;
	private final Intent intent;

	@Override
	public void run() {
		try {
			Thread.sleep(1000L);
			activity.stopService(intent);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}
}
