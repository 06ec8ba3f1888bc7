/*
 * The launcher: swipeable Fikrah, Konsultasi and Video pages under a PagerSlidingTabStrip, and a
 * search action that opens SearchResultActivity with the typed keywords. Started from a
 * notification, it opens FikrahReader on the announced article. On each start it registers for
 * push messages in the background; a Retrofit error handler shows failures as a Crouton.
 */
package com.dormevio.rumahfiqih;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dormevio.rumahfiqih.fragments.FikrahFragment;
import com.dormevio.rumahfiqih.fragments.KonsultasiSyariahFragment;
import com.dormevio.rumahfiqih.fragments.VideoFragment;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class MainActivity extends ActionBarActivity implements ErrorHandler {

    private static final String TAG = "MainActivity";

    // The following line should be changed to include the project number that GCM issued.
    private static final String SENDER_ID = "000000000000";

    private static final String[] PAGES = {"Fikrah", "Konsultasi", "Video"};

    private RumahFiqihAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.konsultasifiqih_activity);

        api = new RumahFiqihAPI(this);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MainTabs(getSupportFragmentManager()));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);

        // GcmIntentService's notification packs the article under this extra; it is opened once,
        // not again when the activity is recreated.
        Bundle notification = getIntent().getBundleExtra("com.dormevio.rumahfiqih.notification");
        if (notification != null && savedInstanceState == null) {
            Intent intent = new Intent(this, FikrahReader.class);
            intent.putExtras(notification);
            startActivity(intent);
        }

        new RegisterTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                intent.putExtra("com.dormevio.rumahfiqih.keywords", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private class MainTabs extends FragmentPagerAdapter {
        public MainTabs(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // -1 is no category: the konsultasi of every category.
            if (position == 1) {
                return KonsultasiSyariahFragment.newInstance(-1);
            }
            Fragment fragment = position == 0 ? new FikrahFragment() : new VideoFragment();
            Bundle args = new Bundle();
            args.putString(FikrahFragment.TITLE_KEY, PAGES[position]);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Registers this device for push messages and sends the registration id with the first
     * Google account's email; without such an account nothing is sent.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Account[] accounts = AccountManager.get(MainActivity.this).getAccountsByType("com.google");
            if (accounts.length > 0) {
                try {
                    String registerId = GoogleCloudMessaging.getInstance(MainActivity.this).register(SENDER_ID);
                    String email = accounts[0].name;
                    api.register(registerId, email, email.substring(0, email.indexOf('@')));
                } catch (Exception e) {
                    Log.d(TAG, "register: " + e.getMessage());
                }
            }
            return null;
        }
    }

    @Override
    public Throwable handleError(final RetrofitError retrofitError) {
        if(retrofitError.isNetworkError()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomViewCrouton("Connection Problem", "push notification failed");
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

    private void showCustomViewCrouton(String title, String message) {
        View view = LayoutInflater.from(this).inflate(R.layout.crouton_custom_view, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        Crouton.make(this, view).show();
    }
}
