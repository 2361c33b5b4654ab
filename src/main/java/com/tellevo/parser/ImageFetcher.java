/*
 * Downloads image bytes over HTTP and converts between bitmaps, streams and byte arrays. Every
 * method is static, so the lazily created singleton holds no state.
 */
package com.tellevo.parser;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher{
	private static ImageFetcher instance;

	public static ImageFetcher getInstance() {
		if (instance == null) instance = new ImageFetcher();
		return instance;
	}
	
	public static byte[] downloadBytes(String imageUrl) {
		byte[] imageBytes = null;
		HttpURLConnection conn = null; 
		URL obtainUrl;
		try {
			if ( !imageUrl.contains("http://")){
				imageUrl = StringUtil.toFullUrl(imageUrl);
			}
			Logger.getInstance().info("GetImageAs url = " + imageUrl );
			obtainUrl = new URL( imageUrl );
			conn = (HttpURLConnection) obtainUrl.openConnection();
			
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			
			imageBytes = readAllBytes( conn.getInputStream());
			
		} catch (Exception e) {
			Logger.getInstance().error("GetImageAsny 94 e = " + e);
			e.printStackTrace();
			return null;
		}finally{
			if (conn != null){
				conn.disconnect();
			}
		}
		
		return imageBytes;
	}
	
	/**
	 * Encodes as JPEG at quality 100; a null bitmap returns null.
	 */
	public static byte[] compressToBytes(Bitmap bitmap) {
		byte[] blob = null;
		if (bitmap == null) return null;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		blob = stream.toByteArray();

		try {
			stream.flush();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return blob;
	}
	
	/**
	 * Copies in 1024-byte chunks. An IOException is printed and whatever was read before it is
	 * returned, so a partial array is possible where a caller might expect null; the input stream
	 * is closed only when reading completes.
	 */
	public static byte[] readAllBytes(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while (  (len = is.read( buffer)) != -1){
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	
	

}
