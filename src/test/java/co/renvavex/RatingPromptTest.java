/*
 * Drives the two-step rating prompt on the main clock screen through each of its three answer
 * paths. Each path must end with the prompt hidden and the answer recorded. openClock opens
 * MainActivity before every test and asserts that the prompt shows its first question, so each
 * test starts from that state. click presses a button and drains the main looper, so the handler's
 * effects are settled before any assertion. assertClosedAndRecorded checks the hidden container
 * and the stored flag, then opens a second MainActivity to show the flag outlives the first
 * screen.
 */
package co.renvavex;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: the rating prompt on the clock: both answers lead to a close that is recorded, so the
 * prompt is not shown again.
 */
public class RatingPromptTest extends AppTestBase {

    /**
     * Replaced by openClock before each test; assertClosedAndRecorded checks it and then a second
     * instance.
     */
    private MainActivity activity;

    @Before
    public void openClock() {
        activity = openMain();
        // If the answer were already recorded, every test would fail here rather than at a
        // misleading later step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ask_for_rating_container).getVisibility());
        assertTrue(question().startsWith("Enjoy using"));
    }

    private String question() {
        return ((TextView) activity.findViewById(R.id.ratingQuestion)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs work posted by the click handler, so the question text, started activity and
        // stored flag are current when read.
        ShadowLooper.idleMainLooper();
    }

    private void assertClosedAndRecorded() {
        assertEquals(View.GONE, activity.findViewById(R.id.ask_for_rating_container).getVisibility());
        assertTrue(activity.getData().getUserRatedApp());
        // A new MainActivity reads its state afresh, so the prompt being hidden there shows the
        // answer is kept in data, not only in the first screen's views.
        MainActivity later = openMain();
        assertEquals(View.GONE, later.findViewById(R.id.ask_for_rating_container).getVisibility());
    }

    @Test
    public void yesOffersStoreRating() {
        click(R.id.yesEnjoy);
        assertEquals("Would you like to help us by rating it in the App store?", question());
        // The first yes only changes the question; nothing is recorded until the second answer.
        assertFalse(activity.getData().getUserRatedApp());

        // The same button now means "rate it", so this second click starts a view intent for the
        // store's details page.
        click(R.id.yesEnjoy);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=co.renvavex", store.getDataString());
        assertClosedAndRecorded();
    }

    @Test
    public void noThenNoClosesWithoutLeaving() {
        click(R.id.notReally);
        assertEquals("Would you like to give us some feedback?", question());

        click(R.id.notReally);
        // Declining feedback starts no activity, so getNextStartedActivity returns null.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertClosedAndRecorded();
    }

    @Test
    public void noThenYesSendsFeedback() {
        click(R.id.notReally);
        click(R.id.yesEnjoy);
        // Feedback goes through a chooser that wraps a SENDTO intent, so the mail intent is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("app report"));
        assertClosedAndRecorded();
    }
}
