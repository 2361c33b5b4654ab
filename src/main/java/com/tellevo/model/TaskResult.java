/*
 * A mutable carrier passed as a notification body. of sets only payload and action, leaving extra,
 * tag and info null until the caller fills them.
 */
package com.tellevo.model;

/**
 * 事件携带的任务：发送者、请求参数、处理它的代理、结果，以及出错时的提示方式
 */
public class TaskResult {

	/** Retry: 对话框并可重试；Notify: 短提示；Quite: 不提示 */
	public enum ResultAction {
		Retry, Notify, Quite
	}

	public Object payload;
	public ResultAction action;
	public Object extra;
	public Object tag;
	public Object info;

	public static TaskResult of(Object payload, ResultAction action) {
		TaskResult result = new TaskResult();
		result.payload = payload;
		result.action = action;
		return result;
	}
}
