/*
 * Plays a list of media sources one after another on a SurfaceView. A second MediaPlayer prepares
 * the next source while the current one plays, so the handover needs no fresh prepare.
 * setDataSource stores the sources and starts at index 0; if the surface is not ready and
 * audio-only play is off, the start is retried every 100 ms through retryHandler. Internal
 * listeners on the active player record state, forward to the caller's listeners and drive the
 * chain: prepared starts playback and preloads the next source, and completion swaps in the
 * preload or reports the end. A completion too soon after the last prepareSource call ends the run
 * through the error-quit path, and both endings release both players.
 */
package com.global.team.library.widget.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.global.team.library.utils.common.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 按顺序播放多个媒体文件，播放当前文件时预加载下一个文件以实现流畅衔接
 */
public class CustomMediaPlayer extends SurfaceView implements SurfaceHolder.Callback {

    private final String logTag = "CustomMediaPlayerTag";
    private SurfaceHolder surfaceHolder;

    /**
     * Player for the source at position; it is replaced on each handover.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Preload for position + 1. After a handover it still points to the new mediaPlayer until that
     * player's prepared callback sets it to a fresh preload or null.
     */
    private MediaPlayer nextMediaPlayer;
    private Context context;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private AllCompletionListener allCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private ErrorQuitListener errorQuitListener;
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    private MediaPlayer.OnBufferingUpdateListener internalBufferingUpdateListener;
    private AllCompletionListener internalAllCompletionListener;
    private ErrorQuitListener internalErrorQuitListener;

    /**
     * startTime is set on every prepareSource call, the preload included, so once the next source
     * is loading it holds when that load began and not when the current one did.
     */
    private long startTime, completionTime;

    private String[] dataSources;
    /**
     * Set and cleared only by the surface callbacks; it decides whether the display is attached
     * and whether a start must wait.
     */
    private boolean surfaceReady;
    private int bufferedPercent;
    /**
     * 当前播放的视频片段索引
     */
    private int position;
    /**
     * prepared refers to the player at position; nextPrepared refers to the preload and is reset
     * by createNextPlayer.
     */
    private boolean prepared, nextPrepared, playbackEnded, audioPlay;

