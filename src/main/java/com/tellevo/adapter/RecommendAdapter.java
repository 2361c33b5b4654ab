package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Recommendation;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

import java.util.List;

/**
 * Binds Recommendation items into rows inflated from the layout id given to the constructor, and
 * reports row clicks through RecommendAdapterListener. Each row shows a name, an optional distance
 * and signature, a location, a round avatar, a sex icon, a category label and an attestation
 * badge. The avatar comes from the memory cache, then from a disk-cached file, and otherwise from
 * a sex-specific or generic bundled image. The type string fixed at construction decides whether
 * the badge can show at all, and the Recommendation is stored as the infoView tag, where
 * RecommendItemClickListener reads it.
 */
public class RecommendAdapter extends ArrayAdapter<Recommendation> {
  private int layoutResId;
  private Context context;
  private String type;
  /**
   * Read by RecommendItemClickListener in this package when a row is clicked.
   */
  RecommendAdapterListener listener;

  public RecommendAdapter(Context context, int textViewResourceId,
      List<Recommendation> list, String type, RecommendAdapterListener listener) {
    super(context, textViewResourceId, list);
    // Kept because getView inflates its own rows from this id.
    layoutResId = textViewResourceId;
    this.context = context;
    this.type = type;
    this.listener = listener;

  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    RecommendHolder holder;
    // 重用convertView

    if (view == null) {
      holder = new RecommendHolder();

      view = LayoutInflater.from(context).inflate(layoutResId, parent, false);

      holder.attestation = (ImageView) view.findViewById(R.id.attestation);
      holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
      holder.name = (TextView) view.findViewById(R.id.user_name);
      holder.distance = (TextView) view.findViewById(R.id.user_distance);
      holder.categoryType = (TextView) view.findViewById(R.id.user_type);
      holder.location = (TextView) view.findViewById(R.id.user_location);
      holder.signature = (TextView) view.findViewById(R.id.user_signature);
      holder.sexIcon = (ImageView) view.findViewById(R.id.sex_type);
      holder.infoView = view.findViewById(R.id.user_info);

      // The listener is attached once per inflated row and reads the holder back from the row's
      // tag, so the holder must stay set on this same view.
      view.setOnClickListener(new RecommendItemClickListener(this));
      view.setTag(holder);

    } else {
      holder = (RecommendHolder) view.getTag();
    }

    Recommendation r = getItem(position);
    holder.name.setText(r.name);
    if (r.hasDistance) {
      holder.distance.setVisibility(View.VISIBLE);
      holder.distance.setText(StringUtil.formatDistance(r.distance));
    } else {
      holder.distance.setVisibility(View.GONE);
    }

    holder.location.setText(r.location);

    // An empty signature hides the view, so a recycled row shows no old text; a null signature
    // throws here.
    if (!r.signature.equals("")) {
      holder.signature.setVisibility(View.VISIBLE);
      holder.signature.setText(r.signature);
    } else {
      holder.signature.setVisibility(View.GONE);
    }

    String address = StringUtil.toCacheKey(r.avatar);

    final Bitmap memBitmap = AppConfig.imageCache.memoryCache
        .get(address);
    final Bitmap defatultImg = BitmapFactory.decodeResource(
        context.getResources(), R.drawable.default_avatar_100);

    // Placeholder order: a generic avatar, replaced by a sex-specific one for "M" or "F". For any
    // other value sexIcon is cleared.
    Bitmap avatar = BitmapUtils.toRoundBitmap(defatultImg);

    if (r.sex.equals("M")) {
      Bitmap man = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.man);
      avatar = BitmapUtils.toRoundBitmap(man);
      holder.sexIcon.setImageResource(R.drawable.icon_male);
    } else if (r.sex.equals("F")) {
      Bitmap woman = BitmapFactory.decodeResource(context.getResources(),
          R.drawable.woman);
      avatar = BitmapUtils.toRoundBitmap(woman);
      holder.sexIcon.setImageResource(R.drawable.icon_female);
    } else {
      holder.sexIcon.setImageDrawable(null);
    }

    // The placeholder built above is recycled before the cached image replaces it.
    if (memBitmap != null) {
      if (avatar != null) {
        avatar.recycle();
      }

      avatar = BitmapUtils.toRoundBitmap(memBitmap);
    } else {
      final Uri imageuri = AppConfig.imageCache.diskCache.getUri(address);

      if (imageuri != null) {
        if (avatar != null) {
          avatar.recycle();
        }
        Bitmap reBitmap = BitmapFactory.decodeFile(imageuri.getEncodedPath());
        avatar = BitmapUtils.toRoundBitmap(reBitmap);

      }

    }

    holder.avatar.setImageBitmap(avatar);

    Logger.getInstance().log(
        "RecommentAdapter 125 type = " + type + " recomment  = "
            + r.attestation);

    // The badge can appear only when type is Studio or main and attestation equals 1; any other
    // type hides it. For example, type main with attestation 0 hides it.
    if (type.equals("Studio") || type.equals("main")) {
      if (r.attestation == 1) {
        holder.attestation.setVisibility(View.VISIBLE);
        holder.attestation.setImageResource(R.drawable.attestation_m);
      } else {
        holder.attestation.setVisibility(View.GONE);
      }

    } else {
      holder.attestation.setVisibility(View.GONE);

    }

    holder.categoryType.setText(FileCache.getTypeName(r.category));
    // RecommendItemClickListener reaches this tag through the holder to get the clicked item.
    holder.infoView.setTag(r);

    return view;
  }

  public interface RecommendAdapterListener {
    void onRecommendationClick(Recommendation r);
  }

  public class RecommendHolder {
    public ImageView avatar;
    public ImageView attestation;
    public TextView name;
    public TextView distance;
    public TextView categoryType;
    public TextView location;
    public TextView signature;
    public ImageView sexIcon;
    public View infoView;
  }
}
