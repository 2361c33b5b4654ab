/*
 * Shows a fixed array of work type names as a single-choice list. Each row gets a drawable found
 * by its position, and one row is highlighted. The highlighted index lives in selectedPosition;
 * the caller sets it with setSelectedPosition and reads it with getSelectedPosition, and getView
 * compares each row's position against it.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.tellevo.R;

public class WorkTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] items;
    /**
     * -1 means no row is selected. No position matches it, so every row is drawn unselected.
     */
    private int selectedPosition = -1;
    private Context context;

    public WorkTypeAdapter(Context context, String[] types) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.items = types;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkTypeHolder holder = null;
        if (convertView == null) {
            holder = new WorkTypeHolder();
            convertView = inflater.inflate(R.layout.item_work_type, parent,
                    false);

            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.textView = (CheckedTextView) convertView
                    .findViewById(R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (WorkTypeHolder) convertView.getTag();
        }
        // icons are named icon_work_type1, icon_work_type2, ...
        int resId = context.getResources().getIdentifier(
                "icon_work_type" + (position + 1), "drawable",
                context.getPackageName());
        // For example, position 2 looks up icon_work_type3, so the drawables must follow this
        // numbering for every entry in items.
        holder.icon.setImageResource(resId);
        holder.textView.setText(items[position]);
        // Both branches set the background, checked state and text color, so a recycled row never
        // keeps another position's highlight.
        if (position == selectedPosition) {
            convertView.setBackgroundColor(0xff3caaf9);
            holder.textView.setChecked(true);
            holder.textView.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.WHITE);
            holder.textView.setChecked(false);
            holder.textView.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    /**
     * Only stores the index. Each row shows the new highlight the next time getView runs for it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class WorkTypeHolder {
        public ImageView icon;
        public CheckedTextView textView;
    }
}
