/*
 * Lists PrizeUser entries using a row layout chosen by the caller. Each row shows the name, an
 * optional prize, distance, city, signature, type name, a sex icon and a rounded avatar. getView
 * reuses rows through a private UserHolder kept in the tag. On each bind it reattaches a
 * UserClickListener to the user area and tags that area with the user, so taps reach
 * UserActionListener.onUserClick. The avatar comes from the shared image cache, checking memory
 * first and then disk, and falls back to a placeholder chosen by the user's sex.
 */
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevo.R;
import com.tellevo.AppConfig;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.PrizeUser;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class UserAdapter extends ArrayAdapter<PrizeUser> {
    private int layoutResId;
    private Context context;
    UserActionListener listener;

    public UserAdapter(Context context, int layoutRes,
            ArrayList<PrizeUser> users, UserActionListener listener) {
        super(context, layoutRes, users);
        this.context = context;
        this.layoutResId = layoutRes;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;

        if (convertView == null) {
            holder = new UserHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(layoutResId, parent, false);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.user_avatar);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_type);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.distanceView = (TextView) convertView
                    .findViewById(R.id.user_distance);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.user_type);
            holder.locationView = (TextView) convertView
                    .findViewById(R.id.user_location);
            holder.signatureView = (TextView) convertView
                    .findViewById(R.id.user_signature);
            holder.uploadTimeView = (TextView) convertView
                    .findViewById(R.id.upload_time);
            holder.userLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_user);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        PrizeUser user = getItem(position);

        // A non-empty prize is shown in the winner color; otherwise the view is emptied, so a
        // recycled row shows no other user's prize.
        if (user.prize != null && !user.prize.equals("")) {
            holder.uploadTimeView.setText(user.prize + "");
            holder.uploadTimeView.setTextColor(context.getResources()
                    .getColor(R.color.winner));
        } else {
            holder.uploadTimeView.setText("");
        }

        holder.nameView.setText(user.userName);

        Date date = new Date(System.currentTimeMillis());
        int day_num = (int) (date.getTime() - user.fetchedAt.getTime()) / 1000;

        if (day_num < 0) {
        }

        // Both branches set visibility, so a recycled row never shows the previous user's
        // distance.
        if (!user.hasDistance) {
            holder.distanceView.setVisibility(View.GONE);
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(StringUtil.formatDistance(user.distance));
        }

        holder.locationView.setText(user.city);

        // desc must not be null. An empty signature hides the view instead of leaving a blank
        // line.
        if (!user.desc.equals("")) {
            holder.signatureView.setVisibility(View.VISIBLE);
            holder.signatureView.setText(user.desc);
        } else {
            holder.signatureView.setVisibility(View.GONE);
        }

        String imgUrl = StringUtil.toCacheKey(user.avatarPath);
        Bitmap bitmap = AppConfig.imageCache.memoryCache.get(imgUrl);
        // Placeholder order: the default avatar, replaced by the man drawable for sex "M" or the
        // woman drawable for "F"; any other value keeps the default. Each candidate passes through
        // toRoundBitmap, and sex must be non-null.
        Bitmap back = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_avatar_100);

        back = BitmapUtils.toRoundBitmap(back);

        if (user.sex.equals("M")) {
            back = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.man));
        }

        if (user.sex.equals("F")) {
            back = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.woman));
        }

        // On a memory hit, the placeholder is recycled and the cached bitmap is rounded before it
        // is shown.
        if (bitmap != null) {
            if (back != null) {
                back.recycle();
                back = null;
            }

            bitmap = BitmapUtils.toRoundBitmap(bitmap);
            back = bitmap;

        } else {
            // On a memory miss, the placeholder is shown unless a disk entry exists. In that case
            // the placeholder is recycled and the file is decoded and rounded instead.
            bitmap = back;
            Uri imgPath = AppConfig.imageCache.diskCache.getUri(imgUrl);

            if (imgPath != null) {
                if (back != null) {
                    back.recycle();
                    back = null;
                }

                bitmap = BitmapFactory.decodeFile(imgPath.getEncodedPath());

                bitmap = BitmapUtils.toRoundBitmap(bitmap);
                back = bitmap;
            }
        }

        holder.avatarView.setImageBitmap(bitmap);

        // Only "M" gets the male icon; every other value, including "F", gets the female icon.
        if (user.sex.equals("M")) {
            holder.sexIcon.setImageResource(R.drawable.icon_male);
        } else {
            holder.sexIcon.setImageResource(R.drawable.icon_female);
        }

        holder.typeView.setText(FileCache.getTypeName(user.userType));
        // A new listener is created on every bind. It reads the user from this layout's tag, set
        // on the next line, so it always reports the row's current user.
        holder.userLayout.setOnClickListener(new UserClickListener(this));
        holder.userLayout.setTag(user);
        return convertView;
    }

    private static class UserHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView distanceView;
        private TextView typeView;
        private TextView locationView;
        private TextView signatureView;
        private TextView uploadTimeView;
        private ImageView sexIcon;
        private LinearLayout userLayout;
    }

    public interface UserActionListener {
        void onUserClick(PrizeUser user);
    }
}
