/*
 * Opens FikrahReader with intent extras and checks how it behaves from the screen. With content
 * given, it renders the title above the text, hides and shows the action bar as the reader
 * scrolls, shares a link, and toggles a night mode that later readers keep. With no content, it
 * fetches the article by link from the endpoint named by the kind extra. An unknown link shows the
 * server's answer in a crouton.
 */
package com.dormevio.rumahfiqih;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.dormevio.rumahfiqih.widget.TrackingScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FikrahReaderTest extends AppTest {

    /**
     * Null arguments are put as null extras. This is how the tests make the reader fetch instead
     * of render.
     */
    private static FikrahReader open(String title, String url, String content, String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FikrahReader.class)
                .putExtra("com.dormevio.rumahfiqih.title", title)
                .putExtra("com.dormevio.rumahfiqih.url", url)
                .putExtra("com.dormevio.rumahfiqih.content", content)
                .putExtra("com.dormevio.rumahfiqih.kind", kind);
        return start(FikrahReader.class, intent);
    }

    private static TextView text(FikrahReader reader) {
        return (TextView) reader.findViewById(R.id.text_reader);
    }

    /**
     * The background is expected to be a plain ColorDrawable; the cast fails otherwise.
     */
    private static int background(FikrahReader reader) {
        return ((ColorDrawable) text(reader).getBackground()).getColor();
    }

    @Test
    public void showsTheContentSharesAndKeepsTheNightModeForTheNextReader() {
        FikrahReader reader = open("Wudhu", "fikrah/wudhu", "<p>Isi <i>bahasan</i></p>", null);
        // The title comes first, then a blank line, then the HTML content as styled text. trim()
        // allows for the whitespace that the paragraph leaves at the ends.
        assertEquals("Wudhu\n\nIsi bahasan", text(reader).getText().toString().trim());
        assertEquals("Wudhu", reader.getTitle().toString());
        assertEquals(Color.WHITE, background(reader));

        // scrolling down hides the action bar until the reader scrolls up
        TrackingScrollView scroll = (TrackingScrollView) reader.findViewById(R.id.scrollview_content);
        // Two downward moves, t 0→10 and then 10→20, hide the bar. The one-second idle lets the
        // bar's animation finish before isShowing is read.
        reader.onScrollChanged(scroll, 0, 10, 0, 0);
        reader.onScrollChanged(scroll, 0, 20, 0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reader.getSupportActionBar().isShowing());
        // A single upward move, 20→15, is enough to bring the bar back.
        reader.onScrollChanged(scroll, 0, 15, 0, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reader.getSupportActionBar().isShowing());

        shadowOf(reader).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title, a newline, the site address joined to the link, and a
        // hashtag.
        assertEquals("Wudhu\nhttp://www.rumahfiqih.com/fikrah/wudhu #RumahFiqih", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(reader).clickMenuItem(R.id.action_mode);
        assertEquals(Color.BLACK, background(reader));
        assertEquals(Color.WHITE, text(reader).getCurrentTextColor());
        // A reader opened after night mode was turned on starts black, so the mode outlives the
        // activity that set it.
        FikrahReader next = open("Shalat", "fikrah/shalat", "<p>Isi</p>", null);
        assertEquals(Color.BLACK, background(next));
        shadowOf(next).clickMenuItem(R.id.action_mode);
        // Turning the mode off in the second reader makes a third reader start white again.
        assertEquals(Color.WHITE, background(open("Zakat", "fikrah/zakat", "<p>Isi</p>", null)));

        // The home button finishes the reader.
        shadowOf(next).clickMenuItem(android.R.id.home);
        assertTrue(next.isFinishing());
    }

    @Test
    public void fetchesByLinkFromTheEndpointOfItsKind() throws Exception {
        // no content: a fikrah link, whose Arabic letters come shaped
        final FikrahReader fikrah = open(null, "fikrah/niat-dalam-ibadah", null, "fikrah");
        waitFor(() -> text(fikrah).getText().toString().startsWith("Niat dalam Ibadah\n\n"));
        assertEquals("Niat dalam Ibadah", fikrah.getTitle().toString());
        // The check passes only if the fetched text contains shaped letters, which shows it went
        // through shaping before display.
        assertTrue(text(fikrah).getText().toString().contains("\uFE91\uFEB4\uFEE2"));

        // An empty content string is treated like a missing one: the article is fetched, this time
        // from the konsultasi endpoint.
        final FikrahReader konsultasi = open(null, "konsultasi/istinja-dengan-tisu", "", "konsultasi");
        waitFor(() -> text(konsultasi).getText().toString().startsWith("Istinja dengan Tisu?\n\n"));
    }

    @Test
    public void anUnknownLinkShowsTheServersAnswer() throws Exception {
        // The stub answers with a 404 for this link.
        final FikrahReader reader = open("Hilang", "fikrah/tidak-ada", null, "fikrah");
        waitFor(() -> shows(reader, "404 Not Found"));
        // The 404 is not a network error, so the crouton has the "Connection problem" title with
        // the server's message. The title from the intent stays on the screen.
        assertTrue(shows(reader, "Connection problem"));
        assertEquals("Hilang", reader.getTitle().toString());
    }
}
