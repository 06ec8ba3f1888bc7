/*
 * Renders consultation items as cards, reusing row views through a ViewHolder kept in each view's
 * tag. getView fills the title, an HTML-rendered summary, a formatted date, a fixed author line
 * and a category label. It also makes the label open that category's list screen. The ViewHolder
 * doubles as the Picasso Target for the avatar and turns the loaded bitmap into a circular image
 * over an oval pressed/focused background.
 */
package com.dormevio.rumahfiqih.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.rumahfiqih.KonsultasiFiqihActivity;
import com.dormevio.rumahfiqih.R;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;
import com.dormevio.rumahfiqih.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Starts empty; SearchResultActivity fills it page by page through add, addAll and clear.
 */
public class KonsultasiListAdapter extends ArrayAdapter<KonsultasiSyariah> {
    private Context mContext;
    
    public KonsultasiListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default.
        super(context, 0);
        mContext = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder viewHolder;

        // New rows are inflated and their child views looked up once; recycled rows get their
        // holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)view.findViewById(R.id.title);
            viewHolder.avatar = (ImageView)view.findViewById(R.id.profile_picture);
            viewHolder.ustadz = (TextView)view.findViewById(R.id.ustadz);
            viewHolder.date = (TextView)view.findViewById(R.id.date);
            viewHolder.summary = (TextView)view.findViewById(R.id.summary);
            viewHolder.kategori = (TextView)view.findViewById(R.id.kategori);
            
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }
        
        final KonsultasiSyariah konsultasi = getItem(position);
        viewHolder.title.setText(konsultasi.getTitle());
        String intro;
        //-- Summary is the content cut to 300 characters
        if(konsultasi.getContent().length() > 300) {
            // Example: content of 450 characters shows only its first 300, while 300 or fewer
            // shows whole; the cut happens on the raw text before HTML parsing.
            intro = konsultasi.getContent().substring(0, 300);
            viewHolder.summary.setText(Html.fromHtml(intro));
        } else {
            intro = konsultasi.getContent();
            viewHolder.summary.setText(Html.fromHtml(intro));
        }
        
        // The holder itself is the Target, so the bitmap goes to whichever row currently owns that
        // holder.
        Picasso.with(mContext).load("http://www.content-host.example/a/img/avatar.jpg").into(viewHolder);
        Log.d("KonsultasiListAdapter", "dateline: " + konsultasi.getDateline());
        // The dateline is parsed as a long and formatted by StringUtils; a non-numeric dateline
        // throws NumberFormatException here.
        viewHolder.date.setText(StringUtils.formatDate(mContext, 
                Long.parseLong(konsultasi.getDateline())));
        
        viewHolder.ustadz.setText("Hasan Rahman, Lc. MA.");
        // The stored category string is parsed to an int, and getKategori turns it into a label.
        viewHolder.kategori.setText(getKategori(Integer.parseInt(konsultasi.getKategori())));
        viewHolder.kategori.setVisibility(View.VISIBLE);
        // A new listener is set on each bind, so a recycled row opens the category of the item it
        // now shows, through the captured final konsultasi.
        viewHolder.kategori.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Starts the category screen from the clicked view's context and passes the
                // numeric category under the kategori key.
                Intent intent = new Intent(mContext, KonsultasiFiqihActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putInt("com.dormevio.rumahfiqih.kategori", Integer.parseInt(konsultasi.getKategori()));
        		intent.putExtras(bundle);
        		v.getContext().startActivity(intent);                
            }
        });
        
        return view;
    }

    /**
     * Maps indexes 0 to 18 to fixed hashtag labels; any other value, including negatives, falls
     * back to "#Syariah". Example: 5 gives "#Shalat" and 19 gives "#Syariah".
     */
    private String getKategori(int indexKategori) {
        String kategori;
        
        switch(indexKategori) {
            case 0:
                kategori = "#Aqidah";
                break;
            case 1:
                kategori = "#Quran";
                break;
            case 2:
                kategori = "#Hadits";
                break;
            case 3:
                kategori = "#Fiqih";
                break;
            case 4:
                kategori = "#Thaharah";
                break;        
            case 5:
                kategori = "#Shalat";
                break;
            case 6:
                kategori = "#Zakat";
                break;
            case 7:
                kategori = "#Puasa";
                break;
            case 8:
                kategori = "#Haji";
                break;
            case 9:
                kategori = "#Muamalat";
                break;
            case 10:
                kategori = "#Nikah";
                break;
            case 11:
                kategori = "#Mawaris";
                break;
            case 12:
                kategori = "#Kuliner";
                break;
            case 13:
                kategori = "#Negara";
                break;
            case 14:
                kategori = "#Kontemporer";
                break;
            case 15:
                kategori = "#Wanita";
                break;
            case 16:
                kategori = "#Dakwah";
                break;
            case 17:
                kategori = "#Umum";
                break;
            case 18:
                kategori = "#Qurban";
                break;        
            default:
                kategori = "#Syariah";
        }
        
        return kategori;
    }
    
    /**
     * Caches a row's child views and receives the avatar bitmap as a Picasso Target; being static,
     * it holds no reference to the adapter.
     */
    private static class ViewHolder implements Target{
        TextView title;
        ImageView avatar;
        TextView ustadz;
        TextView date;
        TextView summary;     
        TextView kategori;

        /**
         * A failed load and the placeholder step both leave the avatar as it was.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The background gives the pressed/focused highlight, and the round bitmap is drawn
            // over it.
            avatar.setBackgroundDrawable(createStateListDrawable(80));
            avatar.setImageBitmap(createRoundImage(bitmap));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        
        /**
         * Builds a size by size oval painted in pp_focused for the pressed and focused states. The
         * empty state set, added last, matches any other state and draws nothing. It must stay
         * last because the first matching state wins.
         */
        private StateListDrawable createStateListDrawable(int size) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            OvalShape shape = new OvalShape();
            shape.resize(size, size);

            ShapeDrawable focused = new ShapeDrawable(shape);
            focused.getPaint().setColor(avatar.getResources().getColor(R.color.pp_focused));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, focused);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focused);
            stateListDrawable.addState(new int[]{}, null);

            return stateListDrawable;
        }
        
        /**
         * Draws the source through a clamped BitmapShader into a transparent ARGB bitmap of the
         * same size, so only the circle keeps pixels and the corners stay transparent. Example: a
         * 100x100 image gives a circle of radius 50 centred at (50, 50).
         */
        private Bitmap createRoundImage(Bitmap loadedImage)
        {
            Bitmap circleBitmap = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader (loadedImage,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);


            Canvas c = new Canvas(circleBitmap);
            c.drawCircle(loadedImage.getWidth()/2, loadedImage.getHeight()/2, loadedImage.getWidth()/2, paint);

            return circleBitmap;
        }
    }
}
