/*
 * Opens one shared RumahFiqihDbAdapter when the process starts and creates a Google Analytics
 * tracker on first use.
 */
package com.dormevio.rumahfiqih;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dormevio.rumahfiqih.adapters.RumahFiqihDbAdapter;

public class RumahFiqihApplication extends Application {
    /**
     * Static so any component can reach the database opened in onCreate; it is null until then.
     */
    public static RumahFiqihDbAdapter mDb;

    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";

    private Tracker mTracker;

    /**
     * Synchronized so that two first calls at once create only one Tracker; later calls return the
     * cached one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            mTracker = ga.newTracker(PROPERTY_ID);
        }
        return mTracker;
    }

    @Override
    public void onCreate () {
        super.onCreate();
        mDb = new RumahFiqihDbAdapter(this);
        mDb.open();
    }

    @Override
    public void onTerminate () {
        // close db
        mDb.close();
        super.onTerminate();
    }
}
