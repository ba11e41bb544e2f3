package com.global.team.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.global.team.library.widget.media.CustomMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The media player: a source plays to its end; one that ends right after it starts counts as broken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasicFrameTest.App.class)
public class MediaPlayerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final int[] ended = {0};
    private final int[] broken = {0};

    private CustomMediaPlayer play(String... paths) {
        for (String path : paths) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        CustomMediaPlayer player = new CustomMediaPlayer(activity, null);
        player.setOnAllCompletionListener(new CustomMediaPlayer.AllCompletionListener() {
            @Override public void onAllCompleted(MediaPlayer mp) {
                ended[0]++;
            }
        });
        player.setOnErrorQuitListener(new CustomMediaPlayer.ErrorQuitListener() {
            @Override public void onErrorQuit(MediaPlayer mp) {
                broken[0]++;
            }
        });
        player.setAudioPlay(true);
        player.setDataSource(paths);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void sourcePlaysToItsEndAndAnAbruptEndQuits() throws Exception {
        CustomMediaPlayer player = play("/music/a.mp3");
        assertTrue(player.isReady());
        // The player judges by the wall clock: a source ending within 2 s of its start is broken.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
        assertEquals(0, broken[0]);
        assertFalse(player.isReady());

        CustomMediaPlayer abrupt = play("/music/b.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, broken[0]);
        assertFalse(abrupt.isReady());
    }

    @Test
    public void aSourceWithAnotherAfterItPlaysToItsEndAndHandsOver() throws Exception {
        CustomMediaPlayer player = play("/music/c.mp3", "/music/d.mp3");
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, broken[0]);
        assertEquals(1, player.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
        assertEquals(0, broken[0]);
    }
}
