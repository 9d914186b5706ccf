/*
 * Opens ProfileSettings, types into its two name fields and clicks save, then reads the result
 * back both through a fresh Data and through a newly built screen. The offline test uses the
 * shadow ConnectivityManager to set a disconnected active network before saving and expects the
 * default names to stay stored. Each open() builds a separate activity, so a value seen in a
 * second screen has to come from storage.
 */
package co.renvavex.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the profile screen saves the names through Data, and refuses to save offline.
 */
public class ProfileSettingsTest extends AppTestBase {

    /**
     * Runs the full create, start and resume sequence, so the fields are filled from the store
     * each time.
     */
    private ProfileSettings open() {
        return Robolectric.buildActivity(ProfileSettings.class).setup().get();
    }

    /**
     * Only fills the fields; the save click is a separate step.
     */
    private static void type(ProfileSettings profile, String first, String last) {
        ((EditText) profile.findViewById(R.id.profile_first_name_text)).setText(first);
        ((EditText) profile.findViewById(R.id.profile_last_name_text)).setText(last);
    }

    @Test
    public void namesAreSavedTrimmedAndShownAgain() {
        ProfileSettings profile = open();
        // Nothing stored yet: the fields show the defaults.
        assertEquals("Your", ((EditText) profile.findViewById(R.id.profile_first_name_text)).getText().toString());
        assertEquals("Name", ((EditText) profile.findViewById(R.id.profile_last_name_text)).getText().toString());

        type(profile, "  Ada ", " Lovelace  ");
        profile.findViewById(R.id.profile_save_btn).performClick();

        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        // A new Data on the application context reads the same store the screen wrote to.
        Data data = new Data(profile.getApplicationContext());
        assertEquals("Ada", data.getFirstName());
        assertEquals("Lovelace", data.getLastName());

        // A second instance shows the trimmed names come back from storage and not from the first
        // screen's fields.
        ProfileSettings again = open();
        assertEquals("Ada", ((EditText) again.findViewById(R.id.profile_first_name_text)).getText().toString());
        assertEquals("Lovelace", ((EditText) again.findViewById(R.id.profile_last_name_text)).getText().toString());
    }

    @Test
    public void offlineSaveIsRefusedWithItsMessage() {
        ProfileSettings profile = open();
        ConnectivityManager connectivity = (ConnectivityManager)
                profile.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is marked available but its state is DISCONNECTED, so the screen sees no
        // connection when it saves.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED));

        type(profile, "Ada", "Lovelace");
        profile.findViewById(R.id.profile_save_btn).performClick();

        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        Data data = new Data(profile.getApplicationContext());
        // The defaults are still stored, so nothing was written.
        assertEquals("Your", data.getFirstName());
        assertEquals("Name", data.getLastName());
    }
}
