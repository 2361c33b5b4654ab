package com.tellevo;

import android.content.DialogInterface;

import com.tellevo.model.UploadStatus;
import com.tellevo.model.UploadTask;

class ChatDialogClickListener implements DialogInterface.OnClickListener {
	final ChatActivity activity;
	private final UploadTask message;
	
	ChatDialogClickListener(ChatActivity activity, UploadTask message) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the chosen item. 0 resumes sending and posts the message again, 1 removes the
		// message from the list, and any other value only dismisses.
		switch (which) {
		case 0:
			//继续
			this.message.status = UploadStatus.Sending;
			this.activity.postMessage(this.message.title, this.message.size);
			this.activity.chatAdapter.notifyDataSetChanged();
			break;
			
		case 1:
			//删除
			this.activity.messageList.remove(this.message);
			this.activity.chatAdapter.notifyDataSetChanged();
			break;
		}
	}
}
