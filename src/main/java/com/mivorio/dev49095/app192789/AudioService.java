/*
 * Owns one MediaPlayerWrapper and moves it through the states Stopped, Preparing, Playing and
 * Paused. setState stores each state, copies it into the playlist and broadcasts it in
 * STATE_CHANGED. onStartCommand sends each audio.action to play, pause, stop, skip, previous or
 * rewind. startItem clears retry, status and info tasks, broadcasts TRACK_CHANGED and prepares an
 * asset, the cached copy or the remote URL asynchronously; onPrepared and onPlaybackStarted then
 * take audio focus, apply any pending seek and go foreground. A failure broadcasts ERROR and, for
 * network sources, checks reachability on a thread whose answer reaches AudioRetryListener on the
 * main handler. The cache service binding decides whether a downloaded copy is played.
 */
package com.mivorio.dev49095.app192789;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it. Screens start it with the audio.action intents and bind it
 * for the rest; it tells them what it does through the broadcast.* actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback,
        ServiceConnection
{
    /**
     * Prefix of every action, extra and broadcast name used in this service.
     */
    static final String PACKAGE = "com.mivorio.dev49095.app192789.";
    static final String EXTRA_TRACK_INDEX = PACKAGE + "extra.TRACK_INDEX";
    static final String EXTRA_SEEK_TO = PACKAGE + "extra.SEEK_TO";
    static final String EXTRA_PLAYER_TYPE = PACKAGE + "extra.PLAYER_TYPE";
    /**
     * A single id, so each startForeground call replaces the shown notification instead of adding
     * another.
     */
    static final int NOTIFICATION_ID = 1;

    // Delays in ms before a failed stream is prepared again, and how often it may be.
    static final long meteredRetryDelay = 30000;
    static final long unmeteredRetryDelay = 10000;
    static final long meteredErrorDelay = 60000;
    static final long unmeteredErrorDelay = 30000;
    static final int meteredRetryLimit = 3;
    static final int unmeteredRetryLimit = 5;
    // Delays in ms between two status checks of a live stream.
    static final long meteredStatusDelay = 60000;
    static final long unmeteredStatusDelay = 30000;

    /**
     * Focus levels: none, none but ducking allowed, or full.
     */
    enum AudioFocus
    {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * Created while the service is constructed on the main thread, so retry tasks, status checks
     * and stream-check answers all run on the main thread.
     */
    private final Handler handler = new Handler();
    MediaPlayerWrapper player;
    AudioFocusHelper focusHelper;
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    PlayerState state = PlayerState.Stopped;
    private Playlist playlist;
    private CacheManager cache;
    /** The item playing now, as the retry and status listeners last rebuilt it. */
    AudioItem currentItem;
    /** The playlist item that currentItem was made from. */
    AudioItem source;
    /**
     * Reset to 0 for a new item and on every successful start; onStreamUrlResolved adds one per
     * attempt that reached the stream but did not play.
     */
    int retryCount;
    /**
     * -1 when no playlist track is playing, as after handleUrl.
     */
    private int trackIndex = -1;
    /**
     * Kept until a PLAY intent brings another PLAYER_TYPE.
     */
    private int playerType = 2;
    private String nowPlayingText = "";
    private boolean active;
    /**
     * True while the current item plays from its downloaded copy; such an item is never
     * stream-checked after an error.
     */
    private boolean playingCached;
    /** A PLAY that came before the playlist: the index and position it asked for. */
    private int pendingIndex = -1;
    private int pendingSeek = -1;
    private boolean cacheBound;
    /**
     * Kept so cancelRetry removes exactly this runnable; null means no retry is scheduled, which
     * is what finishStreamCheck checks.
     */
    private Runnable retryTask;
    /** The live stream's status check, or the local file's metadata read, under way. */
    private TrackInfoTask infoTask;
    /**
     * Posted by playUrlDelayed for the next live-stream status check.
     */
    private Runnable statusTask;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The listeners are set before any prepare, so every asynchronous result from the player
        // comes back to this service.
        player = new MediaPlayerWrapper();
        player.onPreparedListener = this;
        player.onCompletionListener = this;
        player.onErrorListener = this;
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        nowPlayingText = getString(R.string.no_track);
        // The cache service tells which episodes have been downloaded.
        cacheBound = bindService(new Intent(PACKAGE + "AudioCache.action.START"), this, BIND_AUTO_CREATE);
        // Subclasses act here, after the player, the focus helper and the cache binding are set
        // up.
        onServiceCreated();
    }

    @Override
    public void onDestroy()
    {
        // Removes every retry, status check and stream-check answer queued so far, before the
        // player is released.
        handler.removeCallbacksAndMessages(null);
        // Unbinds only when bindService succeeded; unbinding a connection that was never bound
        // throws.
        if (cacheBound)
            unbindService(this);
        player.release();
        focusHelper.abandonFocus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // cache stays null until this arrives, and until then startItem plays every item from its
        // source.
        cache = ((ServiceBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an unknown action matches no branch and does nothing.
        final String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action))
            play(intent);
        else if (getPauseAction().equals(action))
            pause();
        else if (getStopAction().equals(action))
            stop();
        else if (getSkipAction().equals(action))
            skip();
        else if (getPreviousAction().equals(action))
            previous();
        else if (getRewindAction().equals(action))
            rewind();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start command arrives.
        return START_NOT_STICKY;
    }

    public String getPlayAction()
    {
        return PACKAGE + "audio.action.PLAY";
    }

    public String getPauseAction()
    {
        return PACKAGE + "audio.action.PAUSE";
    }

    public String getStopAction()
    {
        return PACKAGE + "audio.action.STOP";
    }

    public String getSkipAction()
    {
        return PACKAGE + "audio.action.SKIP";
    }

    public String getPreviousAction()
    {
        return PACKAGE + "audio.action.PREVIOUS";
    }

    public String getRewindAction()
    {
        return PACKAGE + "audio.action.REWIND";
    }

    /**
     * Plays TRACK_INDEX from SEEK_TO. The same track resumes when paused and goes on when playing
     * or preparing; no index resumes or plays the playlist's current track. An index the service
     * has no playlist for yet is kept until refreshPlaylist.
     */
    void play(Intent intent)
    {
        // PLAYER_TYPE persists: a PLAY without the extra keeps the value from before.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        final int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);
        // With no index, a paused service resumes its own track and any other state uses the
        // playlist's current index; for example, index -1 while paused on track 3 gives 3.
        if (index < 0 && playlist != null)
            index = state == PlayerState.Paused ? trackIndex : playlist.getCurrentIndex();
        // Both the index and the item must match, so if a reloaded playlist has another episode at
        // that index, it starts from the beginning.
        final boolean same = playlist != null && index == trackIndex
                && AudioItem.isSameItem(playlist.getItem(index), source);
        // An out-of-range index is parked as well, for example 7 in a five-item playlist. With no
        // playlist and no index, -1 is parked, and refreshPlaylist never starts that.
        if (playlist == null || !playlist.isValidIndex(index))
        {
            pendingIndex = index;
            pendingSeek = seekTo;
        }
        else if (same && state == PlayerState.Paused)
        {
            // Resuming keeps the prepared player; only the seek request is replaced, and
            // onPlaybackStarted applies it.
            pendingSeek = seekTo;
            setState(PlayerState.Playing);
            onPlaybackStarted();
        }
        else if (same && state != PlayerState.Stopped)
        {
            // A request for the track already playing or preparing is ignored, and so is its seek.
            return;
        }
        else
        {
            startItem(index, seekTo);
        }
    }

    private void startItem(int index, int seekTo)
    {
        final AudioItem item = playlist.getItem(index);
        // The playlist index, trackIndex and source change together, so the same-track check in
        // play compares against this item.
        playlist.setCurrentIndex(index);
        trackIndex = index;
        currentItem = source = item;
        pendingIndex = -1;
        pendingSeek = seekTo;
        // A new item starts with a fresh retry count and no timers or info task left from the
        // previous one.
        retryCount = 0;
        cancelRetry();
        cancelStatusCheck();
        cancelInfoTask();
        final Intent changed = new Intent(PACKAGE + "broadcast.TRACK_CHANGED");
        changed.putExtra(EXTRA_TRACK_INDEX, index);
        broadcast(changed);
        // Assets never come from the cache; other items play the cached copy only when the cache
        // service is bound and reports the URL downloaded.
        playingCached = !item.isAsset() && cache != null && cache.isLoaded(item.getUri());
        // Asset paths are relative to the playlist folder; for example, folder intro and URI a.mp3
        // give intro/a.mp3.
        if (item.isAsset())
            prepareAsset(playlist.getFolder() + "/" + item.getUri());
        else
            prepareUrl(playingCached ? cache.getPath(item.getUri()) : item.getUri());
        // A live stream gets a status lookup; an untitled cached or local file gets its title from
        // the file's metadata.
        if (item.isLiveStream())
            infoTask = (TrackInfoTask) new RemoteTrackInfoTask(new AudioTrackListener(this)).execute(item.getUri());
        else if ((playingCached || item.isLocalFile()) && item.getTitle().length() == 0)
            infoTask = (TrackInfoTask) new MetadataTask(new MetadataListener(this))
                    .execute(playingCached ? cache.getPath(item.getUri()) : item.getUri());
    }

    private void cancelInfoTask()
    {
        if (infoTask != null)
            infoTask.cancel(true);
        // Set to null even when no task ran, so a second cancel does nothing.
        infoTask = null;
    }

    private void prepareAsset(String path)
    {
        cancelRetry();
        player.reset();
        try
        {
            final AssetFileDescriptor afd = getAssets().openFd(path);
            // Offset and length are passed because the descriptor opened for an asset can cover a
            // larger file that holds it.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once the player has taken the source.
            afd.close();
            player.prepareAsync();
            // Preparing is set only after prepareAsync is accepted; an exception above goes
            // straight to onPlaybackFailed.
            setState(PlayerState.Preparing);
        }
        catch (IOException | IllegalArgumentException ex)
        {
            onPlaybackFailed(ex.getMessage());
        }
    }

    /**
     * Prepares a stream or a local file; onPrepared starts it.
     */
    void prepareUrl(String url)
    {
        cancelRetry();
        player.reset();
        try
        {
            player.setDataSource(url);
            player.prepareAsync();
            setState(PlayerState.Preparing);
        }
        catch (IOException | IllegalArgumentException ex)
        {
            onPlaybackFailed(ex.getMessage());
        }
    }

    /**
     * Prepares the live stream at url unless the player holds it already, and checks its status
     * again. A failed check prepares the stream again and schedules no further check.
     */
    void playUrl(String url)
    {
        // The player is not reset if it already uses this URL, so a status recheck does not
        // interrupt playback.
        if (!player.isInUse() || !url.equals(player.dataSource))
            prepareUrl(url);
        // Each call starts a new status lookup, and infoTask is replaced with it.
        infoTask = (TrackInfoTask) new RemoteTrackInfoTask(new AudioTrackListener(this)).execute(url);
    }

    void prepareUrlDelayed(String url, long delay)
    {
        retryTask = new ServiceUrlPrepareTask(this, url);
        // Runs on the service's handler after delay ms unless cancelRetry removes it first.
        handler.postDelayed(retryTask, delay);
    }

    void playUrlDelayed(String url, long delay)
    {
        statusTask = new ServiceUrlPlayTask(this, url);
        handler.postDelayed(statusTask, delay);
    }

    void cancelRetry()
    {
        handler.removeCallbacks(retryTask);
        // finishStreamCheck reads a null retryTask as no retry scheduled.
        retryTask = null;
    }

    void cancelStatusCheck()
    {
        handler.removeCallbacks(statusTask);
    }

    /**
     * The stream answers but did not play: that attempt counts against the retry limit too.
     */
    void onStreamUrlResolved()
    {
        retryCount++;
    }

    /**
     * The retry decision is made: with none scheduled, the stream is given up.
     */
    void finishStreamCheck()
    {
        // With no retry scheduled, the no-track text becomes the now-playing title.
        if (retryTask == null)
            setTitle(getString(R.string.no_track));
    }

    void finishMetadataLoad()
    {
        // Only drops the finished task; nothing is cancelled.
        infoTask = null;
    }

    void broadcastItemChanged()
    {
        setTitle(getTrackTitle());
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Playing is set before the title and the start, so the following broadcasts already carry
        // the new state.
        setState(PlayerState.Playing);
        setTitle(getTrackTitle());
        onPlaybackStarted();
    }

    /**
     * Starts the prepared or paused player at the position asked for.
     */
    void onPlaybackStarted()
    {
        updateAudioFocus();
        // Only positions above 0 are applied; -1 and 0 both mean no seek here, so a resume that
        // asks for 0 continues from the paused position.
        if (pendingSeek > 0)
            player.seekTo(pendingSeek);
        // A requested position is used once; a later resume without a seek keeps the current
        // position.
        pendingSeek = -1;
        retryCount = 0;
        player.start();
        // Going foreground with the ongoing notification keeps the service running while it plays.
        startForeground(NOTIFICATION_ID, createNotification());
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The playlist's modes decide whether another track follows an automatic advance; if none
        // does, the service stops.
        if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC))
            startItem(playlist.getCurrentIndex(), -1);
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        onPlaybackFailed(getString(R.string.playback_error, what, extra));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Reports the failure; a stream is then checked, and AudioRetryListener schedules the retry.
     */
    private void onPlaybackFailed(String message)
    {
        // The player is reset first, so it is idle for the next prepare.
        player.reset();
        setState(PlayerState.Stopped);
        final Intent error = new Intent(PACKAGE + "broadcast.ERROR");
        error.putExtra(PACKAGE + "extra.ERROR_MESSAGE", getTrackTitle() + ": " + message);
        broadcast(error);
        // Only network sources are checked, never a cached copy, an asset or a local file.
        if (currentItem != null && !playingCached && !currentItem.isAsset() && !currentItem.isLocalFile())
            checkStream(currentItem.getUri());
    }

    private void checkStream(final String url)
    {
        final AudioRetryListener listener = new AudioRetryListener(this);
        new Thread()
        {
            @Override
            public void run()
            {
                // The reachability check runs on its own thread because it uses the network; the
                // listener gets the URL as its first argument only if it was reachable.
                final String reachable = NetworkUtils.isUrlReachable(url) ? url : "";
                // The answer is posted to the main handler, so AudioRetryListener runs on the
                // thread that uses the player.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onPlaybackError(reachable, url);
                    }
                });
            }
        }.start();
    }

    void pause()
    {
        // Pause applies only while playing and while the wrapper allows it, so a pause during
        // preparation is ignored.
        if (state == PlayerState.Playing && player.isActionAllowed(PlayerAction.PAUSE))
        {
            player.pause();
            setState(PlayerState.Paused);
            broadcastPosition(player.getCurrentPosition());
            // Drops foreground status but leaves the notification showing.
            stopForeground(false);
            onPlaybackPaused();
        }
    }

    void stop()
    {
        // Pending retries, status checks and info tasks are cancelled first, so none of them
        // restarts playback after the stop.
        cancelRetry();
        cancelStatusCheck();
        cancelInfoTask();
        player.reset();
        setState(PlayerState.Stopped);
        focusHelper.abandonFocus();
        // The field is reset here directly, since focusHelper reports no change when focus is
        // given up.
        audioFocus = AudioFocus.NoFocusNoDuck;
        setTitle(getString(R.string.no_track));
        stopForeground(true);
        onPlaybackStopped();
        onUnused("stopped");
    }

    /**
     * The next track in the playlist's order; at the end of the list it stays unless all repeat.
     */
    void skip()
    {
        // Nothing happens when the playlist has no next track.
        if (playlist != null && playlist.next(AdvanceMode.MANUAL))
        {
            startItem(playlist.getCurrentIndex(), -1);
            onTrackSkipped();
        }
    }

    void previous()
    {
        // If previous returns false, the current track keeps playing.
        if (playlist != null && playlist.previous())
            startItem(playlist.getCurrentIndex(), -1);
    }

    void rewind()
    {
        // Goes through seekTo, so an unprepared player stores 0 as the pending seek.
        seekTo(0);
    }

    /**
     * Plays the URL in the intent's data on its own, outside the playlist.
     */
    void handleUrl(Intent intent)
    {
        final Uri data = intent.getData();
        if (data != null)
        {
            final AudioItemBuilder builder = new AudioItemBuilder();
            // The URL also serves as the title, so the notification shows text before any metadata
            // arrives.
            builder.url = builder.title = data.toString();
            currentItem = source = builder.build();
            // trackIndex -1 marks an item outside the playlist.
            trackIndex = -1;
            playingCached = false;
            pendingSeek = -1;
            prepareUrl(builder.url);
        }
    }

    public void seekTo(int ms)
    {
        // While the player cannot seek, the position is stored and applied when playback starts,
        // if it is above 0.
        if (player.isActionAllowed(PlayerAction.SEEK_TO))
        {
            player.seekTo(ms);
            broadcastPosition(ms);
        }
        else
        {
            pendingSeek = ms;
        }
    }

    void updateAudioFocus()
    {
        // Focus is requested only if not already held; a refused request leaves audioFocus as it
        // was, and playback still starts.
        if (audioFocus != AudioFocus.Focused && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
            audioFocus = AudioFocus.Focused;
    }

    @Override
    public void onFocusGained()
    {
        audioFocus = AudioFocus.Focused;
        // Restores full volume after a loss that only lowered it.
        if (state == PlayerState.Playing)
            player.setVolume(1.0f, 1.0f);
    }

    /**
     * Pause mode 1 lowers the volume on a loss that allows ducking; otherwise playback pauses.
     */
    @Override
    public void onFocusLost(boolean canDuck)
    {
        // getPauseMode always returns 1, so every loss that allows ducking lowers the volume to
        // 0.1 on both channels instead of pausing.
        audioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // Otherwise pause runs, which does nothing unless playing, so a loss while stopped or
        // paused only records the focus level.
        if (canDuck && getPauseMode() == 1 && state == PlayerState.Playing)
            player.setVolume(0.1f, 0.1f);
        else
            pause();
    }

    void setState(PlayerState newState)
    {
        state = newState;
        // The playlist receives each state as well, when one is set.
        if (playlist != null)
            playlist.setPlayerState(newState);
        final Intent changed = new Intent(PACKAGE + "broadcast.STATE_CHANGED");
        changed.putExtra(PACKAGE + "extra.STATE", newState.name());
        changed.putExtra(EXTRA_PLAYER_TYPE, getPlayerMode());
        // getCurrentItem never returns null, so this extra always carries an item, empty when
        // nothing is current.
        changed.putExtra(PACKAGE + "extra.CURRENT_ITEM", getCurrentItem());
        broadcast(changed);
    }

    /**
     * Sets the now-playing text that the notification and the share intents show.
     */
    void setTitle(String title)
    {
        nowPlayingText = title;
        // The notification is refreshed only when not stopped, because stop removes it.
        if (state != PlayerState.Stopped)
            updateNotification(createNotification());
        broadcast(new Intent(PACKAGE + "broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    String getTrackTitle()
    {
        // Title first, then the URI, then empty when there is no item; for example, an untitled
        // stream shows its URL.
        return currentItem == null ? "" : currentItem.getTitle().length() > 0 ? currentItem.getTitle()
                : currentItem.getUri();
    }

    Notification createNotification()
    {
        final Intent screen = new Intent();
        // Tapping the notification opens the playlist's screen; without a class name the intent
        // has no target.
        if (playlist != null && playlist.getActivityClassName().length() > 0)
            screen.setClassName(this, playlist.getActivityClassName());
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nowPlayingText)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, screen, PendingIntent.FLAG_IMMUTABLE))
                .getNotification();
    }

    void updateNotification(Notification notification)
    {
        // Calling startForeground again with the same id updates the shown notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    private void broadcastPosition(int ms)
    {
        final Intent changed = new Intent(PACKAGE + "broadcast.POSITION_CHANGED");
        changed.putExtra(PACKAGE + "extra.SEEK_POSITION", ms);
        // The URI tells receivers which item the position belongs to.
        changed.putExtra(PACKAGE + "extra.FILE", currentItem != null ? currentItem.getUri() : "");
        broadcast(changed);
    }

    private void broadcast(Intent intent)
    {
        // Intent filter matching requires every category in the intent, so receivers need
        // CATEGORY_DEFAULT in their filters to get these.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    public Playlist getPlaylist()
    {
        return playlist;
    }

    public void setPlaylist(Playlist playlist)
    {
        // Setting the playlist starts nothing; refreshPlaylist then acts on a parked PLAY.
        this.playlist = playlist;
    }

    /**
     * Acts on a PLAY that arrived before the playlist did.
     */
    public void refreshPlaylist()
    {
        // The parked seek is passed on too, so a position requested before the playlist arrived is
        // still applied.
        if (playlist != null && playlist.isValidIndex(pendingIndex))
            startItem(pendingIndex, pendingSeek);
    }

    public void setActive(boolean active)
    {
        // Only stored here and returned by isActive.
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public AudioItem getCurrentItem()
    {
        // Never null; the shared empty item is returned when nothing is current.
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public int getTrackIndex()
    {
        return trackIndex;
    }

    public int getPosition()
    {
        return player.getCurrentPosition();
    }

    public int getDuration()
    {
        return player.getDuration();
    }

    public PlayerState getState()
    {
        return state;
    }

    public ShuffleMode getShuffleMode()
    {
        // SEQUENTIAL when no playlist is set.
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(RepeatMode repeatMode)
    {
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
    }

    public String getNowPlayingText()
    {
        return nowPlayingText;
    }

    public boolean isPlaying()
    {
        return state == PlayerState.Playing;
    }

    public boolean isPaused()
    {
        return state == PlayerState.Paused;
    }

    /**
     * Prepared means the player can seek, so duration and position hold.
     */
    public boolean isPrepared()
    {
        return player.isActionAllowed(PlayerAction.SEEK_TO);
    }

    public boolean isStreaming()
    {
        return player.isStreamingSource();
    }

    public boolean isPlayingCached()
    {
        // True only while the flag is set and the wrapper reports its player in use.
        return playingCached && player.isInUse();
    }

    /**
     * The PLAYER_TYPE the screens sent, which the STATE_CHANGED broadcasts carry back.
     */
    int getPlayerMode()
    {
        return playerType;
    }

    int getPauseMode()
    {
        return 1;
    }

    /**
     * No longer needed by its callers: the started service ends, bound screens keep it.
     */
    protected void onUnused(String desc)
    {
        stopSelf();
    }

    protected void onUnusedWithDelay(String desc, long delay)
    {
    }

    // Points a subclass may act on: created, paused, stopped, skipped.
    protected void onServiceCreated()
    {
    }

    protected void onPlaybackPaused()
    {
    }

    protected void onPlaybackStopped()
    {
    }

    protected void onTrackSkipped()
    {
    }
}
