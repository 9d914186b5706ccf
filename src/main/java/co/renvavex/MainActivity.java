package co.renvavex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import co.renvavex.data.source.Data;
import co.renvavex.fragment.AskForRatingFragment;
import co.renvavex.fragment.CalendarFragment;
import co.renvavex.fragment.ClockFragment;
import co.renvavex.fragment.StatisticsFragment;
import co.renvavex.profile.ProfileSettings;
import co.renvavex.profile.SettingsActivity;

/**
 * Launcher screen and host of the clock, calendar and statistics fragments. All three are added
 * once and stay attached, so their broadcast receivers keep working while another tab is shown;
 * the tab bar only hides and shows them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ClockFragment.OnFragmentInteractionListener, CalendarFragment.OnFragmentInteractionListener,
        StatisticsFragment.OnFragmentInteractionListener, AskForRatingFragment.OnFragmentInteractionListener {

    /**
     * Tab i shows the fragment tagged TAB_TAGS[i] and is picked with the button TAB_BUTTONS[i].
     */
    private static final String[] TAB_TAGS = {"clock", "calendar", "statistics"};
    private static final int[] TAB_BUTTONS = {R.id.tab_clock, R.id.tab_calendar, R.id.tab_statistics};

    /**
     * The one Data the fragments get through getData.
     */
    private Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        data = new Data(getApplicationContext());
        // The import checks itself for old data. A store with no activity row at all, hidden ones
        // included, is a first run and gets the default activities and sample events.
        data.importOldData();
        if (data.getAllActivitiesDeletedNActive().isEmpty()) {
            data.intiUserAccount(this);
        }

        // On a recreation the fragment manager has already restored the three fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_container, new ClockFragment(), TAB_TAGS[0])
                    .add(R.id.tab_container, new CalendarFragment(), TAB_TAGS[1])
                    .add(R.id.tab_container, new StatisticsFragment(), TAB_TAGS[2])
                    .commitNow();
        }
        showFragment(0);

        for (int id : TAB_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.tab_settings).setOnClickListener(this);
        findViewById(R.id.tab_profile).setOnClickListener(this);
    }

    /**
     * Shows tab i's fragment and hides the other two, and marks its button in the app colour (the
     * layout greys every button).
     */
    public void showFragment(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[i]);
            if (i == tab) {
                transaction.show(fragment);
            }
            else {
                transaction.hide(fragment);
            }
            ((Button) findViewById(TAB_BUTTONS[i])).setTextColor(Color.parseColor(i == tab ? "#075e54" : "#757575"));
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_clock:
                showFragment(0);
                break;
            case R.id.tab_calendar:
                showFragment(1);
                break;
            case R.id.tab_statistics:
                showFragment(2);
                break;
            case R.id.tab_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.tab_profile:
                startActivity(new Intent(this, ProfileSettings.class));
                break;
        }
    }

    @Override
    public Data getData() {
        return data;
    }

    /**
     * ClockFragment hides the bar while an activity is dragged and shows it again at the drop.
     */
    @Override
    public void hideTab() {
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
    }

    @Override
    public void showTab() {
        findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
    }

    /**
     * The rating prompt lives in ClockFragment's container, so the clock fragment closes it.
     */
    @Override
    public void closeRatingFrag() {
        ClockFragment.getInstance().closeRatingFrag();
    }

    /**
     * No fragment sends anything here yet.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
