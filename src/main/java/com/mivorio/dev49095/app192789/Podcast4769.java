/*
 * Runs a podcast list screen that shows a playlist through a PlaylistAdapter, plays tracks through
 * a bound AudioService and downloads or deletes them through a bound AudioCacheService. onCreate
 * either builds the playlist straight from resource arrays or asks Podcast4769_PlaylistManager to
 * load a saved expanded copy, whose reply arrives later at PlaylistManagerReceiver. Broadcast
 * receivers registered in onStart and removed in onStop read and write package-private fields such
 * as playlist, loadTask and timeCurrentView, so these can change between any two callbacks. The
 * long-press menu offers per-track actions chosen from cache and player state, and the track-info
 * dialog is filled by background metadata tasks. Scroll position goes to activity preferences and
 * dialog state to the instance bundle, so both survive recreation.
 */
package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast4769 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * True when the refresh item belongs in the options menu, that is, when the track list is
	 * expandable; kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the resource track list must be expanded into a playlist; if so, onStop saves the
	 * playlist unless the manager is already saving.
	 */
	private boolean playlistExpandable;
	/**
	 * Together with audioCacheBound, it stops onStart from binding the cache service twice and
	 * tells onStop to unbind.
	 */
	private boolean audioCacheBinding;
	
	/**
	 * Null until the options menu is built, or when the refresh item was removed; spinner requests
	 * made while it is null wait in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean retainingInstance;	
	
	/**
	 * The list on screen and handed to the audio service; null until built or loaded, and replaced
	 * when the playlist manager replies.
	 */
	Playlist playlist;	
	AudioCacheService audioCacheService;

	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * -1 until onCreate looks it up; it selects the navigation entry and supplies the share
	 * fallback title.
	 */
	int activityIndex = -1;
	private ProgressTimer timeBlinker = new ProgressTimer(new ProgressTimerListener(this));
	
	/**
	 * Held from onRestoreInstanceState until onResume, which applies it to the list once and
	 * clears it.
	 */
	private Parcelable listState;	
	
	// Track Info
	private TextView trackTitleView;
	
	/**
	 * Track-info dialog contents; a null or empty value hides its section in onPrepareDialog, and
	 * all of them are saved and restored with the instance.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info the progress dialog is fetching; saved across recreation so that onCreate
	 * treats the dialog as showing.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Last text given to setTrackTitle, saved and restored with the instance.
	 */
	private String statusText;

	/**
	 * Added to list positions by getListIndex to get playlist indices.
	 */
	private int playlistOffset;
	
	/**
	 * Bound audio service; null until set and again after onDestroy.
	 */
	AudioService audioService;
	boolean audioServiceBound = false;
	/**
	 * Marks a bind request in flight so that bindAudioService and playTrack don't issue a second
	 * one; onStop unbinds when either this or audioServiceBound is set.
	 */
	private boolean audioServiceBinding = false;
	/**
	 * Enable flags read by onContextItemSelected; share is also checked when building the context
	 * menu, and shareMenuEnabled decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = false;
	
	/**
	 * Ids for showDialog, matched in onCreateDialog and onPrepareDialog.
	 */
	final static int DIALOG_ABOUT_ID = 0;
	final static int DIALOG_TRACK_INFO_ID = 2;
	final static int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Max age passed to the manager for the saved expanded playlist when no dialog is being
	 * restored.
	 */
	private static final long EXPANDED_PLAYLIST_CACHE_MILLISECS = 1000 * 60 * 60 * 24;	// 24 hours
	
	/**
	 * Running metadata fetch for the track-info dialog; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	boolean blinkVisible = false;
	boolean showingTrackInfo;
	
	SeekBar seekBar;
	TextView timeCurrentView;
	
	/**
	 * Posts error runnables so that they run after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Started by AudioCacheServiceReceiver when the cache file has loaded, and cancelled in
	 * onStop.
	 */
	LoadCacheTask loadTask;
	CacheManager cacheManager;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
	boolean audioCacheBound = false;
	private ServiceConnection audioCacheConnection = new AudioCacheConnection2(this);
	/**
	 * One toast is reused for repeat-mode messages instead of a new toast being created for each.
	 */
	private Toast toast = null;
	private View trackInfoView;
	
	private ImageView backgroundImage;
	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it, and
	 * onStop unregisters and clears it.
	 */
	private Podcast4769$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4769$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast4769$PlaylistManagerReceiver playlistManagerReceiver;
	private Podcast4769$AudioServiceReceiver audioServiceReceiver;
	
	Runnable refreshRunnable = new RefreshTask(this);
	
	/**
	 * Builds the listening_to prefix, the title, an optional parenthesised list of artist, album
	 * and date joined by commas, and the URI. For example, title T, artist A, no album and a date
	 * give "<prefix> T (A, <date>) <uri>", while album B alone gives "<prefix> T (B) <uri>". An
	 * item without a title gives the prefix and URI, or an empty string when the URI is empty too,
	 * as does a null item.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
	    if (item != null) {
	    	String listening = getString(R.string.listening_to);
	    	String title = item.getTitle();
	    	if (title != null && title.length() > 0) {
		    	String displayText = listening + " " + title;
		    	String artist = item.getArtist();
		    	String album = item.getAlbum();
		    	String year = item.getPubDate();
	    		boolean hasArtist = (artist != null && artist.length() > 0);
	    		boolean hasAlbum = (album != null && album.length() > 0);
	    		boolean hasYear = (year != null && year.length() > 0);
	    		if (hasArtist || hasAlbum || hasYear) {
	    			displayText += " (";
	    			if (hasArtist) {
	    				displayText += artist;
	    				if (hasAlbum)
	    					displayText += ", " + album;
	    				// The date string is parsed by DateParser and shown as an abbreviated date
	    				// without time.
	    				if (hasYear)
	    					displayText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    			} else if (hasAlbum) {
	    				displayText += album;
	    				if (hasYear)
	    					displayText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    			} else if (hasYear)
						displayText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    			displayText += ")";
	    		}
	    		if (displayText.length() > 0)
	    			displayText += " ";
	    		displayText += item.getUri();
	    		nowPlayingText = displayText;
	    	} else {
	    		String url = item.getUri();
	    		if (url != null && url.length() > 0)
	    	    	nowPlayingText = listening + " " + item.getUri();
	    	}
	    }
		return nowPlayingText;
	}

	
	/**
	 * Starts SetRingtoneService with the item, its playlist folder and the RingtoneManager type;
	 * the service's result comes back to SetRingtoneReceiver. It needs mounted external storage, a
	 * playlist and a valid index, and refuses live streams. Each refusal shows a toast, and the
	 * two that name the type go through getRingtoneTypeName, which throws for an unknown type.
	 */
	private void setRingtone(int index, int ringtoneType) {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						Intent svcIntent = new Intent(this, SetRingtoneService.class);
						svcIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
						svcIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svcIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(svcIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Creates the adapter on the first call, and otherwise repoints the existing one at the
	 * current playlist and, if bound, the cache service. It then scrolls to the row and pixel
	 * offset that saveListState stored, or to the top when none are stored. The existing adapter
	 * must be a PlaylistAdapter for the cast to succeed.
	 */
	void restoreListState(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4769));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheManager(audioCacheService);
				}
			}

			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				lv.setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	
	/**
	 * Applies the mode to the service and the playlist and stores its enum name under REPEAT_MODE
	 * in the shared preference file. The message is shown only when it is non-empty, so the
	 * options menu passes null to change the mode silently.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0 && toastMessage != null && toastMessage.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	
	/**
	 * statusText is set even when the view is missing, so the text still survives recreation; the
	 * view is looked up whenever it isn't cached.
	 */
	void setTrackTitle(String trackTitle) {
    	statusText = trackTitle;
    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}


	/**
	 * Looks the label up lazily, sharing the cached view with AudioServiceReceiver's position
	 * updates.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(timeText);
	}

	// Forgets the track info task once it has finished or been cancelled.
	void trackInfoTaskEnded() {
		trackInfoTask = null;
	}

	// Shows newly read track info from the top of the dialog.
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	// The item whose track info was being read is no longer pending.
	void clearPendingItem() {
		pendingTrackItem = null;
	}

	// This screen has no seek bar of its own.
	static boolean access$3000() {
		return false;
	}

	// The service may go on playing the playlist by itself.
	static boolean isServiceActive() {
		return true;
	}

	// Redraws the list rows after a service has connected.
	static void refreshList(Podcast4769 podcast) {
		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	// Drops the cache service after it has disconnected.
	static void clearCacheService(Podcast4769 podcast) {
		podcast.audioCacheService = null;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the service's path for
	 * it names an existing file; the other checks run before any disk access.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	
	/**
	 * Selects index in the playlist and then, if audioService is set, hands it the playlist and
	 * sends its play action with the index and any saved resume position. Without a service, only
	 * the playlist's current index changes. The list adapter must already be set, and its position
	 * is taken to equal the playlist index.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		AudioItem item = (AudioItem)((BaseAdapter)getListAdapter()).getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			// Throw start intent at it
			Intent startIntent = new Intent(audioService.getPlayAction());
			startIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// The cache keeps a per-URI resume position; a negative value means no SEEK_TO is
				// sent.
				int seekPosition = audioCacheService.getInt(item.getUri());
				if (seekPosition >= 0)
					startIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPosition);
			}
			startService(startIntent);

			// Reset the cached track title view
			trackTitleView = null;
			// The play intent is reused to bind, so the connection goes to the service that was
			// just started.
			if (!audioServiceBound) {
				audioServiceBinding = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}


	// Keeps the service's current track in step with a newly received playlist
	void syncPlaylistWithService(Playlist newPlaylist) {
		// PlaylistManagerReceiver stores newPlaylist in playlist before calling, so the equals
		// test below then compares the service's list with the new one. If the service holds an
		// unrelated list, the method returns without touching the service. Otherwise the service's
		// current item is located in the new list and made current, the player state is copied,
		// and the service adopts the new list.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the item the service
					// is playing; otherwise that item is looked up in the new list, first as the
					// same item and then by URI. For example, service index 3 while its current
					// item sits at 5 in the new list gives 5.
					if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							currentIndex = newPlaylist.indexOf(nowPlaying);
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(nowPlaying.getUri());
						} else
							currentIndex = -1;
					}
					// A result of -1 leaves the new list's own current index in place.
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, so a fresh service takes the new list
			// as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	
	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String strRingtoneType;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			strRingtoneType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			strRingtoneType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			strRingtoneType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return strRingtoneType;
	}
	
	
	/**
	 * Builds a playlist for this screen's folder in manual expand mode with repeat off, and sends
	 * it with the four track resource arrays to the manager's EXPAND action, asking it to save the
	 * result to Podcast4769_playlist.json. The reply, PLAYLIST_EXPANDED or ERROR, reaches
	 * PlaylistManagerReceiver, which hides the spinner started here. If the builder returns null,
	 * a toast is shown and the current list is redisplayed.
	 */
	final void expandPlaylist() {
		Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.action.EXPAND", null, this, Podcast4769_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// This local shadows the field, so the list on screen stays until the manager replies.
		Playlist playlist = expander.setFolder("Podcast4769/podcast_playlist_192789_49095_4769")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4769_Episode")
				.build();
		if (playlist != null) {
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4769_track_files);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4769_track_titles);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4769_track_descriptions);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4769_track_types);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4769_playlist.json");
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}
	
	
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
		if (playbackOrder == null) {
			if (playlist != null)
				playbackOrder = playlist.getShuffleMode();
			else if (audioService != null)
				playbackOrder = audioService.getShuffleMode();
			else
				playbackOrder = ShuffleMode.SEQUENTIAL;
		}
		return playbackOrder;
	}


	/**
	 * Stores the first visible row and its top offset in pixels for setSelectionFromTop in
	 * restoreListState, plus the playlist's player state and current index. For example, row 12
	 * scrolled 30 px past the top stores listIndex 12 and listTop -30; with no rows laid out,
	 * listTop is 0.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}


	/**
	 * True when the service is bound and holds this screen's list by isSamePlaylist, whatever the
	 * player's state.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}


	/**
	 * Share text, in order of preference: the active service's now-playing text (unless it is the
	 * no_track string) followed by its current item's URI; else the playlist's current item
	 * through getNowPlayingText; else the listening_to prefix with the activity title. Returns a
	 * text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String sharing = "";
		if (audioService != null && audioService.isActive()) {
	    	String title = audioService.getNowPlayingText();
	    	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
		    	sharing = getString(R.string.listening_to) + " " + title;
	    	
	    	AudioItem item = audioService.getCurrentItem();
	    	if (item != null) {
		    	if (sharing.length() > 0)
		    		sharing += " ";
		    	sharing += item.getUri();
	    	}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
		    AudioItem item = playlist.getCurrentItem();
			sharing = getNowPlayingText(item);
		}
		if (sharing.length() == 0) {
			// Nothing playing and nothing in playlist
			String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
			sharing = getString(R.string.listening_to) + " " + activityTitle;
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharing);
		return shareIntent;
	}


	/**
	 * Before the menu exists, the request is remembered, and onCreateOptionsMenu calls back here
	 * once refreshMenuItem is set.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else
			startProgressWhenReady = true;
	}


	/**
	 * Also drops a remembered request, so a menu built later starts without the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}


	/**
	 * Sends the current playlist to the manager's SAVE action; the PLAYLIST_SAVED reply changes
	 * nothing on this screen.
	 */
	final void savePlaylist() {
		Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.action.SAVE", null, this, Podcast4769_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4769_playlist.json");
		loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(loadIntent);
	}


	/**
	 * Both flags guard the bind, so calls from onStart and from the cache receiver's autoplay path
	 * issue one request; onStop clears them after unbinding.
	 */
	final void bindAudioService() {
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent bindIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			bindIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			// Play resends the playlist and its current index, or 0 without a playlist; nothing
			// happens while audioService is null.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction());
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4769");
				}
				break;
			case R.id.pause:
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction()));
				break;
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction()));
				break;
			// Previous and next go to the service while it holds this list; otherwise only the
			// playlist's index moves and the rows are redrawn.
			case R.id.prev:
				if (isPlaylistPlaying())
					startService(new Intent(audioService.getPreviousAction()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.next:
				if (isPlaylistPlaying())
					startService(new Intent(audioService.getSkipAction()));
				else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			// Toggles between SEQUENTIAL and SHUFFLE.
			case R.id.indicator_shuffle_box:
				ShuffleMode currentShuffleMode = (playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder();
				ShuffleMode newShuffleMode = (currentShuffleMode == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
				if (playlist != null)
					playlist.setShuffleMode(newShuffleMode);
				break;
			// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step; without a
			// playlist the current mode counts as OFF, so the press selects ONE_TRACK.
			case R.id.indicator_repeat_box:
				RepeatMode newRepeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (newRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
				break;
			}
		}
	}
	

	/**
	 * The group id picks the action and the item id carries the row position, as added in
	 * onCreateContextMenu; getListIndex turns it into a playlist index, so row 4 with offset 0
	 * acts on item 4. Handled groups return true, while an item id of -1 or an unknown group goes
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean success = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = getListIndex() + itemId;
			switch (item.getGroupId()) {
			// Groups 1 to 3 act only when their enable flag is set.
			case 1:
				if (ringtoneMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareContextEnabled) {
					String sharing = "";
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
					    	sharing = getNowPlayingText(audioItem);
					    	// An item with neither a title nor a URI yields empty text, so the
					    	// activity title is shared instead.
					    	if (sharing.length() == 0) {
					    		// Nothing playing yet
								String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
								sharing = getString(R.string.listening_to) + " " + activityTitle;
					    	}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharing);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			// Stores the item and shows the progress dialog; onPrepareDialog starts the fetch for
			// pendingTrackItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Download and play, either through the bound cache service or by starting it with a
			// DOWNLOAD intent whose AUTOPLAY is true; AudioCacheServiceReceiver starts playback
			// for a DOWNLOADED or ALREADY_IN_CACHE broadcast whose AUTOPLAY extra is true.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else {
			    	    	Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
			    	    	loadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
			    	    	loadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
			    	    	startService(loadIntent);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast4769");
					}
				}
				break;
			// Download only: the same two paths, with AUTOPLAY false.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else {
			    	    	Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
			    	    	loadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
			    	    	loadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
			    	    	startService(loadIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; otherwise nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Stream (14) and play (15) both go through playTrack.
			case 14:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast4769");
				break;
			case 15:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast4769");
				break;
			// Pause and stop act only when the service holds this list and this row is its current
			// track.
			case 16:
				if (audioService != null && playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
					audioService.refreshPlaylist();
					audioService.setActive(true);
					startService(new Intent(audioService.getPauseAction()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
					audioService.refreshPlaylist();
					audioService.setActive(true);
					startService(new Intent(audioService.getStopAction()));
				}
				break;
			// Rewind: for the playing track, seek to 0 and clear the stored resume position; for
			// any other track, only clear the stored position, which needs the cache service. Rows
			// are redrawn when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean playingTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
					if (playingTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.putInt(playlist.getUriAt(index), 0);
					}
					boolean needInvalidate = false;
					if (playingTrack)
						needInvalidate = true;
					else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUriAt(index), 0);
						needInvalidate = true;
					}
					if (needInvalidate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			// Delete goes to the bound cache service or through a DELETE intent; a DELETED
			// broadcast for a playlist URI shows a toast in AudioCacheServiceReceiver.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
			    	    	Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
			    	    	loadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
			    	    	startService(loadIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			success = true;
		} else
			success = super.onContextItemSelected(item);
		return success;
	}

	
	private int getListIndex() {
		return playlistOffset;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);

		// If no activity resource id specified, find it
		if (activityIndex == -1)
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);

		// Setup action bar navigation
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		// Set background color for the frosting layer
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);

		boolean showingDialog;
		// A pending track item means the progress dialog was up, so showingDialog becomes true
		// even when ShowingTrackInfo was false.
		if (savedInstanceState != null) {
			showingDialog = (showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"));
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
				showingDialog = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			// Scroll position of track info dialog
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
	        	setTrackTitle(statusText);

	        // Refresh button/progress bar
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else
			showingDialog = false;
		
		// If the manager isn't already loading, an expandable list is requested from it and a
		// fixed list is built at once; if it is loading, its PLAYLIST_LOADED broadcast delivers
		// the list later.
		if (!Podcast4769_PlaylistManager.isLoading(this)) {
    		// Try restoring data from a cache file
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4769_track_types, R.array.Podcast4769_track_files);
    		if (playlistExpandable) {
    			// A PLAYLIST_LOADED reply delivers the list to PlaylistManagerReceiver, and
    			// PLAYLIST_NOT_LOADED makes that receiver call expandPlaylist.
    			needRefreshAction = true;
    			long expandedPlaylistCacheMilliSecs = (!showingTrackInfo && !showingDialog) ? EXPANDED_PLAYLIST_CACHE_MILLISECS : 0;
        		Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.action.LOAD", null, this, Podcast4769_PlaylistManager.class);
    			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4769_playlist.json");
    			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", expandedPlaylistCacheMilliSecs);
    			startService(loadIntent);
    		} else {
    			// A non-expandable list is built synchronously from the four resource arrays and
    			// shown right away.
    			PlaylistExpander expander = new PlaylistExpander(this);
    			playlist = expander.setFolder("Podcast4769/podcast_playlist_192789_49095_4769")
    					.setTracks(this, R.array.Podcast4769_track_files, R.array.Podcast4769_track_titles, R.array.Podcast4769_track_descriptions, R.array.Podcast4769_track_types)
    					.setExpandMode(ExpandMode.MANUAL)
    					.setShuffleMode(getPlaybackOrder())
    					.setRepeatMode(RepeatMode.OFF)
    					.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4769_Episode")
    					.build();
	    		restoreListState(lv);
    		}
		} else {
	    	// Playlist is being loaded in the background
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4769_track_types, R.array.Podcast4769_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion that is still running, deferred until the menu
			// exists.
			if (Podcast4769_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentLayout);

		ActivityTracker.onCreate();
		
		StartupHelper.showAds(this);
	}


	/**
	 * Offers actions based on cache and player state, adding each with the row position as its
	 * item id, which onContextItemSelected decodes. Without a bound cache service, only share and
	 * track info are offered. Rows outside the playlist get no header or items from this method.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position;
		int absoluteIndex = getListIndex() + index;
		if (playlist != null && playlist.isValidIndex(absoluteIndex)) {
			AudioItem item = playlist.getItem(absoluteIndex);
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null) {
				// Downloadable, non-local items not yet cached get download, cancel, stream,
				// pause, stop and rewind choices according to the cache state.
				if (item != null
						&& item.isDownloadable()
						&& !item.isLocalFile()
						&& !audioCacheService.isCached(item.getUri())) {
					CacheState downloadState = audioCacheService.getState(item.getUri());
					// For example, QUEUED offers no download, while STREAMING still offers
					// download but not download-and-play.
					boolean canDownload = (downloadState != CacheState.QUEUED
							&& downloadState != CacheState.DOWNLOADING
							&& downloadState != CacheState.DOWNLOADED
							&& downloadState != CacheState.PLAYING);
					if (canDownload) {
						if (audioCacheService.getState(item.getUri()) != CacheState.STREAMING)
							menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
						menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
					}
					if (audioCacheService.getState(item.getUri()) == CacheState.DOWNLOADING)
						menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
					CacheState streamState = audioCacheService.getState(item.getUri());
					boolean canStream = (streamState != CacheState.STREAMING
							&& streamState != CacheState.DOWNLOADING
							&& streamState != CacheState.DOWNLOADED
							&& streamState != CacheState.PLAYING);
					if (canStream)
						menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
					// isPlaylistPlaying checks audioService, so audioService is non-null whenever
					// playingAudioItem is true.
					boolean playingAudioItem = (isPlaylistPlaying() && playlist.isCurrentIndex(absoluteIndex));
					if (playingAudioItem && audioService.isPlaying())
						menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
					if (playingAudioItem && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getInt(item.getUri()) > 0)
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
				} else {
					// Cached, local or non-downloadable items: Play unless this row is current and
					// Playing, Pause while Playing or Preparing, Stop unless Stopped, and Delete
					// when cached.
					boolean playingAudioItem = (isPlaylistPlaying() && playlist.isCurrentIndex(absoluteIndex));
					PlayerState playerState = playlist.getPlayerState();
					if (!playingAudioItem || playerState != PlayerState.Playing)
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
					if (playingAudioItem) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						if (playerState != PlayerState.Stopped)
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getInt(item.getUri()) > 0)
						menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					if (item != null && audioCacheService.isCached(item.getUri()))
	    				menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
				}
			}
			if (shareContextEnabled)
	    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
		}
	}


	/**
	 * Runs once per id on the first showDialog. The inflated track-info view is kept in
	 * trackInfoView so that onPrepareDialog can refill it each time, and the progress dialog's
	 * fetch is started there too.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new OkClickListener(this))
					.setOnCancelListener(new CancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ProgressCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Setup action bar navigation options
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share item stays only when shareMenuEnabled is set, and it is fed the current share
		// text.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
	    		ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
    			shareProvider.setShareHistoryFileName("share_history.xml");
    			shareProvider.setShareIntent(createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		// refreshMenuItem taken here is where showRefreshProgress draws the spinner, and a request
		// remembered before the menu existed is carried out now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Cancels a running metadata fetch and drops references to the service, the pending item and
	 * the background drawables.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen for the playlist index with the whole playlist; CLEAR_TOP
		// brings an existing instance of that screen forward and closes anything above it.
		// Negative indices open nothing.
		int fixedPosition = getListIndex() + position;
		if (fixedPosition >= 0) {
			Intent showTrackIntent = new Intent(this, Podcast4769_Episode.class);
			showTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			showTrackIntent.putExtra("TRACK_INDEX", fixedPosition);
			showTrackIntent.putExtra("PLAYLIST", playlist);
			startActivity(showTrackIntent);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = false;
        switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null)
        		startService(new Intent(audioService.getStopAction()));
        	success = true;
            break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			success = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so that restoreListState can return to it when the
			// expanded list arrives.
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4769");
			Analytics.trackEvent("Podcast", "Refresh", null);
			success = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			success = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode newShuffleMode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(newShuffleMode);
				success = true;
			}
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode newShuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(newShuffleMode);
				success = true;
			}
			break;
		}
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				// Same condition that onPrepareOptionsMenu uses for this item's visibility.
				boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				if (!playingTrack || currentTrackIndex == -1)
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				else {
					Intent showTrackIntent = new Intent(this, Podcast4769_Episode.class);
					showTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					showTrackIntent.putExtra("TRACK_INDEX", currentTrackIndex);
					showTrackIntent.putExtra("PLAYLIST", playlist);
					startActivity(showTrackIntent);
				}
			} else
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			success = true;
			break;
        }
        // Items not handled here, or handled without success such as mode changes with no
        // playlist, fall through to ActivityUtils and then to the superclass.
        return success || ActivityUtils.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Persists the scroll position every time the screen leaves the foreground.
		saveListState();
				
		ActivityTracker.onPause();
		ActivityTracker.onPause();

		retainingInstance = false;
	}


	/**
	 * Scroll offset of the track-info dialog, read from the bundle in onCreate and written in
	 * onSaveInstanceState.
	 */
	int trackInfoScrollY;
	
	/**
	 * Runs on every show. For track info, it fills the title (no_title when empty) and shows or
	 * hides artist, album, year, shoutcast and description, each together with its heading and
	 * rule line. For the progress dialog it starts the fetch for pendingTrackItem, and for the
	 * about dialog it refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackTitleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackTitleTextView.setText(trackInfoTitle);
					else
						trackTitleTextView.setText(getString(R.string.no_title));
				}

				View trackInfoCategoryHeader = null;
				View trackInfoCategoryLine = null;
				
				TextView trackInfoDataTextView;
				
				// Each section follows the same pattern: non-empty text shows the heading, line
				// and text; otherwise all three are GONE.
				trackInfoCategoryHeader = trackInfoView.findViewById(R.id.artist_heading);
				trackInfoCategoryLine = trackInfoView.findViewById(R.id.artist_line);
				trackInfoDataTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.VISIBLE);
					
					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.VISIBLE);

					if (trackInfoDataTextView != null) {
						trackInfoDataTextView.setText(trackInfoArtist);
						trackInfoDataTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.GONE);

					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.GONE);

					if (trackInfoDataTextView != null)
						trackInfoDataTextView.setVisibility(View.GONE);
				}

				trackInfoCategoryHeader = trackInfoView.findViewById(R.id.album_heading);
				trackInfoCategoryLine = trackInfoView.findViewById(R.id.album_line);
				trackInfoDataTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.VISIBLE);
					
					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.VISIBLE);

					if (trackInfoDataTextView != null) {
						trackInfoDataTextView.setText(trackInfoAlbum);
						trackInfoDataTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.GONE);

					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.GONE);

					if (trackInfoDataTextView != null)
						trackInfoDataTextView.setVisibility(View.GONE);
				}

				trackInfoCategoryHeader = trackInfoView.findViewById(R.id.year_heading);
				trackInfoCategoryLine = trackInfoView.findViewById(R.id.year_line);
				trackInfoDataTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.VISIBLE);
					
					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.VISIBLE);

					if (trackInfoDataTextView != null) {
						trackInfoDataTextView.setText(trackInfoYear);
						trackInfoDataTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.GONE);

					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.GONE);

					if (trackInfoDataTextView != null)
						trackInfoDataTextView.setVisibility(View.GONE);
				}

				trackInfoCategoryHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoCategoryLine = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoDataTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.VISIBLE);
					
					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.VISIBLE);

					if (trackInfoDataTextView != null) {
						trackInfoDataTextView.setText(trackInfoShoutcast);
						trackInfoDataTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.GONE);

					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.GONE);

					if (trackInfoDataTextView != null)
						trackInfoDataTextView.setVisibility(View.GONE);
				}

				trackInfoCategoryHeader = trackInfoView.findViewById(R.id.description_heading);
				trackInfoCategoryLine = trackInfoView.findViewById(R.id.description_line);
				trackInfoDataTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.VISIBLE);
					
					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.VISIBLE);

					if (trackInfoDataTextView != null) {
						trackInfoDataTextView.setText(trackInfoDescription);
						trackInfoDataTextView.setVisibility(View.VISIBLE);

						// Posted so that the scroll runs after the description has been laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollRunnable3(this, scrollView));
					}
				} else {
					if (trackInfoCategoryHeader != null)
						trackInfoCategoryHeader.setVisibility(View.GONE);

					if (trackInfoCategoryLine != null)
						trackInfoCategoryLine.setVisibility(View.GONE);

					if (trackInfoDataTextView != null)
						trackInfoDataTextView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingTrackItem != null) {
				AudioItem audioItem = pendingTrackItem;
				// Live streams use RemoteTrackInfoTask on the URI, assets use MetadataExtractTask
				// on a file descriptor from the app's assets, and other items use MetadataTask on
				// the URI; each callback gets the item.
				if (audioItem.getTrackType().isLiveStream()) {
					pendingTrackItem = audioItem;
					StreamInfoCallback4 streamInfoCallback = new StreamInfoCallback4(this, audioItem);
					RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(streamInfoCallback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					pendingTrackItem = audioItem;
					TrackInfoCallback12 trackInfoCallback = new TrackInfoCallback12(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(trackInfoCallback);
						trackInfoTask = task;
						try {
							String filename = audioItem.getUri();
							String folderName = playlist.getFolder();
							// For example, folder F and URI x open F/x, while an empty or null
							// folder opens x.
							if (folderName != null && !"".equals(folderName))
								filename = folderName + "/" + filename;
							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// An asset that can't be opened clears the task and the pending item,
							// then reports through a posted runnable rather than during dialog
							// preparation.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new ErrorRunnable(this, audioItem));
						}
					} else {
						MetadataTask task = new MetadataTask(trackInfoCallback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// A missing item is reported through a posted runnable and recorded as an
				// analytics event.
				if (handler != null)
					handler.post(new NullItemRunnable2(this));
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT_ID)
			DialogHelper.updateAnalyticsNotice(dialog);
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track is visible only while the service holds this list and the list has a
		// current index.
		MenuItem groupItem = menu.findItem(R.id.goto_current_track);
		if (groupItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				groupItem.setVisible(playingTrack && currentTrackIndex != -1);
			} else {
				groupItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Called after onStart; onResume applies the list state.
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Everything written here is read back in onCreate, except listState, which
		// onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// If there's a record of a pending item still lying around, save it
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll is captured only while it is showing; otherwise none is written and
		// onCreate reads 0.
		if (showingTrackInfo
				&& trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save the track info
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);

		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save refresh progress state
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the status text
		outState.putString("StatusText", statusText);
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart();
		
		ActionBar actionBar = getSupportActionBar();
		ActivityUtils.selectNavigationItem(actionBar, activityIndex);
		
		playMode = PodcastPreferences.getPlayMode(this);

		// onStart binds both services and registers the four receivers, each guarded so that a
		// repeated start doesn't double up; onStop undoes all of it.
		bindAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent audioCacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4769$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4769$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4769$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4769.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4769$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		Analytics.trackPageView(this, "Podcast");
	}


	@Override
	protected void onStop() {
		super.onStop();
		
		// In case expanded playlist hasn't been saved yet
		if (playlistExpandable
				&& !Podcast4769_PlaylistManager.isSaving(this))
			savePlaylist();

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds whether the bind finished or is still pending, then resets both flags.
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		// The adapter stops using the cache service before the service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setCacheManager(null);
		
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
 			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// trackTitleView is looked up again by setTrackTitle when needed.
		trackTitleView = null;
		seekBar = null;
		
		// Clears the spinner and any remembered request.
		hideRefreshProgress();
		
		ActivityTracker.onStop();
		
		Analytics.endSession(this);
	}


	@Override
	protected void onUserLeaveHint() {
	}
}
