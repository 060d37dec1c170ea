/*
 * Wraps one android MediaPlayer and keeps its own record of the player's lifecycle in state. Each
 * guarded call first records its PlayerAction through applyAction, then asks isActionAllowed,
 * which defers to PlayerAction.isAllowedIn for the current state. A refused call throws
 * IllegalStateException or returns a default. The forwarder objects move state to PREPARED,
 * PLAYBACK_COMPLETED or ERROR on player callbacks before calling the listeners held here. For
 * network streams whose player position reads 0, it keeps a wall-clock estimate: playStartMillis
 * marks when the current run began, and accumulatedPositionMillis holds the position before it.
 */
package com.mivorio.dev49095.app192789;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper
{
    private PlayerHolder holder;
    /**
     * Replaced by recreate after the old instance is released, so a reference kept across that
     * call points at a released player.
     */
    MediaPlayer player;

    /**
     * The forwarders read these listeners after updating state; null means no callback.
     */
    MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * The forwarders are created once and attached again to each new MediaPlayer in recreate,
     * because a fresh player starts with none.
     */
    private MediaPlayer.OnPreparedListener preparedHandler;
    private MediaPlayer.OnCompletionListener completionHandler;
    MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener errorHandler;
    MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    private PlaybackEventListener eventListener;
    private PlaybackStateListener stateListener;

    /**
     * The guarded methods and the forwarders set this through setState; it is never read back from
     * the player.
     */
    PlayerState2 state;
    /**
     * Records the most recent tracked action, including one that was then refused.
     */
    PlayerAction lastAction;
    /**
     * setDataSource sets these, and isStreamingSource and isFileSource read them; a descriptor
     * source leaves dataSource empty.
     */
    DataSourceType sourceType = DataSourceType.NONE;
    String dataSource = "";

    /**
     * True while the position of a network stream is being estimated; getCurrentPosition clears it
     * once the player reports a real position.
     */
    boolean streaming;
    /**
     * Wall-clock start of the current stream run, or 0 while the estimate clock is stopped.
     */
    long playStartMillis;
    /**
     * Stream position in milliseconds from earlier runs or from the last seek target.
     */
    private long accumulatedPositionMillis;

    MediaPlayerWrapper()
    {
        this.preparedHandler = new PreparedForwarder(this);
        this.completionHandler = new CompletionForwarder(this);
        this.errorHandler = new ErrorForwarder(this);

        this.player = new MediaPlayer();
        this.state = PlayerState2.IDLE;
        this.lastAction = PlayerAction.NONE;

        this.player.setOnPreparedListener(preparedHandler);
        this.player.setOnCompletionListener(completionHandler);
        this.player.setOnErrorListener(errorHandler);
    }

    /**
     * Leaves a fresh player in IDLE with no source; the three forwarders are always reattached,
     * the optional listeners only when set.
     */
    public void recreate()
    {
        player.release();
        player = new MediaPlayer();
        setState(PlayerState2.IDLE);
        this.lastAction = PlayerAction.NONE;
        sourceType = DataSourceType.NONE;
        dataSource = "";

        player.setOnPreparedListener(preparedHandler);
        player.setOnCompletionListener(completionHandler);
        player.setOnErrorListener(errorHandler);
        if (onBufferingUpdateListener != null)
        {
            player.setOnBufferingUpdateListener(onBufferingUpdateListener);
        }
        if (onInfoListener != null)
        {
            player.setOnInfoListener(onInfoListener);
        }
        if (onSeekCompleteListener != null)
        {
            player.setOnSeekCompleteListener(onSeekCompleteListener);
        }
        if (onVideoSizeChangedListener != null)
        {
            player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        }
    }

    public void setVolume(final float leftVolume, final float rightVolume)
    {
        // The action is recorded before the check, so lastAction names this call even when it then
        // throws.
        applyAction(PlayerAction.SET_VOLUME);
        if (isActionAllowed(PlayerAction.SET_VOLUME))
        {
            player.setVolume(leftVolume, rightVolume);
            return;
        }
        throw new IllegalStateException();
    }

    public void seekTo(final int times)
    {
        applyAction(PlayerAction.SEEK_TO);
        if (isActionAllowed(PlayerAction.SEEK_TO))
        {
            player.seekTo(times);
            if (streaming)
            {
                accumulatedPositionMillis = times;
                playStartMillis = state == PlayerState2.STARTED ? System.currentTimeMillis() : 0L;
            }
            return;
        }
        throw new IllegalStateException();
    }

    final void applyAction(final PlayerAction action)
    {
        // Only actions that report themselves as tracked overwrite lastAction; others leave it
        // unchanged.
        if (action.isTracked())
        {
            this.lastAction = action;
        }
    }

    final void setState(final PlayerState2 newState)
    {
        if (newState != this.state)
        {
            this.state = newState;
        }
    }

    public void setDataSource(final String path) throws IOException
    {
        applyAction(PlayerAction.SET_DATA_SOURCE);
        // A source can be set only from IDLE; a refusal throws before state is touched.
        if (state != PlayerState2.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(path);
            // These assignments and the INITIALIZED state must come before isStreamingSource,
            // which returns false unless isInUse holds and the type is PATH_OR_URL. isInUse calls
            // isPlaying, so lastAction may end as IS_PLAYING if that action is tracked.
            sourceType = DataSourceType.PATH_OR_URL;
            this.dataSource = path;
            setState(PlayerState2.INITIALIZED);
            streaming = isStreamingSource();
        }
        catch (IllegalArgumentException ex)
        {
            // Any failure from the player marks the wrapper ERROR and rethrows the same exception.
            setState(PlayerState2.ERROR);
            throw ex;
        }
        catch (IllegalStateException ex)
        {
            setState(PlayerState2.ERROR);
            throw ex;
        }
        catch (IOException ex)
        {
            setState(PlayerState2.ERROR);
            throw ex;
        }
    }

    /**
     * Takes a bundled or local file by descriptor. It is never a stream.
     */
    public void setDataSource(final FileDescriptor fd, final long offset, final long length)
            throws IOException
    {
        applyAction(PlayerAction.SET_DATA_SOURCE);
        if (state != PlayerState2.IDLE)
            throw new IllegalStateException();
        try
        {
            player.setDataSource(fd, offset, length);
            sourceType = DataSourceType.FILE_DESCRIPTOR;
            // A descriptor carries no path, so isStreamingSource and isFileSource both return
            // false for it.
            this.dataSource = "";
            setState(PlayerState2.INITIALIZED);
            streaming = false;
        }
        catch (IOException ex)
        {
            setState(PlayerState2.ERROR);
            throw ex;
        }
    }

    public void prepareAsync()
    {
        applyAction(PlayerAction.PREPARE_ASYNC);
        if (isActionAllowed(PlayerAction.PREPARE_ASYNC))
        {
            player.prepareAsync();
            // The move to PREPARED is left to the PreparedForwarder callback.
            setState(PlayerState2.PREPARING);
            return;
        }
        throw new IllegalStateException();
    }

    public void start()
    {
        applyAction(PlayerAction.START);
        if (isActionAllowed(PlayerAction.START))
        {
            player.start();
            // The stream clock runs from here until the next pause or seek.
            if (streaming)
            {
                playStartMillis = System.currentTimeMillis();
            }
            setState(PlayerState2.STARTED);
            return;
        }
        throw new IllegalStateException();
    }

    // returns 0 when the duration can't be queried
    public int getDuration()
    {
        applyAction(PlayerAction.GET_DURATION);
        return isActionAllowed(PlayerAction.GET_DURATION) ? player.getDuration() : 0;
    }

    public void release()
    {
        // Neither guarded nor recorded in lastAction; after RELEASED, call recreate to get a
        // usable player.
        player.release();
        setState(PlayerState2.RELEASED);
    }

    public void setLooping(boolean looping)
    {
        applyAction(PlayerAction.SET_LOOPING);
        if (isActionAllowed(PlayerAction.SET_LOOPING))
        {
            player.setLooping(looping);
            return;
        }
        throw new IllegalStateException();
    }

    public boolean isInUse()
    {
        // STARTED is absent from the list below, so a started wrapper counts as in use only while
        // isPlaying returns true. IDLE, ERROR, STOPPED and RELEASED give false.
        boolean result = isPlaying() || isPaused();
        if (!result)
        {
            result = state == PlayerState2.INITIALIZED ||
                    state == PlayerState2.PREPARING ||
                    state == PlayerState2.PREPARED ||
                    state == PlayerState2.PLAYBACK_COMPLETED;
        }
        return result;
    }

    public boolean isActionAllowed(final PlayerAction action)
    {
        return action.isAllowedIn(state);
    }

    public boolean isStreamingSource()
    {
        boolean result = false;
        if (isInUse())
        {
            if (sourceType == DataSourceType.PATH_OR_URL)
            {
                final String path = this.dataSource;
                // Case-insensitive prefix test; each length check keeps substring in range, so a
                // value of exactly "rtsp:" matches.
                result = (path != null
                        && (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))
                        || path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))
                        || path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))));
            }
        }
        return result;
    }

    public boolean isFileSource()
    {
        boolean result = false;
        if (isInUse())
        {
            if (sourceType == DataSourceType.PATH_OR_URL)
            {
                final String path = this.dataSource;
                result = (path != null
                        && (path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5))));
            }
        }
        return result;
    }

    public boolean isPlaying()
    {
        applyAction(PlayerAction.IS_PLAYING);
        if (isActionAllowed(PlayerAction.IS_PLAYING))
        {
            // A refused state yields false instead of an exception.
            return player.isPlaying();
        }
        return false;
    }

    public boolean isPaused()
    {
        return state == PlayerState2.PAUSED;
    }

    public void pause()
    {
        applyAction(PlayerAction.PAUSE);
        if (isActionAllowed(PlayerAction.PAUSE))
        {
            player.pause();
            // Adds the elapsed run to the base and stops the clock: a run started at 10000 and
            // paused at 14000 adds 4000. The playStartMillis check skips this when the clock was
            // already stopped.
            if (streaming && playStartMillis > 0)
            {
                final long currentTime = System.currentTimeMillis();
                accumulatedPositionMillis += (currentTime - playStartMillis);
                playStartMillis = 0;
            }
            setState(PlayerState2.PAUSED);
            return;
        }
        throw new IllegalStateException();
    }

    public void reset()
    {
        applyAction(PlayerAction.RESET);
        // Unguarded, so it runs in any state, always ends in IDLE and, for streams, zeroes the
        // estimate.
        player.reset();
        if (streaming)
        {
            playStartMillis = accumulatedPositionMillis = 0;
        }
        setState(PlayerState2.IDLE);
    }

    // returns 0 when the position can't be queried; streams that report 0 get a wall-clock estimate
    public int getCurrentPosition()
    {
        applyAction(PlayerAction.GET_CURRENT_POSITION);
        int result = 0;
        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION))
        {
            if (streaming)
            {
                final int streamPosition = player.getCurrentPosition();
                if (streamPosition == 0)
                {
                    // When both are 0 no estimate exists yet, and the result stays 0.
                    if (accumulatedPositionMillis > 0 || playStartMillis > 0)
                    {
                        long position = accumulatedPositionMillis;
                        if (playStartMillis > 0)
                        {
                            final long currentTime = System.currentTimeMillis();
                            position += (currentTime - playStartMillis);
                        }
                        result = (int) position;
                    }
                }
                else
                {
                    // Once the player reports a real position, the estimate is dropped and
                    // streaming is cleared, so later calls read the player directly until the next
                    // setDataSource.
                    playStartMillis = accumulatedPositionMillis = 0;
                    streaming = false;
                    result = streamPosition;
                }
            }
            else
            {
                result = player.getCurrentPosition();
            }
        }
        return result;
    }

    public PlayerHolder getHolder()
    {
        // Created on the first request; later calls return the same holder.
        if (holder == null)
            holder = new PlayerHolder(this);
        return holder;
    }
}
