/*
 * A PureMVC proxy that holds one TaskResult request and a status message, and links the request
 * back to this proxy.
 */
package com.tellevo.proxy;

import com.tellevo.model.TaskResult;

import org.puremvc.java.patterns.proxy.Proxy;

public class ProxyRequest extends Proxy{

	protected TaskResult request;
	private String message = "";

	public ProxyRequest(String proxyName) {
		super(proxyName);
	}

	public void setRequest(TaskResult request) {
		// Tags the request with this proxy before storing it, so a null request throws here and
		// leaves the old one in place.
		request.tag = this;
		this.request = request;
	}

	public TaskResult getRequest() {
		return request;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
