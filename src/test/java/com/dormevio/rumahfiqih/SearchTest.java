/*
 * Drives a search from MainActivity's SearchView and checks the SearchResultActivity it starts.
 * searchView walks the decor view tree to find the SearchView. search submits the words and starts
 * the activity from the intent MainActivity produced. One test checks a single konsultasi match,
 * the reader intent a tap sends, and that a refresh still yields one row. The other checks that a
 * query with no match shows the end-of-data message and no progress row.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * Depth-first, in child order: returns the first SearchView found, or null when the subtree
     * has none; a non-group view ends the loop at once.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the words into MainActivity's search action and opens what it starts. */
    private static SearchResultActivity search(String words) {
        MainActivity main = start(MainActivity.class, null);
        // Runs pending main-looper work before the tree is searched; a null from searchView would
        // throw at the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Passing true submits the query, which must make MainActivity start SearchResultActivity.
        searchView(main.getWindow().getDecorView()).setQuery(words, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return start(SearchResultActivity.class, intent);
    }

    @Test
    public void searchListsTheMatchingKonsultasiAndOpensTheReader() throws Exception {
        // Both words must occur in the matching konsultasi, and only one entry in the backend data
        // has both.
        SearchResultActivity result = search("zakat bank");
        assertEquals("Search: zakat bank", result.getTitle().toString());
        final ListView list = (ListView) result.findViewById(R.id.list_fikrah);
        waitFor(() -> rows(list) == 1);
        assertEquals("Zakat Tabungan di Bank?", title(list, 0));

        // Clicks row 0 with no view and id 0, so the listener must find the item by position.
        list.performItemClick(null, 0, 0);
        Intent reader = shadowOf(result).getNextStartedActivity();
        assertEquals(FikrahReader.class.getName(), reader.getComponent().getClassName());
        // The reader gets the row's link, not its title.
        assertEquals("konsultasi/zakat-tabungan-di-bank", reader.getStringExtra("com.dormevio.rumahfiqih.url"));

        // Refreshing reloads the first page; still seeing one row afterwards means the old rows
        // were not kept alongside the new ones.
        result.onRefresh();
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        SearchResultActivity result = search("wakaf saham");
        final ListView list = (ListView) result.findViewById(R.id.list_fikrah);
        // The message row is shown only after the empty result has come back.
        waitFor(() -> list.findViewById(R.id.message).isShown());
        assertEquals(0, rows(list));
        assertTrue(shows(result, "Tidak ada data lagi"));
        // and asks for no later page
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After one more idle, the progress row stays hidden, so no further page load is running.
        assertFalse(list.findViewById(R.id.progress).isShown());
    }
}
