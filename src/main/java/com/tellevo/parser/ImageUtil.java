/*
 * Decodes, resizes, re-encodes and blurs bitmaps. Decoding paths first read only the image bounds
 * with inJustDecodeBounds to choose a sample size, then decode for real. compressAndDecode chains
 * a quality re-encode, a bounds-based sample size and compressToLimit's quality loop. None of
 * these methods recycles its input except toBytes when asked.
 */
package com.tellevo.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtil {
	
	/**
	 * A null array throws inside the try and returns null, and data the decoder cannot read also
	 * ends as null.
	 */
	public static Bitmap decodeBytes(byte[] imageData) {
		Bitmap bMap = null;
		try {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// read only the image size first
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
			
	    	// The sample size is the larger of the two per-side ratios to 3000, truncated plus
	    	// one: 6500x2000 gives 2+1=3 and 0+1=1, so inSampleSize is 3. Images within 3000 on
	    	// both sides decode at full size.
	    	if (options.outWidth > 3000 || options.outHeight > 3000) {
	            float scaleWidth = options.outWidth / (float) 3000;
	            float scaleHeight = options.outHeight / (float) 3000;
	            int scale = (int) scaleWidth + 1;
	            int temp = (int) scaleHeight + 1;
	            scale = temp > scale ? temp : scale;
	            options.inSampleSize = scale;
	        }
			// Must be cleared, or the second decode would again return only the bounds and no
			// bitmap.
			options.inJustDecodeBounds = false;

			bMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		} catch (Exception e) {
			Logger.getInstance().error("ImageUtil 47 e = " + e);
		}
		return bMap;
	}
	
	/**
	 * Factors are fractions of the current size, so 0.5f halves that side; filtering is on and a
	 * new bitmap is returned.
	 */
	public static Bitmap scale(Bitmap bitmap, float wPercent, float hPercent) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(wPercent, hPercent);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		// Casting before dividing keeps the ratio fractional: a width of 200 scaled to 100 gives
		// 0.5, not 0.
		float wPercent = (float) width / bmpWidth;
		float hPercent = (float) height / bmpHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(wPercent, hPercent);

		return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
	}
	
	/**
	 * Returns false without touching the view when the path is not an existing regular file.
	 * Clearing the bitmap first drops the view's previous URI, so a repeat call with the same path
	 * reloads the file.
	 */
	public static boolean loadFileInto(ImageView iv, String path){
		boolean success = false;
		File file = new File(path);
		if ( file.exists() && file.isFile()){
			
			iv.setImageBitmap(null);
			iv.setImageURI(Uri.fromFile(file));
			
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Encodes as JPEG quality 90. Recycling comes after compress because a recycled bitmap can no
	 * longer be encoded; with recycle true the caller must not use the bitmap afterwards.
	 */
	public static byte[] toBytes(Bitmap bitmap, boolean recycle){
    	byte[] bytes;
    	if (bitmap == null) return null;
    	
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
    	if(recycle) bitmap.recycle();
    	bytes = stream.toByteArray();
    	
    	try {
			stream.flush();
			stream.close();
		} catch ( Exception e) {
			e.printStackTrace();
		}
    	return bytes;
    }
	
	 /**
	  * Re-encodes at quality 90, dropping to 50 when that is over 1024 KB; bmp must be non-null.
	  */
	 public static Bitmap compressAndDecode(Bitmap bmp){
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			if ( baos.toByteArray().length/1024 > 1024 ){
				baos.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bais, null, opts);
			opts.inJustDecodeBounds = false;
			// The sample size follows the longer side: 1920x1080 gives 1920/480 = 4, and 1080x1920
			// gives 1920/800 = 2. Square images, and ones within 480 or 800 on their longer side,
			// stay at 1.
			float w = opts.outWidth;
			float h = opts.outHeight;
			float sizeW = 480f;
			float sizeH = 800f;
			int be = 1;
			if (w > h && w > sizeW) {
			be = (int) (opts.outWidth / sizeW);
			} else if (w < h && h > sizeH) {
			be = (int) (opts.outHeight /  sizeH);
			}
			if (be <= 0) be = 1;
			opts.inSampleSize = be;
			
			// A fresh stream over the same bytes is needed because the bounds pass consumed the
			// first one.
			return compressToLimit( BitmapFactory.decodeStream(new ByteArrayInputStream( baos.toByteArray()), null, opts));
	 }
	 
	 /**
	  * This lowers JPEG quality by 10 per pass until the encoding is at most 300 KB, then decodes
	  * that result. The dimensions stay the same and only quality drops. It returns null for a
	  * null bitmap. Quality stops at 0, whose encoding is kept even above 300 KB.
	  */
	 public static Bitmap compressToLimit(Bitmap bitMap){
		 if ( bitMap != null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			Logger.getInstance().info("ImageUtil 152 = " + os.toByteArray().length/1024);
			int quality = 100;
			while (os.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
				os.reset();// 重置baos即清空baos
				Logger.getInstance().info("ImageUtil 155 = " + os.toByteArray().length / 1024);
				// After quality 0 the encoding at 0 is kept and the loop ends.
				if (quality < 0) {
					bitMap.compress(Bitmap.CompressFormat.JPEG, 0, os);
					break;
				}
				bitMap.compress(Bitmap.CompressFormat.JPEG, quality, os);// 这里压缩options%，把压缩后的数据存放到baos中
				quality -= 10;// 每次都减少10
			}
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			// options was created in bounds-only mode; without clearing it the decode would return
			// no pixels. No sample size is set, so the decoded size matches the input.
			options.inJustDecodeBounds = false;
			bitMap = BitmapFactory.decodeStream(is, null, options);// 把压缩后的数据baos存放到ByteArrayInputStream中
			
			return bitMap;

		 }else{
			 return null;
		 }
	 }
	 
	 /**
	     * 使用BitmapFactory.Options的inSampleSize参数来缩放
	     * */
	    public static Bitmap decodeSampled(byte[] data) {
	        // Requests a fixed sample size of 3 without reading the bounds first, whatever the
	        // image size.
	        Bitmap bitmap = null;
	        if (data != null) {
	            BitmapFactory.Options opts = new BitmapFactory.Options();
	            opts.inJustDecodeBounds = false;
	            // 设置缩放比例
	            opts.inSampleSize = 3;

	            ByteArrayInputStream is = new ByteArrayInputStream(data);
	            bitmap = BitmapFactory.decodeStream(is, null, opts);
	        }
	        return bitmap;
	    }
	    
	    /**
	     * Applies a 3x3 weighted average with rows 1-2-1, 2-4-2, 1-2-1 summing to 16, so a pixel
	     * whose neighbours all hold 100 in a channel stays 100. The outermost rows and columns are
	     * copied unchanged, alpha is forced to 0xFF, and the result is a new RGB_565 bitmap, so
	     * the input stays untouched.
	     */
	    public static Bitmap blur(Bitmap bitmap) {
	        if (bitmap != null) {
	            int[] weight = new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
	            int width = bitmap.getWidth();
	            int height = bitmap.getHeight();
	            int r, g, b, delta = 16; /* / （1+2+1+2+4+2+1+2+1）*/

	            int idx = 0;
	            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	            int[] pixels = new int[width * height];
	            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

	            for (int i = 1, length = height - 1; i < length; i++) {
	                for (int k = 1, len = width - 1; k < len; k++) {
	                    idx = 0;
	                    r = g = b = 0;
	                    for (int m = -1; m <= 1; m++) {
	                        for (int n = -1; n <= 1; n++) {
	                            // idx walks the weights row by row in the same order as m and n
	                            // scan the neighbourhood, so weight 4 falls on the centre pixel,
	                            // where m = n = 0.
	                            int color = pixels[(i + m) * width + k + n];
	                            int cr = Color.red(color);
	                            int cg = Color.green(color);
	                            int cb = Color.blue(color);

	                            r += cr * weight[idx];
	                            g += cg * weight[idx];
	                            b += cb * weight[idx];
	                            idx++;
	                        }
	                    }
	                    // Integer division truncates, e.g. a weighted sum of 1615 gives 100.
	                    r /= delta;
	                    g /= delta;
	                    b /= delta;
	                    r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
	                    g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
	                    b = (b < 0) ? 0 : ((b > 255) ? 255 : b);
	                    pixels[i * width + k] = Color.argb(0xFF, r, g, b);
	                }
	            }
	            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	            return bmp;
	        } else {
	            return null;
	        }
	    }
}
