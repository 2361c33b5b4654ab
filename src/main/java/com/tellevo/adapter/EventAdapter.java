/*
 * Shows events in an ArrayAdapter-backed list using a row layout chosen by the caller. Each row
 * shows the name, labelled publisher and author, a view count, a comment count and a cover image.
 * getView recycles rows through an EventHolder in the row tag and tags the image and comment views
 * with the event. Whole-row taps go to EventItemClickListener, which finds the event through the
 * holder, and comment-area taps go to EventCommentClickListener; both forward to the
 * EventActionListener.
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
import com.tellevo.model.Event;
import com.tellevo.parser.StringUtil;

import java.util.List;

public class EventAdapter extends ArrayAdapter<Event> {
    private int layoutResId;
    private Context context;
    EventActionListener listener;

    public EventAdapter(Context context, int layoutRes, List<Event> eventList,
            EventActionListener eventActionListener) {
        // The list goes to ArrayAdapter, so getItem(position) below reads from it. The layout id
        // is kept separately because getView inflates it itself.
        super(context, layoutRes, eventList);
        this.layoutResId = layoutRes;
        this.context = context;
        this.listener = eventActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventHolder holder = null;

        if (convertView == null) {
            holder = new EventHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(layoutResId, parent, false);
            holder.eventLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_event);
            holder.commentLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_commetn);
            holder.commentView = (TextView) convertView
                    .findViewById(R.id.comment_text);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.event_name);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.event_time);
            holder.locationView = (TextView) convertView
                    .findViewById(R.id.event_location);
            holder.personView = (TextView) convertView
                    .findViewById(R.id.event_person);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.event_img);

            // The row's own tag is the holder, not the event, so this listener looks the event up
            // through the holder's image view.
            convertView.setOnClickListener(new EventItemClickListener(this));
            holder.commentLayout.setOnClickListener(new EventCommentClickListener(this));
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }

        Event event = getItem(position);
        holder.nameView.setText(event.name);
        holder.locationView.setText("出版社：" + event.publisher);
        holder.timeView.setText("编著：" + event.author);
        holder.personView.setText(event.viewCount + "人浏览");

        String comment = event.commentCount;
        holder.commentLayout.setVisibility(View.VISIBLE);
        // commentCount is a string and must parse as an integer, because Integer.valueOf throws
        // NumberFormatException otherwise. For example, "5" is shown as 5, while "0" shows the
        // fixed label instead of the number.
        if (Integer.valueOf(comment) > 0) {
            holder.commentView.setText(comment);
        } else {
            holder.commentView.setText("留言");
        }

        String imgUrl = StringUtil.toCacheKey(event.avatar);

        // memory cache first, then disk cache, then the default background
        Bitmap bitmap = AppConfig.imageCache.memoryCache.get(imgUrl);
        // The default background is decoded on every bind and recycled whenever a cached image
        // replaces it, so only the bitmap that is actually shown is kept.
        Bitmap back = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.event_back);
        if (bitmap != null) {
            if (back != null) {
                back.recycle();
                back = null;
            }

        } else {

            // On a memory miss, a disk entry is decoded from its file path, and the default
            // background is used only when there is no entry. If decodeFile fails it returns null,
            // which leaves the image view empty.
            Uri imgPath = AppConfig.imageCache.diskCache.getUri(imgUrl);

            if (imgPath != null) {
                if (back != null) {
                    back.recycle();
                    back = null;
                }
                bitmap = BitmapFactory.decodeFile(imgPath.getEncodedPath());
            } else {
                bitmap = back;
            }
        }

        holder.imageView.setImageBitmap(bitmap);

        holder.eventLayout.setTag(event);
        holder.commentLayout.setTag(event);
        // This image view tag is the one that EventItemClickListener reads.
        holder.imageView.setTag(event);
        return convertView;
    }

    public interface EventActionListener {
        void onItemClick(Event event);

        void onCommentClick(Event event);

        void onItemAction(Event event);
    }

    class EventHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView locationView;
        public TextView personView;
        public TextView commentView;
        public ImageView imageView;
        public LinearLayout eventLayout;
        public LinearLayout commentLayout;
    }
}
