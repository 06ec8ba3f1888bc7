/*
 * Drives MainActivity's three list pages against the stub backend. These lists load ten rows per
 * page, with a loading footer under them that fetches the next page when it comes into view. The
 * tests cover the fikrah page's cache, retry after a failure, pull-to-refresh and offline start
 * from the cache, the konsultasi page's category tag, and the video page's YouTube link. They also
 * check that a recreated screen keeps its loaded rows.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.rumahfiqih.fragments.FikrahFragment;
import com.dormevio.rumahfiqih.models.Fikrah;
import com.dormevio.rumahfiqih.models.KonsultasiSyariah;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {

    /**
     * Jumping without a smooth scroll keeps the pager still, and shownList then picks the page
     * that is at the pager's scroll position.
     */
    private static ListView page(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
        return shownList(activity);
    }

    /** Scrolls to the empty page after the last: the footer says so, and asks for no later page. */
    private static void pageToTheEnd(ListView list, int total) throws Exception {
        // Selecting the last position brings the footer into view, and each time it does, the next
        // page is asked for. The loop repeats until the footer's message shows. For 24 rows, the
        // pages bring 10, 10 and 4 rows.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return list.findViewById(R.id.message).isShown();
        });
        shadowOf(Looper.getMainLooper()).idle();
        // At the end only the message shows; the progress spinner is hidden.
        assertFalse(list.findViewById(R.id.progress).isShown());
        assertEquals(total, rows(list));
    }

    @Test
    public void fikrahPagesFromTheApiIntoTheCacheRefreshesAndOpensTheReader() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        final ListView list = page(activity, 0);
        waitFor(() -> rows(list) == 10);

        // page 2 fails offline, and is asked for again when the footer comes back into view
        backendDown();
        // The second page is requested with the backend down, so it fails and the crouton shows.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> shows(activity, "Connection problem"));
        backendUp();
        // The footer leaves the view and comes back, and that return is what retries page 2. It
        // now succeeds, giving 20 rows.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list) == 20);
        assertEquals("Menjamak Shalat Saat Safar", title(list, 10));
        // Page 2 is written to the cache in list order: the tenth cached row is list row 19.
        List<Fikrah> cached = RumahFiqihApplication.mDb.getListFikrah(2, 10);
        assertEquals(10, cached.size());
        assertEquals(title(list, 19), cached.get(9).getTitle());

        // The reader gets the row's title and content in extras, so it can render without a fetch.
        list.performItemClick(null, 12, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(FikrahReader.class.getName(), reader.getComponent().getClassName());
        Fikrah row = (Fikrah) list.getItemAtPosition(12);
        assertEquals(row.getTitle(), reader.getStringExtra("com.dormevio.rumahfiqih.title"));
        assertEquals(row.getContent(), reader.getStringExtra("com.dormevio.rumahfiqih.content"));
        // the loading footer under the rows opens nothing
        list.performItemClick(null, 20, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a pull, at the top of the list, goes to the API and not to the cache
        list.setSelection(0);
        final FikrahFragment fragment = (FikrahFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // With the backend down, the refresh fails and the 20 rows stay in place.
        backendDown();
        fragment.onRefresh();
        waitFor(() -> shows(activity, "Connection problem"));
        assertEquals(20, rows(list));
        backendUp();
        fragment.onRefresh();
        // A successful refresh replaces the list with just the first page.
        waitFor(() -> rows(list) == 10);

        // a second start with the backend down shows page 1 from the cache
        backendDown();
        // The backend is down, so this second screen's first page can only come from the cache.
        MainActivity again = start(MainActivity.class, null);
        final ListView offline = shownList(again);
        waitFor(() -> rows(offline) == 10);
        assertEquals("Hukum Wudhu dengan Air Hangat", title(offline, 0));
    }

    @Test
    public void konsultasiPagesToTheEndAndOpensTheReaderAndTheCategory() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        final ListView list = page(activity, 1);
        waitFor(() -> rows(list) == 10);
        // The first page is cached as soon as it loads.
        assertEquals(10, RumahFiqihApplication.mDb.getListKonsultasiSyariah(1, 10).size());
        pageToTheEnd(list, 24);

        // Position 23 is the last real row and opens the reader. Position 24 is the footer and
        // opens nothing.
        list.performItemClick(null, 23, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        KonsultasiSyariah row = (KonsultasiSyariah) list.getItemAtPosition(23);
        assertEquals(row.getTitle(), reader.getStringExtra("com.dormevio.rumahfiqih.title"));
        list.performItemClick(null, 24, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        TextView tag = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.kategori);
        // The tag is the category name after a "#". Tapping it opens the category screen with that
        // category's number, 4 here.
        assertEquals("#Thaharah", tag.getText().toString());
        tag.performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(KonsultasiFiqihActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(4, category.getIntExtra("com.dormevio.rumahfiqih.kategori", -1));
    }

    @Test
    public void videoRowsShowTheirFieldsAndATapPlaysTheYoutubeLink() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        final ListView list = page(activity, 2);
        waitFor(() -> rows(list) == 10);
        android.view.View row = list.getChildAt(0);
        assertEquals("Fiqih Thaharah Bagian 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The ustadz name is shown after "by ". The date shows the year of the video.
        assertEquals("by Hasan Rahman, Lc. MA.", ((TextView) row.findViewById(R.id.ustadz)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.summary)).getText().toString().startsWith("Kajian fiqih thaharah bagian 1"));
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().contains("2014"));

        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A tap opens the video's link with ACTION_VIEW rather than the reader.
        assertTrue(play.getData().toString().startsWith("https://www.youtube.com/embed/"));
        list.performItemClick(null, 10, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The video list ends at 12 rows.
        pageToTheEnd(list, 12);
    }

    @Test
    public void aTurnedScreenKeepsTheLoadedPagesAndOpensTheReaderFromTheNewScreen() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        final ListView list = page(activity, 0);
        waitFor(() -> rows(list) == 10);
        // All 24 rows are loaded before the turn, so a reload after it would show up as a change.
        pageToTheEnd(list, 24);

        MainActivity turned = (MainActivity) rotate();
        ListView kept = shownList(turned);
        // time enough for page 3 to come again from the cache, were it asked for
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The turned screen still has all 24 rows, not a fresh first page.
        assertEquals(24, rows(kept));
        // the rows are made for the new screen, and a tap opens the reader from it
        assertSame(turned, kept.getChildAt(0).getContext());
        kept.performItemClick(null, 12, 0);
        assertEquals(FikrahReader.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }
}
