package com.dormevio.rumahfiqih;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** One screen a test: croutons queue up across the screens of one app. */
public class BackendDownTest extends AppTest {

    private static final String OFFLINE = "Maaf, ada masalah dengan koneksi internet";

    @Before
    public void down() {
        backendDown();
    }

    private static void assertConnectionProblem(Class<? extends Activity> screen, Intent intent, String message) throws Exception {
        final Activity activity = start(screen, intent);
        waitFor(() -> shows(activity, message));
        assertFalse(activity.isFinishing());
    }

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
        Intent intent = intent(FikrahReader.class, "com.dormevio.rumahfiqih.url", "fikrah/wakaf-uang")
                .putExtra("com.dormevio.rumahfiqih.kind", "fikrah");
        assertConnectionProblem(FikrahReader.class, intent, OFFLINE);
    }

    @Test
    public void searchShowsTheConnectionProblem() throws Exception {
        assertConnectionProblem(SearchResultActivity.class, intent(SearchResultActivity.class, "com.dormevio.rumahfiqih.keywords", "zakat"), OFFLINE);
    }

    @Test
    public void aFailedRegistrationSaysSo() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("hamba.allah@example.com", "com.google"));
        assertConnectionProblem(MainActivity.class, null, "push notification failed");
    }
}
