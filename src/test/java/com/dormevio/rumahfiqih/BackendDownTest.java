/*
 * Each test stops the stub backend, opens one screen and waits until that screen's crouton shows
 * the given offline text, then checks that the screen stayed open. AppTest's cleanup brings the
 * backend back up after each test. Two of the tests go past plain loading: one delivers errors to
 * the main screen's list fragments while the screen closes and after it has closed, and one adds a
 * Google account so that push registration runs against the down backend.
 */
package com.dormevio.rumahfiqih;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** One screen a test: croutons queue up across the screens of one app. */
public class BackendDownTest extends AppTest {

    private static final String OFFLINE = "Maaf, ada masalah dengan koneksi internet";

    @Before
    public void down() {
        // Runs before every test, so each screen's first load finds no server.
        backendDown();
    }

    /**
     * A load error must leave the screen open. isFinishing stays false even though nothing could
     * be fetched.
     */
    private static void assertConnectionProblem(Class<? extends Activity> screen, Intent intent, String message) throws Exception {
        final Activity activity = start(screen, intent);
        waitFor(() -> shows(activity, message));
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds an explicit intent for the screen that carries one string extra.
     */
    private static Intent intent(Class<? extends Activity> screen, String key, String value) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    @Test
    public void mainListsShowTheConnectionProblem() throws Exception {
        assertConnectionProblem(MainActivity.class, null, OFFLINE);
    }

    @Test
    public void categoryListShowsTheConnectionProblem() throws Exception {
        assertConnectionProblem(KonsultasiFiqihActivity.class, null, OFFLINE);
    }

    @Test
    public void readerShowsTheConnectionProblem() throws Exception {
        // No content extra is given, so the reader has to fetch the article by its link and fails.
        Intent intent = intent(FikrahReader.class, "com.dormevio.rumahfiqih.url", "fikrah/wakaf-uang")
                .putExtra("com.dormevio.rumahfiqih.kind", "fikrah");
        assertConnectionProblem(FikrahReader.class, intent, OFFLINE);
    }

    @Test
    public void searchShowsTheConnectionProblem() throws Exception {
        assertConnectionProblem(SearchResultActivity.class, intent(SearchResultActivity.class, "com.dormevio.rumahfiqih.keywords", "zakat"), OFFLINE);
    }

    @Test
    public void errorsThatArriveAsTheListsCloseShowNothing() throws Exception {
        // The screen is built here rather than through start(), so it is not in AppTest's list and
        // is closed only by this test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        List<Fragment> pages = new ArrayList<Fragment>(screen.get().getSupportFragmentManager().getFragments());
        final RetrofitError down = RetrofitError.networkError(System.getProperty("rumahfiqih.api"), new IOException("down"));
        // an error on a load's own thread posts a crouton, which runs after the screen has closed
        Thread late = new Thread(() -> pages.forEach(page -> ((ErrorHandler) page).handleError(down)));
        late.start();
        late.join();
        // Closing the screen before idling means the posted croutons run against a destroyed
        // screen. The test passes as long as nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // a still later one finds no screen
        for (Fragment page : pages) {
            // Each fragment still returns its Throwable after the screen is gone.
            assertEquals("Error", ((ErrorHandler) page).handleError(down).getMessage());
        }
    }

    @Test
    public void aFailedRegistrationSaysSo() throws Exception {
        // With a Google account present, registration gets as far as the backend call, and
        // MainActivity's network-error branch shows its message.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("hamba.allah@example.com", "com.google"));
        assertConnectionProblem(MainActivity.class, null, "push notification failed");
    }
}
