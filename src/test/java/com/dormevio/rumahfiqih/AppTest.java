package com.dormevio.rumahfiqih;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dormevio.rumahfiqih.stub.StubBackend;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against one in-process stub backend, the way the README's start commands join them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String DATA = "stubs/backend/data.json";
    protected static StubBackend backend;
    private static final int PORT;
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    static {
        try {
            backend = new StubBackend(0, DATA);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PORT = backend.getPort();
        System.setProperty("rumahfiqih.api", "http://127.0.0.1:" + PORT + StubBackend.PATH);
    }

    /** A phone's screen is in touch mode, so no list keeps a selected row in view. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Closes every screen that the test started, with the backend up: croutons queue up across the
     * app's screens.
     */
    @After
    public void closeScreens() throws IOException {
        if (backend == null) {
            backendUp();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : started) {
            screen.pause().stop().destroy();
        }
        started.clear();
        Crouton.cancelAllCroutons();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Turns the device: the screen that the test started last is made again. */
    protected static Activity rotate() {
        return started.get(started.size() - 1).recreate().get();
    }

    protected static void backendDown() {
        backend.stop();
        backend = null;
    }

    protected static void backendUp() throws IOException {
        backend = new StubBackend(PORT, DATA);
    }

    /** Runs the main looper until the background work makes the condition true. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Crouton and list timers need the clock to move on as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list on the pager's page that the screen shows. */
    protected static ListView shownList(Activity activity) {
        // lets a pager's smooth scroll end: the pager scrolls as it is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.list_fikrah);
            }
        }
        return null;
    }

    /** Rows loaded in a list, less its loading footer. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    protected static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }
}
