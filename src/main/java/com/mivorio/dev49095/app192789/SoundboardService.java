/*
 * An AudioService subclass that turns start intents into playback commands. onStartCommand
 * compares the intent's action against the action strings and calls play, pause, skip, stop,
 * rewind or handleUrl. onPrepared marks the track as playing once the MediaPlayer is ready. play
 * restarts a clip that is already playing before delegating to the base class. Audio focus is
 * requested as a transient gain that allows ducking. The lifecycle hooks are final and empty.
 */
package com.mivorio.dev49095.app192789;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {





	@Override
	protected final void onServiceCreated() {
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onUnused(String desc) {
	}

	@Override
	protected final void onUnusedWithDelay(String desc, long delay) {
	}

	@Override
	protected final void onPlaybackStopped() {
	}
	
	@Override
	protected final void onTrackSkipped() {
	}





	/* Some binding boilerplate. */

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new ServiceBinder wrapping this service.
		ServiceBinder b = new ServiceBinder(this);
		return (b);
	}


	/* Media operation control. */

	@Override
	public void onPrepared(MediaPlayer player) {
		setState(PlayerState.Playing);
		// For example, a track titled Bell is shown as "Bell (playing)".
		setTitle(getTrackTitle() + " (playing)");
		onPlaybackStarted();
	}
	
	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev49095.app192789.soundboard.action.REWIND";
	}

	@Override
	final void play(Intent intent) {
		
		// Restart a clip that is already playing from the beginning.
		if(state == PlayerState.Playing) {
			// If the player is null or disallows SEEK_TO, the clip is not rewound, but super.play
			// still runs.
			if(player != null && player.isActionAllowed(PlayerAction.SEEK_TO))
				player.seekTo(0);
			
		}
		super.play(intent);
		
	}
	
	@Override
	final void updateAudioFocus() {
		// Focus is requested only when not already held and focusHelper exists. The state changes only if
		// the request returns true.
		if(audioFocus != com.mivorio.dev49095.app192789.AudioService.AudioFocus.Focused && focusHelper != null && (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) )) {
			audioFocus = com.mivorio.dev49095.app192789.AudioService.AudioFocus.Focused;
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		String action = intent.getAction();
		// An action that matches none of these strings is ignored, and START_NOT_STICKY is still
		// returned.
		if (action.equals(getPlayAction()))
		{
			play(intent);
		}
		else if (action.equals(getPauseAction()))
		{
			pause();
		}
		else if (action.equals(getSkipAction()))
		{
			skip(); 
		}
		else if (action.equals(getStopAction()))
		{
			stop();
		}
		else if (action.equals(getRewindAction()))
		{
			rewind();
		}
		else if (action.equals("com.mivorio.dev49095.app192789.soundboard.action.URL"))
		{
			handleUrl(intent);
		}
		// START_NOT_STICKY tells the system not to recreate the service after killing it unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}


	@Override
	final int getPlayerMode() {
		return 1;
	}

	@Override
	final int getPauseMode() {
		return 2;
	}

	@Override
	public final String getStopAction() {
		return ("com.mivorio.dev49095.app192789.soundboard.action.STOP");
	}

	@Override
	public final String getPlayAction() {
		return ("com.mivorio.dev49095.app192789.soundboard.action.PLAY");
	}
	
	@Override
	public final String getPauseAction() {
		return ("com.mivorio.dev49095.app192789.soundboard.action.PAUSE");
	}
	
	@Override
	public final String getSkipAction() {
		return ("com.mivorio.dev49095.app192789.soundboard.action.SKIP");
	}
	
}
