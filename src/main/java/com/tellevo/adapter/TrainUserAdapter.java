package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.R;
import com.tellevo.model.Work;

import java.util.List;

/**
 * List of Work rows. getContext() must be an Activity, or the cast throws.
 */
public class TrainUserAdapter extends ArrayAdapter<Work> {

  public TrainUserAdapter(Context context, int textViewResourceId,
      List<Work> objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    TrainUserHolder holder;
    Activity activity = (Activity) getContext();
    // 重用convertView

    if (view == null) {
      view = activity.getLayoutInflater().inflate(R.layout.item_train_user,
          parent, false);
      holder = new TrainUserHolder();

      holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
      holder.name = (TextView) view.findViewById(R.id.user_name);
      holder.sexIcon = (ImageView) view.findViewById(R.id.sex_type);
      holder.type = (TextView) view.findViewById(R.id.user_type);
      holder.location = (TextView) view.findViewById(R.id.user_location);
      holder.trainInfo = (TextView) view.findViewById(R.id.train_info);
      holder.worksCount = (TextView) view.findViewById(R.id.works_count);
      holder.description = (TextView) view.findViewById(R.id.user_desc);

      view.setTag(holder);
    } else {
      holder = (TrainUserHolder) view.getTag();
    }

    // Only name, type, location and description are bound. avatar, sexIcon, trainInfo and
    // worksCount are never set and keep their layout or recycled content.
    Work w = (Work) getItem(position);
    
    holder.name.setText(w.email);
    // The type is shown raw here, whereas FriendAdapter passes the same field through
    // FileCache.getLabel.
    holder.type.setText(w.description);
    holder.location.setText(w.province);
    holder.description.setText(w.country);
    

    return view;
  }

  public final class TrainUserHolder {
    public ImageView avatar;
    public TextView name;
    public ImageView sexIcon;
    public TextView type;
    public TextView location;
    public TextView trainInfo;
    public TextView worksCount;
    public TextView description;
  }
}
