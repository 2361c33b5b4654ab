/*
 * Runs a listener once or repeatedly. A java.util.Timer fires TickTask on the timer's own thread,
 * and TickTask posts MSG_RUN to TimerHandler. The handler then calls onTick on the thread whose
 * Looper it was created with, so a RepeatTimer must be built on a thread that has a Looper.
 */
package com.tellevo.parser;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器包装类
 * 
 */
public class RepeatTimer {
	/**
	 * 更新TimerListener消息
	 */
	static final int MSG_RUN = 1;

	private Timer timer;
	private TimerTask task;
	private int delay; // 开始时长(单位1/1000秒)
	private int period; // 间隔时长(单位1/1000秒)
	public Object tag = null;
	TimerListener listener = null; // Timer回调接口

	private boolean started = false;

	/**
	 * Handler对象
	 */
	Handler handler = new TimerHandler(this);

	/**
	 * 一般是执行一次（DELAY 为int, PERIOD 为-1）
	 */
	public RepeatTimer(TimerListener listener, int DELAY) {
		this.listener = listener;
		this.delay = DELAY;
		this.period = -1;
	}

	/**
	 * 可以循环执行（DELAY 和 PERIOD 都为int）
	 */
	public RepeatTimer(TimerListener listener, int DELAY, int PERIOD) {
		this.listener = listener;
		this.delay = DELAY;
		this.period = PERIOD;
	}

	/**
	 * 可以循环执行（延时时间和间隔时间采用默认设置）
	 */
	public RepeatTimer(TimerListener listener) {
		this.listener = listener;
		this.delay = 100;
		this.period = 100;
	}

	private void createTimer() {
		// A cancelled Timer cannot be scheduled again, so each start builds a fresh Timer and
		// task.
		timer = new Timer();
		task = new TickTask(this);
	}

	/**
	 * 开始timer
	 */
	public void start() {
		if (!this.started) {
			createTimer();
			// A period of zero or less makes a one-shot timer. It stays marked started after
			// firing, so stop must run before start can schedule it again.
			if (this.period <= 0) {
				timer.schedule(task, this.delay);
			} else {
				timer.schedule(task, this.delay, this.period);
			}
			this.started = true;
		}
	}

	/**
	 * 停止timer
	 */
	public void stop() {
		if (this.started) {
			task.cancel();
			timer.cancel();
			timer.purge();
			this.started = false;
		}
	}

	/**
	 * Timer回调接口
	 */
	public interface TimerListener {
		public void onTick(RepeatTimer timer);
	}
}
