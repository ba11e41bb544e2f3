/*
 * Tests CustomMediaPlayer against Robolectric's ShadowMediaPlayer. Each source is registered with
 * a MediaInfo of 5000 ms duration and its own preparation delay, and play() or open() wires three
 * counters: sources all played, error quits and plain errors. Looper idling moves playback through
 * virtual time, while Thread.sleep moves the wall clock the player compares against. So a case
 * sleeps past two seconds when a source must end normally, and skips the sleep when it must end
 * abruptly. The counters are kept per test instance and add up across every player a case opens.
 */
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

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The media player: a source plays to its end; one that ends right after it starts counts as broken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasicFrameTest.App.class)
public class MediaPlayerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One-element arrays so the anonymous listeners in open() can count, per case, completions,
     * quits and errors.
     */
    private final int[] ended = {0};
    private final int[] broken = {0};
    private final int[] errors = {0};

    /**
     * Registers each path as a 5000 ms source with no preparation delay before opening, so it is
     * prepared as soon as the looper runs.
     */
    private CustomMediaPlayer play(String... paths) {
        for (String path : paths) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        return open(paths);
    }

    /** Plays sources whose media info the case has set itself. */
    private CustomMediaPlayer open(String... paths) {
        // Built with a null attribute set; the activity only supplies the context.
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
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                errors[0]++;
                return false;
            }
        });
        player.setAudioPlay(true);
        player.setDataSource(paths);
        // Running the queued main-looper work lets a zero-delay source prepare and start before
        // the player is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void sourcePlaysToItsEndAndAnAbruptEndQuits() throws Exception {
        CustomMediaPlayer player = play("/music/a.mp3");
        assertTrue(player.isReady());
        // The player judges by the wall clock: a source ending within 2 s of its start is broken.
        Thread.sleep(2100);
        // Six seconds of looper time carry the 5000 ms source to its end: one all-played report,
        // no quit, and the player is no longer ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
        assertEquals(0, broken[0]);
        assertFalse(player.isReady());

        CustomMediaPlayer abrupt = play("/music/b.mp3");
        // No sleep comes first, so the source ends within two seconds of wall clock after starting
        // and counts as broken.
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
        // After the first source's end and the sleep before it, position 1 shows the second source
        // took over.
        assertEquals(1, player.getPosition());
        // No second sleep is needed: the case expects the handed-over source to end normally and
        // report all played once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
        assertEquals(0, broken[0]);
    }

    @Test
    public void aNextSourceStillPreparingAtTheHandOverStartsWhenPreparedAndNoPlayerIsLeft() throws Exception {
        // Records every player shadow created in this case, so it can check at the end that each
        // one reached END.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/e.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // f takes 7000 ms to prepare, longer than e's 5000 ms playback, so f is still preparing
        // when e ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/f.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 7000));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/g.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CustomMediaPlayer player = open("/music/e.mp3", "/music/f.mp3", "/music/g.mp3");
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A fresh sleep puts the wall clock past two seconds again before f's playback is idled to
        // its end and g takes over.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, player.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
        assertEquals(0, broken[0]);
        // Each underlying player, e, f and g alike, must have been released by the end.
        for (ShadowMediaPlayer shadow : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        }
    }

    @Test
    public void anAbruptEndBeforeTheNextSourceQuitsWithoutReportingAllPlayed() {
        // No sleep: g ends abruptly, so the player quits before h and never reports all played.
        play("/music/g.mp3", "/music/h.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, broken[0]);
        assertEquals(0, ended[0]);
    }

    @Test
    public void aSourceThatCannotBeOpenedIsReportedAsAnError() {
        // Opening this path throws IOException, which must reach the error listener once.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/missing.mp3"), new IOException("no such file"));
        open("/music/missing.mp3");
        assertEquals(1, errors[0]);
    }

    @Test
    public void theDurationAskedWhilePreparingIsZeroAndPlayGoesOn() throws Exception {
        // A call in a state the real player refuses puts it into its error state, as on a device.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            }
        });
        // A one-second preparation delay keeps the source preparing during the getDuration call
        // below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/i.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 1000));
        CustomMediaPlayer player = open("/music/i.mp3");
        int early = player.getDuration();
        Thread.sleep(2100);
        // One second of looper time finishes preparation; the error count must still be 0, the
        // early call having left the player usable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, errors[0]);
        assertEquals(5000, player.getDuration());
        assertEquals(0, early);
        // Six more seconds carry the 5000 ms source to its end, with one all-played report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ended[0]);
    }
}
