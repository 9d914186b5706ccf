package co.renvavex;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import co.renvavex.data.source.local.LocalDataSource;

/**
 * Host set-up for every test: a fresh store (LocalDataSource's static instance would keep the
 * previous test's database) and media info, so TimerService's MediaPlayer for R.raw.alarm exists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetHost() {
        ReflectionHelpers.setStaticField(LocalDataSource.class, "INSTANCE", null);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }
}
