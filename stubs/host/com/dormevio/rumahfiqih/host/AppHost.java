/*
 * Stand-in for the Android device that hosts the app: starts MainActivity under Robolectric, the
 * app's host here, with RumahFiqihAPI pointed at the backend by -Drumahfiqih.api, lets each of its
 * three pages load, and prints the title of every row it lists. -Drumahfiqih.account puts a Google
 * account with that email on the device. Not a test: the README's start command runs it, and mvn
 * test does not.
 */
package com.dormevio.rumahfiqih.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.rumahfiqih.MainActivity;
import com.dormevio.rumahfiqih.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        // A phone's screen is in touch mode, so no list keeps a selected row in view.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        String account = System.getProperty("rumahfiqih.account", "");
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            ListView list = null;
            // The pages load in the background; the footer row is there before any data.
            for (int wait = 0; wait < 200 && (list == null || list.getAdapter().getCount() <= 1); wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                list = (ListView) activity.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                        .getView().findViewById(R.id.list_fikrah);
            }
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            ListAdapter rows = list.getAdapter();
            for (int i = 0; i < rows.getCount() - list.getFooterViewsCount(); i++) {
                TextView title = (TextView) rows.getView(i, null, list).findViewById(R.id.title);
                System.out.println((i + 1) + ". " + title.getText());
            }
        }
    }
}
