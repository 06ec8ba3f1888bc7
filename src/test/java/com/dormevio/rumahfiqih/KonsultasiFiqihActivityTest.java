/*
 * Opens the category screen on category 5 and checks its tabs and title. It also checks that the
 * list on each shown tab holds only konsultasi of that tab's category. In this stub, a tab's page
 * index is the same as its category number.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.rumahfiqih.models.KonsultasiSyariah;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class KonsultasiFiqihActivityTest extends AppTest {

    /**
     * Waits for exactly count rows, then checks each row's kategori, which is stored as a string
     * such as "5".
     */
    private static void assertOnlyCategory(final ListView list, int kategori, int count) throws InterruptedException {
        waitFor(() -> rows(list) == count);
        for (int i = 0; i < count; i++) {
            assertEquals(String.valueOf(kategori), ((KonsultasiSyariah) list.getItemAtPosition(i)).getKategori());
        }
    }

    @Test
    public void opensOnTheGivenCategoryAndEachTabLoadsItsOwn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonsultasiFiqihActivity.class)
                .putExtra("com.dormevio.rumahfiqih.kategori", 5);
        KonsultasiFiqihActivity activity = start(KonsultasiFiqihActivity.class, intent);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // 19 tabs in all, indexes 0 to 18, with Qurban last.
        assertEquals(19, pager.getAdapter().getCount());
        assertEquals("Qurban", pager.getAdapter().getPageTitle(18));
        // The kategori extra selects the starting page, and the activity title follows the
        // selected tab.
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Shalat", activity.getTitle().toString());
        assertOnlyCategory(shownList(activity), 5, 4);

        // the strip's tab for Zakat
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(6).performClick();
        assertEquals("Zakat", activity.getTitle().toString());
        assertOnlyCategory(shownList(activity), 6, 3);
    }
}
