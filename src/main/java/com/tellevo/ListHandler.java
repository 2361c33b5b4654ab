/*
 * Turns messages into list loads for UserListPresenter: 0 reloads through its loader, 1 fetches
 * the next page, and other codes are ignored.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler {
	final UserListPresenter owner;
	
	ListHandler(UserListPresenter owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 0://加载数据
			owner.getLoader().load();
			break;
		case 1://加载更多数据
			owner.loadNextPage();
			break;
		}
	}
}