    /**
     * Message 0 carries the source path in its bundle and calls setDataSourceStr again, which may
     * post another retry; releasePlayers cancels pending ones.
     */
    private Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setDataSourceStr(msg.getData().getString("dataSource"));
                    break;
            }
        }
    };

    public CustomMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(context);
    }

    /**
     * Callback invoked when playback quits because a source completed too soon after it was started.
     */
    public interface ErrorQuitListener {
        /**
         * @param mp the current MediaPlayer
         */
        void onErrorQuit(MediaPlayer mp);
    }

    /**
     * Callback invoked when all data sources have finished playing.
     */
    public interface AllCompletionListener {
        /**
         * @param mp the current MediaPlayer
         */
        void onAllCompleted(MediaPlayer mp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log(logTag, "surfaceCreated");
        surfaceReady = true;
        // A player created before the surface got no display in setMediaPlayer, so it is attached
        // here.
        if (mediaPlayer != null) {
            surfaceHolder = getHolder();
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Logger.log(logTag, "surfaceChanged");
        surfaceHolder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.log(logTag, "surfaceDestroyed");
        // Only the flag changes; the player keeps running and is not paused here.
        surfaceReady = false;
    }


    private void initPlayer(Context context) {
        // The guard makes the listeners and the holder callback get set up only once per view.
        if (this.context == null) {
            this.context = context;
            internalPreparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.log(logTag, "play position[0,n-1]:" + position);
                    prepared = true;
                    if (onPreparedListener != null)
                        onPreparedListener.onPrepared(mp);
                    // Playback starts first, then the next source is preloaded. Example with three
                    // sources: at position 0 source 1 is preloaded; at position 2 nothing is left,
                    // so nextMediaPlayer is set to null, its object having already become
                    // mediaPlayer at the handover.
                    startPlayback();
                    //如果播放当前非最后一个视频
                    if (position < dataSources.length - 1) {
                        String nextPath = dataSources[position + 1];
                        nextMediaPlayer = createNextPlayer();
                        Logger.log(logTag, "loading position[0,n-1]" + (position + 1));
                        prepareSource(nextMediaPlayer, nextPath);
                    } else {
                        nextMediaPlayer = null;
                    }
                }
            };

            internalVideoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (onVideoSizeChangedListener != null)
                        onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            };

            internalCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Example: with prepared true, a completion 1500 ms after startTime is under
                    // 2000 and quits, while one at 5000 ms goes on to the handover; with prepared
                    // false the limit is 8000 ms.
                    completionTime = System.currentTimeMillis();
                    if ((completionTime - startTime < 8000l && !prepared) || (completionTime - startTime < 2000l
                            && prepared)) {
                        internalErrorQuitListener.onErrorQuit(mediaPlayer);
                        // The players are released; the quit ends the chain.
                        return;
                    }
                    Logger.log(logTag, "onCompletion position[0,n-1]:" + (position));
                    playbackEnded = true;
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(mp);
                    // Hands over to the preloaded player and releases the finished one.
                    // setMediaPlayer attaches the internal listeners and the display to the new
                    // player. onPrepared is called directly once the preload has prepared, because
                    // its own callback does not start playback; this starts it and preloads the
                    // source after it. A preload still preparing gets there through its callback,
                    // which setMediaPlayer has replaced.
                    if (nextMediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = nextMediaPlayer;
                        setMediaPlayer(mediaPlayer);
                        position++;
                        prepared = false;
                        if (nextPrepared)
                            internalPreparedListener.onPrepared(mediaPlayer);
                    } else {
                        // Reached when the last source ends, because its onPrepared set
                        // nextMediaPlayer to null.
                        internalAllCompletionListener.onAllCompleted(mediaPlayer);
                    }

                }
            };

            internalErrorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what,
                                       int extra) {
                    Logger.log(logTag, "onError when play or loading position[0,n-1],now play:" + position);
                    playbackEnded = true;
                    if (onErrorListener != null)
                        onErrorListener.onError(mp, what, extra);
                    // Returning false makes MediaPlayer call the completion listener afterwards,
                    // so an error on the playing source goes through the quick-completion check
                    // and then quits or hands over.
                    return false;
                }
            };

            internalBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (onBufferingUpdateListener != null)
                        onBufferingUpdateListener.onBufferingUpdate(mp, percent);
                    // Kept after forwarding for getBufferedPercent; it is not reset between
                    // sources.
                    bufferedPercent = percent;
                }
            };

            internalAllCompletionListener = new AllCompletionListener() {
                @Override
                public void onAllCompleted(MediaPlayer mp) {
                    Logger.log(logTag, "allCompleted position[0,n-1]:" + position);
                    // The caller gets mediaPlayer rather than mp, and the players are released
                    // only after the callback, so it can still query them.
                    if (allCompletionListener != null)
                        allCompletionListener.onAllCompleted(mediaPlayer);
                    releasePlayers();
                }
            };

            internalErrorQuitListener = new ErrorQuitListener() {
                @Override
                public void onErrorQuit(MediaPlayer mp) {
                    Logger.log(logTag, "onErrorQuit position[0,n-1]:" + position);
                    if (errorQuitListener != null)
                        errorQuitListener.onErrorQuit(mediaPlayer);
                    releasePlayers();
                }
            };

            surfaceHolder = this.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }
    }

    private void createPlayer() {
        // Releasing first drops any running chain, preload included, before a new run starts.
        releasePlayers();
        mediaPlayer = new MediaPlayer();
        setMediaPlayer(mediaPlayer);
    }

    /**
     * The preload gets only a prepared listener that records nextPrepared and the shared error
     * listener; the others come from setMediaPlayer at handover, so it neither starts nor reports
     * completion on its own.
     */
    private MediaPlayer createNextPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        nextPrepared = false;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.log(logTag, "loading onPrepared position[0,n-1]:" + (position + 1));
                nextPrepared = true;
            }
        });
        mediaPlayer.setOnErrorListener(internalErrorListener);
        return mediaPlayer;
    }

    private void setMediaPlayer(MediaPlayer mp) {
        // The audio stream type has to be set before prepare, which is why it is done here ahead
        // of prepareSource.
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(internalPreparedListener);
        mp.setOnVideoSizeChangedListener(internalVideoSizeListener);
        mp.setOnCompletionListener(internalCompletionListener);
        mp.setOnErrorListener(internalErrorListener);
        mp.setOnBufferingUpdateListener(internalBufferingUpdateListener);
        // Without a surface the display is attached later in surfaceCreated.
        if (surfaceReady)
            mp.setDisplay(surfaceHolder);
        mp.setScreenOnWhilePlaying(true);
    }

    /**
     * Register a callback to be invoked when the media
     * source is ready for playback.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the
     * video size is first known or updated
     */
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * Register a callback to be invoked when playback of
     * a media source has completed.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when there has
     * been an error during an asynchronous operation.
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Register a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * Register a callback to be invoked when all data sources
     * have finished playing.
     */
    public void setOnAllCompletionListener(AllCompletionListener allCompletionListener) {
        this.allCompletionListener = allCompletionListener;
    }


    /**
     * Register a callback to be invoked when playback quits because
     * a source completed too soon after it was started.
     */
    public void setOnErrorQuitListener(ErrorQuitListener errorQuitListener) {
        this.errorQuitListener = errorQuitListener;
    }


    /**
     * 允许在surface未创建时直接播放
     */
    public void setAudioPlay(boolean audioPlay) {
        this.audioPlay = audioPlay;
    }

    private void setDataSourceStr(String dataSource) {
        // Example: with no surface and audioPlay false, each attempt posts another after 100 ms
        // with no limit, until surfaceCreated sets surfaceReady or releasePlayers clears the
        // queue.
        if (!surfaceReady && !audioPlay) {
            Logger.log(logTag, "surface has not been created, can not to play, now is to retry!");
            Message msg = new Message();
            msg.getData().putString("dataSource", dataSource);
            msg.what = 0;
            retryHandler.sendMessageDelayed(msg, 100);
        } else {
            setData(dataSource);
        }
    }

    private void playFromStart() {
        position = 0;
        setDataSourceStr(dataSources[position]);
    }

    private void setData(String dataSource) {
        // Used only for the first source of a run; every later source comes through the preload.
        createPlayer();
        prepareSource(mediaPlayer, dataSource);
    }

    private void prepareSource(MediaPlayer player, String dataSource) {
        // Leading or trailing whitespace in a source path is ignored.
        String path = dataSource.trim();
        Uri.parse(path);
        // prepared belongs to the playing source, so a preload leaves it alone. If setDataSource or
        // prepareAsync throws, prepared stays false and the error listener is told, so the chain
        // stops at this source.
        try {
            startTime = System.currentTimeMillis();
            Logger.log(logTag, "mplayer setdata source");
            if (player == mediaPlayer)
                prepared = false;
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            internalErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
            internalErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            internalErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            e.printStackTrace();
            internalErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setDataSource(String[] dataSources) {
        // Null or empty arrays are ignored and leave current playback untouched; otherwise the
        // array itself is kept, not a copy.
        if (dataSources == null || dataSources.length == 0)
            return;
        this.dataSources = dataSources;
        playFromStart();
    }

    /**
     * 开始播放
     */
    public void setDataSource(ArrayList<String> list) {
        // The list is copied into a new array, so later changes to it do not affect the run.
        if (list == null)
            return;
        int length = list.size();
        if (length == 0)
            return;
        dataSources = new String[length];
        for (int i = 0; i < length; i++) {
            dataSources[i] = list.get(i);
        }
        playFromStart();
    }

    public void setDataSource(String dataSource) {
        // A single source plays as a one-item list, so no preload is ever made.
        setDataSource(new String[]{dataSource});
    }

    public void setDataSource(Uri dataSource) {
        setDataSource(new String[]{dataSource.toString()});
    }


    public boolean isReady() {
        try {
            // Returns true only if the playing source has prepared, a player exists and isPlaying()
            // does not throw in its current state.
            if (prepared && mediaPlayer != null && dataSources != null && dataSources.length > 0) {
                // called only to probe the player state
                mediaPlayer.isPlaying();
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public void startPlayback() {
        if (mediaPlayer != null && dataSources != null && dataSources.length > 0) {
            try {
                // Errors from start in a wrong player state are printed and otherwise ignored;
                // playbackEnded is cleared either way.
                mediaPlayer.start();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            playbackEnded = false;
        }
    }

    public boolean releasePlayers() {
        // audioPlay is turned off, so the next run waits for a surface again unless setAudioPlay
        // is called anew. Each stop and release has its own try, so one failing call does not skip
        // the rest; the result is always true.
        playbackEnded = true;
        prepared = false;
        setAudioPlay(false);
        retryHandler.removeMessages(0);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (nextMediaPlayer != null) {
            try {
                nextMediaPlayer.stop();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                nextMediaPlayer.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            nextMediaPlayer = null;
        }
        Logger.log(logTag, "release--------");
        return true;
    }

    /**
     * Index of the source now playing; releasePlayers does not reset it, so after the end it still
     * holds the last index.
     */
    public int getPosition() {
        return position;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    public int getDuration() {
        // 0 while not ready, e.g. before the first prepare or after release.
        return isReady() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }
}
