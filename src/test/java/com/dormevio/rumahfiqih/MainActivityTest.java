/*
 * Starts MainActivity with no intent and checks it against the test backend. The first test visits
 * each of the pager's three pages and checks that its list shows ten rows, newest dateline first,
 * with a known first title. The second test puts a Google account on the shadow AccountManager and
 * checks that starting the activity adds one registration naming that account. Both use AppTest's
 * start, waitFor and backend helpers.
 */
package com.dormevio.rumahfiqih;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dormevio.rumahfiqih.models.Artikel;
import com.dormevio.rumahfiqih.models.VideoKajian;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheFirstPageOfEachListNewestFirst() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Expected first titles, indexed by pager page, so they follow the adapter's page order.
        String[] newest = {"Hukum Wudhu dengan Air Hangat", "Apakah Sah Wudhu Tanpa Membaca Bismillah?", "Fiqih Thaharah Bagian 1"};
        for (int page = 0; page < 3; page++) {
            // Passing false switches pages without smooth scrolling, so the page's list is there
            // at once.
            pager.setCurrentItem(page, false);
            final ListView list = shownList(activity);
            // The list fills in the background, so the test polls until rows reports ten; the
            // lambda needs the list to be effectively final.
            waitFor(() -> rows(list) == 10);
            assertEquals(newest[page], title(list, 0));
            // Starting at Long.MAX_VALUE lets row 0 pass, and the strict comparison below also
            // fails on two equal datelines.
            long previous = Long.MAX_VALUE;
            for (int i = 0; i < 10; i++) {
                Object row = list.getAdapter().getItem(i);
                // Datelines arrive as strings, and a row is either a VideoKajian or an Artikel;
                // any other type throws ClassCastException here.
                long dateline = Long.parseLong(row instanceof VideoKajian ? ((VideoKajian) row).getDateline()
                        : ((Artikel) row).getDateline());
                assertTrue(dateline < previous);
                previous = dateline;
            }
        }
    }

    @Test
    public void startRegistersThePushIdWithTheGoogleAccount() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("hamba.allah@example.com", "com.google"));
        // The backend's registrations may already hold entries from earlier starts, so the test
        // counts from the current size.
        int before = backend.registrations.size();
        start(MainActivity.class, null);
        waitFor(() -> backend.registrations.size() == before + 1);
        // The id is any non-blank word, followed by the email and then the email's part before
        // '@'.
        assertTrue(backend.registrations.get(before).matches("\\S+ hamba.allah@example.com hamba.allah"));
    }
}
