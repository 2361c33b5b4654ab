package com.tellevo.proxy;

import com.tellevo.model.TaskResult;

public class ProxyRequest extends a.b.a.c.e.a{

	protected TaskResult request;
	private String data = "";

	public ProxyRequest(String proxyName) {
		super(proxyName);
	}

	public void setRequest(TaskResult request) {
		// Links the task back to this proxy before storing it; a null request throws here.
		request.proxy = this;
		this.request = request;
	}

	public TaskResult getRequest() {
		return request;
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
