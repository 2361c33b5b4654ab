/*
 * Builds per-user file paths for the avatar, shows the avatar in an ImageView or falls back to
 * bundled pictures, stores a new avatar as JPEG, and starts push delivery for the session. The
 * avatar path is made from AppConfig.currentUser plus the session's user id, so the user session
 * must be set before any of these calls. saveAvatar writes the same "avatar.dat" file that
 * setAvatar reads back.
 */
package com.tellevo.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.tellevo.AppConfig;
import com.tellevo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AvatarUtils {

	public static void setAvatar(ImageView imageView, String gender) {
		String avatarPath = getAvatarDir() + "avatar.dat";
		
		File avatarFile = new File(avatarPath);
		
		// A saved avatar file wins over any gender picture. Otherwise the default is set first and
		// then replaced by the man or woman picture for "M" or "F", so any other gender keeps the
		// default. gender must not be null here.
		if (avatarFile.exists() && avatarFile.isFile()) {
			Bitmap bm = BitmapFactory.decodeFile(Uri.fromFile(avatarFile)
					.getEncodedPath());
			imageView.setImageBitmap(ImageUtil.compressAndDecode(bm));
		} else {
			imageView.setImageBitmap(ImageUtil.compressAndDecode(BitmapFactory
					.decodeResource(imageView.getResources(),
							R.drawable.default_avatar_100)));
			
			if (gender.equals("M")) {
			
				imageView.setImageBitmap(ImageUtil.compressAndDecode(BitmapFactory
						.decodeResource(imageView.getResources(),
								R.drawable.man)));
			}
			
			if (gender.equals("F")) {
				
				imageView.setImageBitmap(ImageUtil.compressAndDecode(BitmapFactory
						.decodeResource(imageView.getResources(),
								R.drawable.woman)));
			}
		}
	}
	
	public static void saveAvatar(Bitmap bm) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Any exception is swallowed, so callers get no signal that saving failed.
			bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
			FileUtil.writeBytes(getAvatarDir() + "avatar.dat", baos.toByteArray());
		} catch (Exception e) {
		}
	}

	/**
	 * 应用的数据目录（不分用户），以 "/" 结尾
	 */
	public static String getRootDir() {
		return AppConfig.currentUser;
	}

	public static String getAvatarDir() {
		// Example: currentUser "data/" and user id 42 give "data/42/".
		return AppConfig.currentUser + AppConfig.userSession.getUserId() + "/";
	}

	public static boolean ensureAvatarDir() {
		String dir = getAvatarDir();
		File avatarDir = new File(dir);

		if (avatarDir.isDirectory()) {
			return true;
		}

		if (!avatarDir.exists()) {
			return avatarDir.mkdirs();
		}

		// 同名文件存在时先改名，再创建目录
		if (avatarDir.isFile()) {
			if (avatarDir.renameTo(new File(dir + "."
					+ System.currentTimeMillis()))) {
				return new File(dir).mkdirs();
			}
		}

		return false;
	}
	
	public static void initPush(Context context) {
		// Starts push work, turns on location-based push, then records in the session that push is
		// on.
		PushManager.startWork(context, 0,
				"YOUR_BAIDU_PUSH_API_KEY");
		PushManager.enableLbs(context);
		AppConfig.userSession.setPushEnabled(true);
	}
}
