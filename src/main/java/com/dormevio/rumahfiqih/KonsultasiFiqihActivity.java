/*
 * Hosts swipeable pages of consultation categories, one page per entry in the
 * konsultasi_fiqih_kategori string array. The adapter creates a KonsultasiSyariahFragment for each
 * position, the PagerSlidingTabStrip shows the category names, and selecting a page sets the
 * activity title. An optional category index in the launch intent picks the starting page. A
 * Retrofit error handler shows failures as a Crouton.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.dormevio.rumahfiqih.fragments.KonsultasiSyariahFragment;
import com.dormevio.rumahfiqih.rest.RumahFiqihAPI;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class KonsultasiFiqihActivity extends ActionBarActivity implements ErrorHandler {

    private KonsultasiFiqihTabs mKonsultasiFiqihTabs;
    private ViewPager mViewPager;

    private String[] categories;
    private PagerSlidingTabStrip tabs;

    private RumahFiqihAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.konsultasifiqih_activity);

        api = new RumahFiqihAPI(this);

        // This array alone sets the page count, the tab labels and the titles, so its order fixes
        // the index each fragment receives.
        categories = getResources().getStringArray(R.array.konsultasi_fiqih_kategori);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mKonsultasiFiqihTabs = new KonsultasiFiqihTabs(getSupportFragmentManager());

        mViewPager.setAdapter(mKonsultasiFiqihTabs);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSelectedNavigationItem(position);
            }
        });

        // The adapter must already be set here, because the strip reads its page titles from it.
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Titles the screen after the selected category, indexing the same array as the
                // tabs.
                KonsultasiFiqihActivity.this.setTitle(categories[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();

        if(bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without it opens the first
            // category; false jumps to the page without the swipe animation.
            int category = bundle.getInt("com.dormevio.rumahfiqih.kategori");
            Log.d("KonsultasiFiqihActivity bundle not null", "current page: " + category);
            mViewPager.setCurrentItem(category, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * FragmentStatePagerAdapter drops fragments far from the current page and rebuilds them
     * through getItem, so getItem must return a new fragment each time.
     */
    private class KonsultasiFiqihTabs extends FragmentStatePagerAdapter {
        public KonsultasiFiqihTabs(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories[position];
        }

        @Override
        public Fragment getItem(int position) {
            return KonsultasiSyariahFragment.newInstance(position);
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
        LayoutInflater inflate = LayoutInflater.from(this);
        View view = inflate.inflate(R.layout.crouton_custom_view, null);

        TextView good_title = (TextView) view.findViewById(R.id.title);
        good_title.setText(title);

        TextView good_message = (TextView) view.findViewById(R.id.message);
        good_message.setText(message);

        final Crouton crouton = Crouton.make(this, view);
        crouton.show();
    }
}
