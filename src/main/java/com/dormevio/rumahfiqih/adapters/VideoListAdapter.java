/*
 * Binds VideoKajian items to list rows, reusing inflated rows through a ViewHolder stored in each
 * view's tag. Each row shows the title, the summary, a formatted date and the ustadz name in bold.
 * It also loads a YouTube thumbnail built from the item's youtube link through Picasso, with the
 * holder itself acting as the target that sets the bitmap.
 */
package com.dormevio.rumahfiqih.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.rumahfiqih.R;
import com.dormevio.rumahfiqih.models.VideoKajian;
import com.dormevio.rumahfiqih.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VideoListAdapter extends ArrayAdapter<VideoKajian>{
    private Context mContext;
    public VideoListAdapter(Context context) {
        // Resource 0 is passed because getView inflates video_item itself and never uses
        // ArrayAdapter's default row view.
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.snapshot = (ImageView) view.findViewById(R.id.snapshot);
            viewHolder.ustadz = (TextView)view.findViewById(R.id.ustadz);
            viewHolder.date = (TextView)view.findViewById(R.id.date);
            viewHolder.summary = (TextView)view.findViewById(R.id.summary);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        VideoKajian video = getItem(position);

        viewHolder.title.setText(video.getTitle());
        viewHolder.summary.setText(video.getRingkasan());

        // The video id is the last path segment of the YouTube link
        String snapshotUrl = video.getYoutube().substring(video.getYoutube().lastIndexOf("/") + 1);
        snapshotUrl = "http://img.youtube.com/vi/"+snapshotUrl+"/0.jpg";

        // The holder stays reachable through the row's tag, so it can receive the bitmap after
        // this method returns.
        Picasso.with(mContext).load(snapshotUrl).into(viewHolder);

        // dateline must be a decimal long string; Long.parseLong throws NumberFormatException
        // otherwise.
        viewHolder.date.setText(StringUtils.formatDate(mContext, Long.parseLong(video.getDateline())));
        viewHolder.ustadz.setText(Html.fromHtml("by <b>"+video.getUstadz()+"</b>"));
        return view;
    }

    private static class ViewHolder implements Target{
        ImageView snapshot;
        TextView title, summary, date, ustadz;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            snapshot.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }
}
