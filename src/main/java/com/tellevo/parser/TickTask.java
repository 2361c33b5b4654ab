/*
 * Runs on the Timer's background thread and only posts a new MSG_RUN message, leaving the listener
 * call to the owner's handler.
 */
package com.tellevo.parser;

import android.os.Message;

import java.util.TimerTask;

class TickTask extends TimerTask {
		
	final RepeatTimer owner;

	TickTask(RepeatTimer owner) {
		this.owner = owner;
	}

	public void run() {
		Message msg = new Message();
		msg.what = RepeatTimer.MSG_RUN; // 更新TimerListener消息
		owner.handler.sendMessage(msg);
	}
};
