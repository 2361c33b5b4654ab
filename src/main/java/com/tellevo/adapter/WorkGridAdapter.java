/*
 * Shows a list of strings as grid buttons and highlights the button whose index equals the int
 * stored under "isView" in Prefs. Each button carries its position as a tag, and
 * GridItemClickListener passes that position to the listener. mode decides the style of the other
 * buttons: 1 uses a selector drawable and 2 a flat divider colour. Any other mode leaves the
 * colours as inflated or as last set on a recycled row.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.tellevo.R;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;

import java.util.List;

public class WorkGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> items;
	private int layoutRes;
	GridItemListener listener;
	private int mode;
	public interface GridItemListener {
		void onItemClick(int position);
	}

	public WorkGridAdapter(Context context, List<String> items,
			GridItemListener listener, int layoutRes, int mode) {
		super();
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.layoutRes = layoutRes;

		this.mode = mode;
		// Logs the list size, so items must not be null here.
		Logger.getInstance().log("workGridAdapter 25 list = " + items.size());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by all calls and overwritten by each getView; it holds only the holder of the row
	 * currently being bound.
	 */
	private GridViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutRes,
					parent, false);
			holder.button = (Button) convertView.findViewById(R.id.btn);
			holder.button.setOnClickListener(new GridItemClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		holder.button.setText(items.get(position));
	
		// The preference is read on every bind, so a changed value shows once the grid redraws.
		int index = Prefs.getInstance(context).getInt(
				"isView");
		if (mode == 1) {
			// Example: with index 2, position 2 gets white text on the winner colour and loses
			// focusability, and every other position gets the normal style and stays focusable.
			if (position == index) {
				holder.button.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.button.setBackgroundColor(context.getResources()
						.getColor(R.color.winner));
				holder.button.setFocusable(false);
			} else {
				holder.button.setTextColor(context.getResources().getColor(
						R.color.found_user_name));
				holder.button.setBackgroundResource(R.drawable.work_set_selector);
				holder.button.setFocusable(true);
			}
		} else if (mode == 2) {
			if (position == index) {
				holder.button.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.button.setBackgroundColor(context.getResources()
						.getColor(R.color.winner));
				holder.button.setFocusable(false);

			} else {
				holder.button.setTextColor(context.getResources().getColor(
						R.color.found_user_name));
				holder.button.setBackgroundColor(context.getResources()
						.getColor(R.color.divider_back));
				holder.button.setFocusable(true);
			}
		}
		

		// Set on every bind so a recycled button reports its current position.
		holder.button.setTag(position);
		return convertView;
	}

	class GridViewHolder {
		public Button button;
	}
}
