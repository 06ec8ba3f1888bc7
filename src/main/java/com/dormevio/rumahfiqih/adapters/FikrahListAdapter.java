/*
 * A list adapter that turns Fikrah models into card rows, recycling each row through a holder kept
 * in the view's tag. getView fills the text fields straight from the model and then starts an
 * asynchronous Picasso load whose target is that same holder, so the avatar is set later, whenever
 * the bitmap arrives. The context given to the constructor is used for date formatting and for
 * Picasso; the row itself is inflated from the parent's context.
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
import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Card list of fikrah articles. Each row shows a title, the intro, a date, the ustadz and his
 * picture.
 */
public class FikrahListAdapter extends ArrayAdapter<Fikrah> {
    private Context mContext;

    public FikrahListAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the card is inflated and its
        // child views are looked up once; later calls reuse them from the tag.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.profile_picture);
            viewHolder.ustadz = (TextView) view.findViewById(R.id.ustadz);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.summary = (TextView) view.findViewById(R.id.summary);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Fikrah fikrah = getItem(position);
        viewHolder.title.setText(fikrah.getTitle());
        // The intro holds HTML markup, so it is parsed into styled text rather than shown with its
        // tags.
        viewHolder.summary.setText(Html.fromHtml(fikrah.getIntro()));
        viewHolder.ustadz.setText(fikrah.getNamaUstadz());
        // The dateline is Unix seconds as a numeric string.
        viewHolder.date.setText(StringUtils.formatDate(mContext, Long.parseLong(fikrah.getDateline())));
        // Because the holder is the target, a recycled row's new load goes to the same target
        // object and takes the place of the row's earlier request.
        Picasso.with(mContext).load(fikrah.getProfilePicture()).into(viewHolder);
        return view;
    }

    /**
     * The holder is also the Picasso target, and it is kept alive by the row's tag for as long as
     * the row exists.
     */
    private static class ViewHolder implements Target {
        ImageView avatar;
        TextView title, summary, date, ustadz;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            avatar.setImageBitmap(bitmap);
        }

        /**
         * No error or placeholder image is set, so the avatar is changed only when a bitmap loads.
         */
        @Override
        public void onBitmapFailed(Drawable drawable) {
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }
}
