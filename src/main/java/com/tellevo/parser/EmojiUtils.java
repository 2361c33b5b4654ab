/*
 * Fills a grid of the 93 emoji pictures named bq1 to bq93 and inserts a chosen emoji into an
 * EditText as the text "/N]" covered by an image. It also turns such text back into images or into
 * a "[表情]" placeholder. Decoded, scaled drawables are kept in a static cache by number, so every
 * span for the same emoji shares one Drawable. Both parsers split on "/" and treat a piece
 * starting with a number from 1 to 93 as an emoji; other pieces are copied back with their slash.
 */
package com.tellevo.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tellevo.AppConfig;

import java.util.HashMap;

public class EmojiUtils {
    
    /**
     * Created lazily on the first lookup and never cleared.
     */
    private static HashMap<Integer, Drawable>drawableCache;
    
	public static void fillEmojiTable(TableLayout tableLayout, EditText editText) {
		Context context = tableLayout.getContext();
		Resources resources = context.getResources();
		
		TableRow tableRow = null;
		
		EmojiClickListener listener = new EmojiClickListener(context, editText);
		
		int width = DensityUtil.dpToPx(32.0F);
		int margin = DensityUtil.dpToPx(10.0F);
		
		for (int i = 0, count = 93; i < count; i++) {
			// Seven icons per row, so 93 icons fill 13 full rows plus a 14th row holding 2.
			if (i % 7 == 0) {
				tableRow = new TableRow(tableLayout.getContext());
				tableLayout.addView(tableRow);
			}

			ImageView imageView = new ImageView(context);
			// The view is added to the row before its layout params are read, which makes
			// getLayoutParams return the TableRow.LayoutParams that the cast below needs.
			tableRow.addView(imageView);

			int resId = resources.getIdentifier("bq" + (i + 1), "drawable", context.getPackageName());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageResource(resId);

			TableRow.LayoutParams layoutParams = (TableRow.LayoutParams)imageView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			layoutParams.topMargin = margin;
			layoutParams.bottomMargin = margin;
			imageView.setLayoutParams(layoutParams);

			imageView.setOnClickListener(listener);
			// The tag holds the 1-based emoji number that EmojiClickListener reads back.
			imageView.setTag(i + 1);
		}
	}

	public static void insertEmoji(Context context, EditText editText, int index) {
		Editable editable = editText.getEditableText();
		int start = editText.getSelectionStart();
		// "/N]" is the stored form the parsing methods below recognise. For example, emoji 12
		// becomes "/12]".
		SpannableString emojiString = new SpannableString("/" + index + "]");
		Drawable drawable = null;
		
		try {
			drawable = getEmojiDrawable(context, index);
		} catch (Exception e) {
			// If the drawable cannot be loaded, nothing is inserted.
			return;
		}
		
		ImageSpan imageSpan = new ImageSpan(drawable);
		emojiString.setSpan(imageSpan, 0, emojiString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		drawable.setBounds(2, 0, drawable.getIntrinsicWidth() + 20, drawable.getIntrinsicHeight() + 20);
		editable.insert(start, emojiString);
	}

	public static void showEmojiText(Context context, TextView textView, String text) {
		String[] pieces = text.split("/");
		String indexString;
		int index;
		ImageSpan imageSpan;
		SpannableString emojiSpannableString;

		String remaining;
		
		int len;
		
		Drawable drawable;
		
		// Text before the first slash is shown unchanged.
		textView.setText(pieces[0]);
		
		for (int i = 1, count = pieces.length; i < count; i++) {
			if (pieces[i].length() <= 0) {
				continue;
			}
			
			if (!Character.isDigit(pieces[i].charAt(0))) {
				textView.append("/" + pieces[i]);
				continue;
			}

			// 表情编号为一位或两位数字
			if (pieces[i].length() > 1) {
				// At most two digits are read. Piece "12]ok" gives 12 and "5x" gives 5, while
				// "123" gives 12 followed by plain "3".
				index = Character.isDigit(pieces[i].charAt(1)) ? Integer
						.parseInt(pieces[i].substring(0, 2)) : Integer
						.parseInt(pieces[i].substring(0, 1));
				
			} else {
				index = Integer.parseInt(pieces[i].substring(0, 1));
			}
			
			if (index < 1 || index > 93) {
				textView.append("/" + pieces[i]);
				continue;
			}
			
			try {
				drawable = getEmojiDrawable(context, index);
			} catch (Exception e) {
				textView.append("/" + pieces[i]);
				continue;
			}
			
			imageSpan = new ImageSpan(drawable);
			
			indexString = "/" + index;

			emojiSpannableString = new SpannableString(indexString);
			emojiSpannableString.setSpan(imageSpan, 0,
					emojiSpannableString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			textView.append(emojiSpannableString);
			
			len = String.valueOf(index).length();
			// Example: piece "12]ok" appends an image over "/12" and then "ok", since every "]" in
			// the rest is removed and the rest is trimmed.
			remaining = pieces[i].substring(len);
			if (remaining.contains("]")) {
				remaining = remaining.replace("]", "").trim();
			}
			
			textView.append(remaining);
		}
	}
	
	public static String replaceEmojiText(Context context, String text) {
		String[] pieces = text.split("/");
		String result = pieces[0];
		int len;
		int index;
		String remaining;
		
		for (int i = 1, count = pieces.length; i < count; i++) {
			if (pieces[i].length() <= 0) {
				continue;
			}
			
			if (!Character.isDigit(pieces[i].charAt(0))) {
				result += "/" + pieces[i];
				continue;
			}

			if (pieces[i].length() > 1) {
				index = Character.isDigit(pieces[i].charAt(1)) ? Integer
						.parseInt(pieces[i].substring(0, 2)) : Integer
						.parseInt(pieces[i].substring(0, 1));
			} else {
				index = Integer.parseInt(pieces[i].substring(0, 1));
			}
			
			if (index < 1 || index > 93) {
				result += "/" + pieces[i];
				continue;
			}
			
			try {
				// Called only to check that the emoji loads. A failure keeps the original text.
				getEmojiDrawable(context, index);
			} catch (Exception e) {
				result += "/" + pieces[i];
				continue;
			}
			
			len = String.valueOf(index).length();
			// Only one leading "]" is removed here, so "hi/12]ok" becomes "hi[表情]ok".
			remaining = pieces[i].substring(len).replaceFirst("^\\]", "");
			
			result += "[表情]" + remaining;
		}
		
		return result;
	}
	
	@SuppressLint("UseSparseArrays")
	public static Drawable getEmojiDrawable(Context context, int index) {
		if (drawableCache == null) {
		    drawableCache = new HashMap<Integer, Drawable>();
		}
		
		Drawable drawable;
		
		if (drawableCache.containsKey(index)) {
		    drawable = drawableCache.get(index);
		} else {
            String resName = "bq" + index;
            int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
            int emojiSize = AppConfig.emojiSize;
            
            // The picture is scaled to a square of AppConfig.emojiSize pixels. Callers in this
            // class catch any exception thrown here and treat the emoji as unavailable.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            bitmap = ImageUtil.scaleTo(bitmap, emojiSize, emojiSize);
            drawable = new BitmapDrawable(bitmap);
            // The bounds are shifted 2 pixels right and grown by 20, so an intrinsic 40 by 40
            // picture gets bounds (2, 0, 60, 60).
            drawable.setBounds(2, 0, drawable.getIntrinsicWidth() + 20, drawable.getIntrinsicHeight() + 20);
            drawableCache.put(index, drawable);
		}
		
		return drawable;
	}
}
