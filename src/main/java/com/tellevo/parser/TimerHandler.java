/*
 * Receives MSG_RUN messages on its Looper's thread and calls the owner's listener, if one is set,
 * passing the owner. Other message codes are ignored.
 */
package com.tellevo.parser;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器Handler
 * 
 */
class TimerHandler extends Handler {
	final RepeatTimer owner;

	TimerHandler(RepeatTimer owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RepeatTimer.MSG_RUN: // 更新TimerListener消息
			if (owner.listener != null) {
				owner.listener.onTick(owner);
			}
			break;
		}

		super.handleMessage(msg);
	}
}
