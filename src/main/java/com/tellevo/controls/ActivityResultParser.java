/*
 * Starts the camera or the gallery picker with fixed request codes, and turns the matching
 * onActivityResult arguments back into a Bitmap. The activity must forward its own requestCode,
 * resultCode and Intent to parse, which tells the two sources apart by those codes.
 */
package com.tellevo.controls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.tellevo.AppConfig;

import java.io.InputStream;

/**
 * 拍照、从相册选图，以及把返回结果变成图片
 */
public class ActivityResultParser {
	/** 拍照的请求码 */
	public static final int CAMERA = 1;
	/** 相册的请求码 */
	public static final int ALBUM = 2;

	public static void openCamera(Activity activity) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
	}

	public static void openAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, ALBUM);
	}

	/**
	 * 拍照得到的图（extra "data"）或相册选中的图；取消、别的请求码或读不出时为 null
	 */
	public static Bitmap parse(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		try {
			if (requestCode == CAMERA) {
				// Without an output file, the camera returns only a small thumbnail in the data
				// extra.
				return (Bitmap) data.getExtras().get("data");
			}
			if (requestCode == ALBUM) {
				InputStream in = AppConfig.APP_CONTEXT.getContentResolver().openInputStream(data.getData());
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					// The stream is closed even when decoding fails. Any exception, including one
					// from a null stream, ends in the null return.
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
