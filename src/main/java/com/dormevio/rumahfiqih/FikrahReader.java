/*
 * Displays a single article as styled HTML, either from content passed in the launching intent or,
 * when none is passed, by fetching it in the background with LoadDataTask through RumahFiqihAPI.
 * Both paths build the same text: a bold title, two line breaks and the body, passed through
 * ArabicLigaturizer.shape and then Html.fromHtml. Both then apply the day or night colours read
 * from shared preferences. The activity is also the Retrofit error handler, showing failures as a
 * Crouton on the UI thread, and the scroll listener that hides and shows the action bar.
 */
package com.dormevio.rumahfiqih;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dormevio.rumahfiqih.models.Artikel;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;
import com.dormevio.rumahfiqih.utils.ArabicLigaturizer;
import com.dormevio.rumahfiqih.widget.TrackingScrollView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.net.URLEncoder;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class FikrahReader extends ActionBarActivity implements ErrorHandler, TrackingScrollView.OnScrollChangedListener {

    private static final String TAG = "FikrahReader";

    private static final int REQUEST_SETTINGS = 11;

    /**
     * Current colour scheme, where true means white text on black; kept equal to the stored
     * preference so the menu toggle flips the scheme actually shown.
     */
    private boolean nightmode = false;

    private TextView textReader;
    private TrackingScrollView scrollContent;

    private String title;
    private String url;
    private String content;

    /**
     * Records whether onScrollChanged last hid the action bar, so hide and show are only called
     * when the state changes.
     */
    private boolean actionbarhided = false;

    private RumahFiqihAPI api;

    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private LoadDataTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fikrah_reader);

        api = new RumahFiqihAPI(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //ScrollView
        scrollContent = (TrackingScrollView) findViewById(R.id.scrollview_content);
        scrollContent.setOnScrollChangedListener(this);

        textReader = (TextView) findViewById(R.id.text_reader);
        textReader.setTypeface(Typeface.createFromAsset(getAssets(), "font/times.ttf"));

        Intent intent = getIntent();

        // Everything the reader shows comes from intent extras; with no extras the screen stays
        // empty and no fetch starts.
        if(intent != null && intent.getExtras() != null) {
            title = intent.getExtras().getString("com.dormevio.rumahfiqih.title");
            setTitle(title);
            url = intent.getExtras().getString("com.dormevio.rumahfiqih.url");

            String link = intent.getExtras().getString("com.dormevio.rumahfiqih.link");

            Log.d(TAG, "url : " + url);
            Log.d(TAG, "url 2 : " + link);

            content = intent.getExtras().getString("com.dormevio.rumahfiqih.content");

            final String kind = intent.getExtras().getString("com.dormevio.rumahfiqih.kind");

            if(kind == null) {
                Log.d(TAG, "atas kind is null");
            } else {
                Log.d(TAG, "kind: " + kind);
            }

            // Null or empty content both take the network path, where kind picks the endpoint and
            // url names the article; on that path the title and colours are set later, in
            // onPostExecute.
            if(content == null || content.equals("")) {
                // no content passed in, load it from the server
                task = new LoadDataTask();
                task.execute(kind, url);
            } else {
                // This is the same assembly as in onPostExecute: for the title "Wudhu" the HTML
                // starts with "<b>Wudhu</b><br/><br/>" and the body follows.
                content = "<b>" + title + "</b><br/><br/>" + content;
                StringBuffer sb = new StringBuffer();
                ArabicLigaturizer.shape(content.toCharArray(), sb, 0);
                textReader.setText(Html.fromHtml(sb.toString()));
                // LinkMovementMethod makes the links in the HTML respond to taps; without it they
                // render but do nothing when touched.
                MovementMethod mm = new LinkMovementMethod();
                textReader.setMovementMethod(mm);

                // The saved day/night choice is applied only after the text is set, and this
                // happens on both paths.
                SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
                nightmode = setting.getBoolean(getString(R.string.preferences_daynight), false);
                setDayNightMode(nightmode);
                String fontSize = setting.getString("font_size", "Automatic");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the worker, and it keeps onPostExecute from running, so a
        // late result never reaches the views of a destroyed activity.
        if(task != null) {
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reader_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item goes to the superclass.
        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home://back to parent activity
                finish();
                break;
            case R.id.action_share://share the link
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + "http://www.rumahfiqih.com/" + url + " #RumahFiqih");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case R.id.action_mode://toggle between day and night mode
                // This flips the flag and applies the same colours as setDayNightMode, then stores
                // the new value so later reads of the preference agree.
                nightmode = !nightmode;
                if(nightmode) {
                    textReader.setBackgroundColor(getResources().getColor(R.color.black));
                    textReader.setTextColor(getResources().getColor(R.color.white));
                } else {
                    textReader.setBackgroundColor(getResources().getColor(android.R.color.white));
                    textReader.setTextColor(getResources().getColor(android.R.color.black));
                }

                SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = setting.edit();
                editor.putBoolean(getString(R.string.preferences_daynight), nightmode);
                // Commit the edits!
                editor.commit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return re-reads the preferences and reapplies the colour scheme; any
        // other result leaves the current look.
        if(resultCode == Activity.RESULT_OK) {
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
            String fontSize = setting.getString("font_size", "Automatic");
            nightmode = setting.getBoolean(getString(R.string.preferences_daynight), false);
            setDayNightMode(nightmode);
        }
    }

    /**
     * Picks a size from the label's suffix: "Small" gives 13, "Normal" 17, "Large" 20 and "Larger"
     * 25, while anything else, including "Automatic", keeps 17. Since "Larger" does not end with
     * "Large", the order of the tests does not matter.
     */
    private void setTextSize(String fontSize) {
        int size = 17;
        if(fontSize.endsWith("Small")) {
            size = 13;
        } else if(fontSize.endsWith("Normal")) {
            size = 17;
        } else if(fontSize.endsWith("Large")) {
            size = 20;
        } else if(fontSize.endsWith("Larger")) {
            size = 25;
        }

        Resources r = getResources(); //you need to get the Resources object from your context
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
        textReader.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    private void setDayNightMode(boolean nightmode) {
        if(nightmode) {
            textReader.setBackgroundColor(getResources().getColor(R.color.black));
            textReader.setTextColor(getResources().getColor(R.color.white));
        } else {
            textReader.setBackgroundColor(getResources().getColor(android.R.color.white));
            textReader.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public Throwable handleError(final RetrofitError retrofitError) {
        if(retrofitError.isNetworkError()) {
            // This can be called on the request's background thread, so the Crouton is posted to
            // the UI thread before any view is touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem", "Maaf, ada masalah dengan koneksi internet");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomViewCrouton("Connection problem", retrofitError.getMessage());
                }
            });
        }
        return new Exception("Error");
    }

    /**
     * Inflates crouton_custom_view, fills in its title and message views, and shows it attached to
     * this activity.
     */
    private void showCustomViewCrouton(String title, String message) {
        LayoutInflater inflate = LayoutInflater.from(this);
        View view = inflate.inflate(R.layout.crouton_custom_view, null);

        TextView good_title = (TextView) view.findViewById(R.id.title);
        good_title.setText(title);

        TextView good_message = (TextView) view.findViewById(R.id.message);
        good_message.setText(message);

        final Crouton crouton = Crouton.make(this, view);
        crouton.show();
    }

    @Override
    public void onScrollChanged(TrackingScrollView source, int l, int t, int oldl, int oldt) {
        // Scrolling down (t growing) while the bar is visible hides it; scrolling up while it is
        // hidden shows it again, so the bar stays hidden while the reader scrolls down.
        if(oldt < t && !actionbarhided) {
            actionbarhided = true;
            getSupportActionBar().hide();
        } else {
            if(oldt > t && actionbarhided) {
                getSupportActionBar().show();
                actionbarhided = false;
            }
        }
    }

    /**
     * Fetches off the UI thread: a progress view appears first, doInBackground calls the API, and
     * onPostExecute hides the progress and fills the reader.
     */
    private class LoadDataTask extends AsyncTask<String, String, Artikel> {
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Artikel doInBackground(String... strings) {
            Artikel item = null;
            try {
                String kind = strings[0];
                // The link is URL-encoded as UTF-8 before it reaches the API, so "a b/c" becomes
                // "a+b%2Fc".
                String url = URLEncoder.encode(strings[1], "utf-8");
                Log.d(TAG, "url: " + url);
                if(kind == null) {
                    Log.d(TAG, "kind is null");
                }
                // "fikrah" uses getContentOfLink; every other kind, such as "konsultasi", uses
                // getContentKonsultasiOfLink.
                if("fikrah".equals(kind)) {
                    item = api.getContentOfLink(url);
                } else {
                    item = api.getContentKonsultasiOfLink(url);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        protected void onPostExecute(Artikel result) {
            // The progress view is hidden whether or not the fetch worked; a null result leaves
            // the text and title unchanged.
            findViewById(R.id.progress).setVisibility(View.GONE);
            if(result != null) {
                // The fetched title replaces the one from the intent, so the share text uses it as
                // well.
                title = result.getTitle();
                setTitle(title);
                StringBuffer sb = new StringBuffer();
                content = "<b>" + title + "</b><br/><br/>" + result.getContent();
                ArabicLigaturizer.shape(content.toCharArray(), sb, 0);
                textReader.setText(Html.fromHtml(sb.toString()));
                MovementMethod mm = new LinkMovementMethod();
                textReader.setMovementMethod(mm);

                SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(FikrahReader.this);
                nightmode = setting.getBoolean(getString(R.string.preferences_daynight), false);
                setDayNightMode(nightmode);
                String fontSize = setting.getString("font_size", "Automatic");
            }
        }
    }
}
