package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Work;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;

import java.util.List;

/**
 * Binds Work records into trainee rows, like StudioAdapter but with a type label and a sex icon
 * added. The avatar is taken from the app image cache under the raw address, otherwise from a
 * bundled man or woman image, and the phone field picks both that image and the icon.
 */
public class TrainUserAdapter extends ArrayAdapter<Work> {

  public TrainUserAdapter(Context context, int textViewResourceId,
      List<Work> objects) {
    super(context, textViewResourceId, objects);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    TrainUserHolder holder;
    // The context must be an Activity, because its layout inflater builds the rows.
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

    // Every view is bound, so a recycled row keeps nothing of the row it showed before.
    Work w = getItem(position);
    
    holder.name.setText(w.email);
    // The description field is the type code that FileCache.getTypeName turns into a label.
    holder.type.setText(FileCache.getTypeName(w.description));
    holder.location.setText(w.province);
    holder.description.setText(w.country);
    holder.trainInfo.setText(w.subject);
    // The width field is shown as the works count; for example, 3 becomes "3 作品".
    holder.worksCount.setText(w.width + " 作品");
    // 头像：缓存里的，否则按性别的默认头像
    Bitmap avatar = AppConfig.imageCache.get(w.address);
    if (avatar == null) {
      // Only an exact "F" picks the woman image; "M", "f", any other value or null picks the man
      // image, and "F".equals does not throw on null.
      avatar = BitmapFactory.decodeResource(activity.getResources(),
          "F".equals(w.phone) ? R.drawable.woman : R.drawable.man);
    }
    holder.avatar.setImageBitmap(BitmapUtils.toRoundBitmap(avatar));
    // The icon uses the same test and is set even when the avatar came from the cache.
    holder.sexIcon.setImageResource("F".equals(w.phone) ? R.drawable.icon_female : R.drawable.icon_male);
    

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
