/*
 * Saves the bytes of a downloaded avatar to avatar.dat in the directory that
 * AvatarUtils.getAvatarDir gives, but only when the reply is a 2xx.
 */
package com.tellevo.proxy;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.FileUtil;
import com.tellevo.parser.Logger;

import org.apache.http.Header;

class AvatarDownloadHandler extends AsyncHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Integer division keeps any 2xx code: 204/100 = 2 passes, while 304/100 = 3 is skipped.
		if(statusCode/100 == 2){
			Logger.getInstance().info("====================头像下载了================");
			FileUtil.writeBytes(AvatarUtils.getAvatarDir() +
					"avatar.dat", responseBody);
		}
	}

}
