/*
 * Shows one podcast's episodes as a list and drives playback, downloads and track info for them.
 * onStart binds the audio and cache services and registers four broadcast receivers, and onStop
 * undoes all of it. The receivers call back into package-private fields and methods to redraw
 * rows, move the seek bar and swap in new playlists. The playlist comes either from resource
 * arrays or, when expandable, from a playlist manager service that loads or expands a saved JSON
 * copy while a refresh spinner shows. Context menu items and dialogs are linked by numeric group
 * and dialog ids that must stay in step across methods.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast4764 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Holds the list view's scroll state from the saved instance. onResume applies it once and
	 * then clears it.
	 */
	private Parcelable listState;
    /**
     * Added to each row position before that position is used as a playlist index, both in the
     * context menu and in item clicks.
     */
    private int listOffset;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    private String statusText;
    
	/**
	 * Stays -1 until onCreate asks ActivityUtils for this activity's place in the navigation list.
	 * The share text also uses it as a fallback title.
	 */
	int activityIndex = -1;
	/**
	 * The refresh item of the current options menu, or null when the menu has none; the spinner
	 * can only be attached through this item.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Whether the playlist comes from the manager service rather than straight from resources;
	 * onStop saves the playlist only when this is set.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
	 */
	private boolean refreshPending;
	/**
	 * Set when the spinner was requested before the refresh item existed; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean progressPending;
	
	/**
	 * Shared with the receivers and passed whole to the episode screen. It is replaced outright
	 * when the manager reports a loaded or expanded list.
	 */
	Playlist playlist;
	CacheManager cacheManager;
	private PlayMode playMode = PlayMode.STREAM;

	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageView artView;
	
	/**
	 * Used only while non-null; clearCacheService drops it and onStop detaches it from the
	 * adapter.
	 */
	AudioCacheService audioCacheService;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection2(this);
    boolean audioCacheBound;
    /**
     * Set when bindService is called, so onStart does not bind twice and onStop can unbind a
     * binding that has not connected yet.
     */
    private boolean audioCacheBinding;
	
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);
	/**
	 * Covers the gap between bindService and the connection callback. onStop unbinds when either
	 * this or serviceBound is set, then clears both.
	 */
	private boolean bindPending = false;
	boolean serviceBound = false;
	
	private Podcast4764$AudioServiceReceiver audioServiceReceiver;
	private Podcast4764$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4764$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast4764$PlaylistManagerReceiver playlistManagerReceiver;
	
	PodcastCacheSyncTask cacheLoadTask;
	
	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkRunnable2(this));
	
	Runnable progressUpdater = new PodcastProgressRefresher(this);
	
	private boolean ringtoneMenuEnabled = false; 
	private boolean notificationMenuEnabled = false; 
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	
	TrackInfoTask trackInfoTask;
	
	/**
	 * Inflated by onCreateDialog(2) and reused by onPrepareDialog to fill the fields and by
	 * onSaveInstanceState to read the scroll position.
	 */
	private View trackInfoView;
	
	/**
	 * Vertical scroll of the track info text, saved across recreation; resetTrackInfoScroll sets
	 * it to 0 for new info.
	 */
	int trackInfoScrollY;
	
	/**
	 * Contents of the track info dialog; a null or empty field hides its whole section.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	
	/**
	 * The item whose info is being looked up. It is saved as GettingTrackInfo, so a recreated
	 * activity knows a lookup was under way.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * One Toast is reused for repeat messages, so a new message replaces the text on screen
	 * instead of queueing another toast.
	 */
	private Toast toast = null;
	
	/**
	 * onPrepareDialog fills dialog 2 only while this is true, and the scroll position is saved
	 * only then.
	 */
	boolean showingTrackInfo = false;
	
	boolean blinkVisible = false;
	
	/**
	 * Created on the thread that creates the activity; error reports after a failed lookup are
	 * posted through it so they run after the current step.
	 */
	private final Handler handler = new Handler();
		
	/**
	 * Builds share text for one item: the listening_to string, the title, an optional list of
	 * artist, album and date in brackets joined by commas, then the uri. For example, title "Ep 1"
	 * with no artist, album "Season 2" and a date gives "<listening_to> Ep 1 (Season 2, <date>)
	 * <uri>". Without a title only the uri follows the prefix. With neither title nor uri the
	 * result is empty, and callers replace it with the activity title.
	 */
	private String describeItem(AudioItem item) {
		String details = "";
		if (item != null) {
			String base = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				details = base + " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getPubDate();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				if (hasArtist || hasAlbum || hasDate) {
					details += " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasDate) {
							// The date is parsed by DateParser and shown as a date only, with
							// abbreviated names, per FORMAT_SHOW_DATE | FORMAT_ABBREV_ALL.
							details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						details += album;
						if (hasDate) {
							details += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						details += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					
					details += ")";
				}
				if (details.length() > 0) {
					details += " ";
				}
				details += item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					details = base + " " + item.getUri();
				}
			}
		}
		return details;
	}
	
	/**
	 * Hands the item, the playlist folder and the ringtone type to SetRingtoneService, whose
	 * RINGTONE_SET and ERROR actions setRingtoneReceiver is registered for. It refuses, with a
	 * toast naming the sound type, when external storage is not mounted or the item is a live
	 * stream. An invalid index or a missing playlist also ends in a toast.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Podcast4764.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();	
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Podcast4764.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast4764.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Podcast4764.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Creates the list adapter on first use; later calls point the existing adapter at the current
	 * playlist and cache service. It then scrolls to the spot saveListPosition stored: listIndex
	 * 12 with listTop -30 puts row 12 at the top, scrolled 30 pixels past its top edge. A null lv
	 * does nothing.
	 */
	void loadListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
        		PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4764);
        		setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// Replaced only when bound, so a null cache service does not overwrite the one
					// the adapter already has.
					if (audioCacheService != null) {
						adapter.setCacheManager(audioCacheService);
					}
				}
			}
			SharedPreferences options = getPreferences(MODE_PRIVATE);
			if (options != null) {
				int listIndex = options.getInt("listIndex", 0);
				int listTop = options.getInt("listTop", 0);
				lv = getListView();
        		lv.setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	/**
	 * Applies the mode to both the service and the playlist and stores its enum name under
	 * REPEAT_MODE. That key lives in a separate named preferences file, not the activity's own
	 * preferences that hold the list position. A toast appears only for a non-empty message, so
	 * the options menu passes null to stay silent.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences options = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor options_editor = options.edit();
			if (options_editor != null) {
				options_editor.putString("REPEAT_MODE", mode.name());
				// commit writes the preference before returning.
				options_editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Keeps the text in statusText, which is saved and reapplied in onCreate. The title view is
	 * looked up lazily because playTrack and onStop reset the cached reference.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
	}
	
	// True when the cache service has a downloaded file for the given uri.
	boolean hasCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Starts the service playing the given playlist index and resumes at the position the cache
	 * service stored for that uri. The index is set on the playlist first. The adapter must
	 * already exist, because the item is read through it. When no connection exists yet, the play
	 * intent also serves as the bind intent, and bindPending is raised so bindAudioService and
	 * onStop see a bind in progress.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
				if (audioCacheService != null) {
					int position = audioCacheService.getInt(item.getUri());
					// A negative stored value sends no SEEK_TO; 0 or more seeks there, so a track
					// rewound through the context menu starts from 0.
					if (position >= 0) {
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", position);
					}
				}
        		startService(intent);
				// Cleared so the next setTrackTitle looks the view up again.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
        			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	/**
	 * Makes reference agree with what the service is playing, then hands reference to the service.
	 * When the service's list differs from the activity's but is the same playlist, the current
	 * index is carried over. It uses the service list's own index if that item matches the
	 * service's current item; otherwise it finds the current item in reference, first by identity,
	 * then by uri. For example, if the playing item's uri sits at index 4 of reference, reference
	 * gets index 4. If the service plays a different playlist, the method returns and changes
	 * nothing.
	 */
	static void syncPlaylist(Podcast4764 activity, Playlist reference) {
		if (activity.audioService != null && reference != null) {
    		Playlist pl = activity.audioService.getPlaylist();
			if (pl != null) {
				Playlist.validateState();
				if (!pl.equals(activity.playlist)) {
					if (pl.isSamePlaylist(reference)) {
						int index = pl.getCurrentIndex();
	    				if (index == -1 || !AudioItem.isSameItem(pl.getItem(index), activity.audioService.getCurrentItem())) {
	    					AudioItem item = activity.audioService.getCurrentItem();
	    					index = -1;
	    					if (item != null) {
	    						index = reference.indexOf(item);
	    						if (index == -1) {
	    							index = reference.indexOfUri(item.getUri());
	    						}
	    					}
	    				}
	    				if (reference.isValidIndex(index)) {
	    					reference.setCurrentIndex(index);
	    				}
					} else {
						return;
					}
				}
				// The player state is copied so onCreateContextMenu and saveListPosition, which
				// read playlist.getPlayerState(), match the service.
				reference.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service has no playlist yet, so a fresh service gets reference
			// directly.
			activity.audioService.setPlaylist(reference);
			activity.audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names. Any other value throws
	 * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
	 * TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
	
	/**
	 * Asks the playlist manager service to expand a default playlist from the track resource
	 * arrays and to save the result to the JSON file that onCreate loads. It then shows the
	 * refresh spinner. The new list comes back as PLAYLIST_EXPANDED or an ERROR broadcast, and
	 * PlaylistManagerReceiver hides the spinner for either. Called from the refresh menu item and
	 * after PLAYLIST_NOT_LOADED. If the builder returns null, the current list is rebound instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.EXPAND", null, this, Podcast4764_PlaylistManager.class);
    	Playlist defPlaylist = new PlaylistExpander(this)
		.setFolder("Podcast4764/podcast_playlist_192789_49095_4764")
		.setExpandMode(ExpandMode.MANUAL)
    	.setShuffleMode(getPlaybackOrder())
		.setRepeatMode(RepeatMode.OFF)
		.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4764_Episode")
		.build();
    	if (defPlaylist != null) {
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", defPlaylist);
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4764_track_files);
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4764_track_titles);
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4764_track_descriptions);
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4764_track_types);
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4764_playlist.json");
    		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showRefreshProgress();
    	} else {
    		Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
    		ListView lv = getListView();
    		loadListAdapter(lv);
    	}
	}
	
	/**
	 * The shuffle order that new and reloaded playlists are built with, and that the shuffle
	 * indicator starts from when there is no playlist; it yields ShuffleMode.SEQUENTIAL.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode order = ShuffleMode.SEQUENTIAL;
		if (order == null) {
			if (playlist != null) {
				order = playlist.getShuffleMode();
			} else if (audioService != null) {
				order = audioService.getShuffleMode();
			} else {
				order = ShuffleMode.SEQUENTIAL;
			}
		}
		return order;
	}
	
	/**
	 * Records the first visible row and its pixel offset for loadListAdapter, together with the
	 * playlist's player state name and current index, in the activity's private preferences. The
	 * offset is 0 when the list has no child views. The playlist must have a player state, because
	 * its name is stored. Runs in onPause and before a refresh, so an expanded list reopens at the
	 * same spot.
	 */
	private void saveListPosition() {
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		int top = 0;
		View firstItem = lv.getChildAt(0);
		if (firstItem != null) {
			top = firstItem.getTop();
		}
		SharedPreferences options = getPreferences(MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor options_editor = options.edit();
			if (options_editor != null) {
				options_editor.putInt("listIndex", index);
				options_editor.putInt("listTop", top);
				if (playlist != null) {
					options_editor.putString("playerState", playlist.getPlayerState().name());
					options_editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				options_editor.commit();
			}
		}
	}
	
	/**
	 * True when the service is bound and, by isSamePlaylist, its playlist is this activity's one.
	 * The service receiver and the prev and next buttons use it to decide whether commands go to
	 * the service or only move this list's cursor.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = (
				audioService != null && 
			    playlist != null && 
			    playlist.isSamePlaylist(audioService.getPlaylist()));
		return isPlayingPlaylist;
	}
	
	/**
	 * Builds plain-text share content, trying each source in turn. First, while the service is
	 * active, its now-playing text (skipping the no_track placeholder) plus the current item's
	 * uri. Next, describeItem of the playlist's current item. Last, listening_to followed by the
	 * activity title.
	 */
	private Intent buildShareIntent() {
		String details = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				String base = getString(R.string.listening_to);
				details = base + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (details.length() > 0) {
					details += " ";
				}
				details += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			details = describeItem(playlist.getCurrentItem());
		}
		
		if (details.length() == 0) {
			String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
			String base = getString(R.string.listening_to);
			details = base + " " + activityTitle;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, details);
   		
		return shareIntent;
	}
	
	/**
	 * Puts the indeterminate progress view on the refresh item. If the menu is not built yet, it
	 * sets progressPending so onCreateOptionsMenu does this later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears progressPending, so a spinner requested before the menu existed does not appear
	 * after the work has ended.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Asks the manager service to write the current playlist to the JSON file that onCreate's LOAD
	 * reads. Called after a load is applied, and from onStop when the manager is not already
	 * saving or expanding.
	 */
	final void savePlaylist() {
		Intent playlistService = new Intent("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.SAVE", null, this, Podcast4764_PlaylistManager.class);
    	playlistService.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4764_playlist.json");
		playlistService.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(playlistService);
	}
	
	/**
	 * Binds with a START intent that carries the same player type as the play requests. The two
	 * flags stop a second bind while one is pending or open; onStop unbinds and clears them.
	 */
	final void bindAudioService() {
    	if (!serviceBound && !bindPending) {
    		bindPending = true;
	    	Intent service = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
	    	service.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
    		bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
    	}
    }
	
	// Formats a position in milliseconds as m:ss for the current-time label.
	static String formatTime(int millis) {
		return FormatUtils.formatMillis(millis);
	}
	
	// Called by the audio connection and the progress refresher. The rows are redrawn by
	// refreshList and the receivers, so there is nothing to redraw without an instance.
	static void access$3000() {
	}
	
	// The cache setting the connections hand to the audio service: this list always caches.
	static boolean isServiceActive() {
		return true;
	}
	
	// The track info lookup is over (finished or cancelled): it is no longer running or pending.
	static void trackInfoTaskEnded(Podcast4764 podcast) {
		podcast.trackInfoTask = null;
		podcast.pendingTrackItem = null;
	}
	
	// Drops the previous track info dialog, so the next showDialog builds it afresh and
	// onPrepareDialog fills it from the track fields.
	static void dropTrackInfoDialog(Podcast4764 podcast) {
		podcast.removeDialog(2);
	}
	
	// New track info opens scrolled to the top.
	static void resetTrackInfoScroll(Podcast4764 podcast) {
		podcast.trackInfoScrollY = 0;
	}
	
	// Shows the text in the current-time label, found lazily like the track title.
	static void setCurrentTimeText(Podcast4764 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}
	
	// Redraws the rows once a service (re)connects, so they show its cache and playback state.
	static void refreshList(Podcast4764 podcast) {
		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	// Drops the unbound cache service, so nothing keeps reading from it.
	static void clearCacheService(Podcast4764 podcast) {
		podcast.audioCacheService = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		AudioService service;
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				service = audioService;
				if (service != null) {
					// The service is pointed at this list on every play, so the index sent refers
					// to this playlist; with no playlist, index 0 is sent.
					service.setPlaylist(playlist);
					service.refreshPlaylist();
					Intent intent = new Intent(service.getPlayAction());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
		    		startService(intent);
		    		Analytics.trackEvent("Podcast", "Play", "Podcast4764");
				}
			} else if (id == R.id.pause) {
				service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getPauseAction());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				service = audioService;
				if (service != null) {
					Intent intent = new Intent(service.getStopAction());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, the step goes through the service. Otherwise
				// only the list's own current index moves, and the rows are redrawn to show it.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL; only the
				// playlist's mode is set here.
				ShuffleMode order = (playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder();
				if (order == ShuffleMode.SEQUENTIAL) {
					order = ShuffleMode.SHUFFLE;
				} else {
					order = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(order);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves repeat OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast. Without a playlist it counts from OFF, so the first tap gives ONE_TRACK.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int index = item.getItemId();
		if (index == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			index += listOffset;
			switch (item.getGroupId()) {
		
			case 14: // stream
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast4764");
				handled = true;
				break;
				
			case 15: // play
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast4764");
				handled = true;
				break;
				
			case 16: // pause
				if (audioService != null && playlist != null) {
					boolean playingFromList = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only on the row that is the current track of the list the
					// service plays; the service is refreshed and marked active before the
					// command.
					if (playingFromList && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
				handled = true;
				break;
				
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean playingFromList = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playingFromList && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}
				handled = true;
				break;
				
			case 18: // rewind
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					boolean playingFromList = playlist.isSamePlaylist(audioService.getPlaylist());
					// On the playing track, rewind seeks the service to 0 and also sets the cache
					// service's stored position for the uri to 0, so a later playTrack starts from
					// the beginning. Any other row only has its stored position reset. Rows are
					// redrawn only if something was reset.
					if (playingFromList && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(index), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUriAt(index), 0);
						rewound = true;
					}
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
				
			case 19: // delete download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// With the cache service bound, the call is direct. Otherwise the DELETE
						// action is sent as a service start, so it works before the binding
						// connects. A DELETED broadcast for a uri in this list becomes a toast in
						// the cache receiver.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
				
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
		
			case 12: // download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Live streams and items that cannot be downloaded are skipped without a
					// message.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
		
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						// Same request as the intent branch below, which sets AUTOPLAY true; the
						// cache receiver starts playback for a flagged download once DOWNLOADED or
						// ALREADY_IN_CACHE arrives for a uri in this list.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast4764");
					}
				}
				handled = true;
				break;
		
			case 6: // show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// The lookup itself starts when dialog 3 is prepared, which reads
						// pendingTrackItem.
						pendingTrackItem = audioItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
		
			case 4: // share
				if (shareMenuEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String details = describeItem(audioItem);
							// An item with neither title nor uri yields empty text, so the
							// activity title is used instead, as in buildShareIntent.
							if (details.length() == 0) {
								String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
								String base = getString(R.string.listening_to);
								details = base + " " + activityTitle;
							}
		    				
		    				shareIntent = new Intent(Intent.ACTION_SEND);
		        			shareIntent.setType("text/plain");
		        			shareIntent.putExtra(Intent.EXTRA_TEXT, details);
						} else {
							shareIntent = null;
		    				Toast.makeText(Podcast4764.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						shareIntent = null;
	    				Toast.makeText(Podcast4764.this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
		
			case 3: // set as alarm
				// The three ringtone groups act only when their flag is set; setAsRingtone reports
				// storage, live-stream and missing-item problems itself.
				if (alarmMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
		
			case 2: // set as notification
				if (notificationMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
					
			case 1: // set as ringtone
				if (ringtoneMenuEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        boolean gettingTrackInfo = false;
        if (activityIndex == -1) {
        	activityIndex = ActivityUtils.getCurrentActivityIndex(this);
        }
    	ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActivityUtils.configureHomeButton(actionBar, false);
        	ActivityUtils.setupNavigationList(actionBar, activityIndex);
        }
    	ListView lv = getListView();
    	registerForContextMenu(lv);
    	View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB 0x7f333333 is dark grey at alpha 0x7f, about half opaque.
			frosting.setBackgroundColor(0x7f333333);
		}
    	if (savedInstanceState != null) {
    		// Reads the keys that onSaveInstanceState writes.
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
    		// A saved item means a lookup was running; that also sets the playlist age limit below
    		// to 0.
    		gettingTrackInfo = (pendingTrackItem != null);
    		trackTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackYear = savedInstanceState.getString("TrackInfoYear");
    		trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
    		
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	} else {
    		gettingTrackInfo = false;
    	}
    	// If the manager is already loading or expanding, its result broadcast will deliver the
    	// playlist, so no second request is sent.
    	boolean managerRunning = Podcast4764_PlaylistManager.isLoadingOrExpanding(this);
    	if (!managerRunning) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4764_track_types, R.array.Podcast4764_track_files);
			if (playlistExpandable) {
				refreshPending = true; // need to show refresh action progress
				// The age limit sent to the manager is one day, 1 × 24 × 60 × 60 × 1000 =
				// 86,400,000 ms. It is 0 while track info is shown or being fetched.
				long maxAge;
				if (showingTrackInfo || gettingTrackInfo) {
					maxAge = 0;
				} else {
					long days = 1;
					long hours = 24;
					long minutes = 60;
					long seconds = 60;
					long milliseconds = 1000;
					maxAge = (days * hours * minutes * seconds * milliseconds);
				}
				
				// The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, after which the receiver
				// calls expandPlaylist.
				Intent playlistService = new Intent("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.action.LOAD", null, this, Podcast4764_PlaylistManager.class);
		    	playlistService.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4764_playlist.json");
		    	playlistService.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(playlistService);
			} else {
		        // A list that cannot be expanded is built straight from the resource arrays and
		        // shown at once.
		        playlist = new PlaylistExpander(this)
		    		.setFolder("Podcast4764/podcast_playlist_192789_49095_4764")
		    		.setTracks(this, R.array.Podcast4764_track_files
		    				, R.array.Podcast4764_track_titles
		    				, R.array.Podcast4764_track_descriptions
		    				, R.array.Podcast4764_track_types
		    		).setExpandMode(ExpandMode.MANUAL)
		        	.setShuffleMode(getPlaybackOrder())
		    		.setRepeatMode(RepeatMode.OFF)
		    		.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4764_Episode")
		    		.build();
	        	
		        loadListAdapter(lv);
			}
    	} else {
    		// Only a fresh start recomputes the flags; after recreation they came from the saved
    		// state.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4764_track_types, R.array.Podcast4764_track_files);
    			refreshPending = playlistExpandable;
    		}
    		// The spinner is shown while expanding but not while loading, the same as
    		// expandPlaylist.
    		if (Podcast4764_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
    	}
    	
    	// This activity plays music, so configure it to use the music volume
		// instead of the phone call volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		findViewById(R.id.contentLayout);

		ActivityTracker.onCreate();
		StartupHelper.showAds(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		index += listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			boolean offerDownload = false;
        	if (audioCacheService != null) {
        		if (item != null) {
        			// The download branch covers items that can be downloaded, are not live and
        			// are not cached yet. Cached, live or non-downloadable items get the play
        			// branch instead.
        			if (item.isDownloadable() && !item.isLiveStream() && !audioCacheService.isCached(item.getUri())) {
        				offerDownload = true;
        			}
        		}
        		
        		if (offerDownload) {
	    			String uri = item.getUri();
	    			boolean offerDownloadNow = false;
	    			if (audioCacheService != null) {
	    				CacheState state = audioCacheService.getState(uri);
						// Download is offered unless the uri is queued, downloading, downloaded or
						// playing. Download and play is also hidden while the uri streams.
						offerDownloadNow = (
								(state != CacheState.QUEUED) &&
								(state != CacheState.DOWNLOADING) &&
								(state != CacheState.DOWNLOADED) &&
								(state != CacheState.PLAYING)
								);
	    			}
	    	    	if (offerDownloadNow) {
	    	    		String uri2 = item.getUri();
	    	    		boolean isStreaming = false;
	    	    		if (audioCacheService != null) {
	    	    			CacheState state = audioCacheService.getState(uri2);
	    	    			isStreaming = (state == CacheState.STREAMING);
	        			}
	        	    	if (!isStreaming) {
	        				menu.add(11, info.position, 0, R.string.podcast_context_menu_download_and_play);
	        	    	}
			    		menu.add(12, info.position, 0, R.string.podcast_context_menu_download);
	    	    	}
        		
					String downloadingUri = item.getUri();
	        		boolean isDownloading = false;
	        		if (audioCacheService != null) {
		    			CacheState state = audioCacheService.getState(downloadingUri);
		    			isDownloading = (state == CacheState.DOWNLOADING);
		        	}
		        	if (isDownloading) {
		        		menu.add(13, info.position, 0, R.string.podcast_context_menu_cancel_download);
		        	}
        		
					String streamUri = item.getUri();
	        		boolean offerStreamNow = false;
	        		if (audioCacheService != null) {
	        			CacheState state = audioCacheService.getState(streamUri);
	        			// Stream is offered except while the uri streams, downloads, is downloaded
	        			// or plays.
	        			offerStreamNow = (
	    						(state != CacheState.STREAMING) &&
	    						(state != CacheState.DOWNLOADING) &&
	    						(state != CacheState.DOWNLOADED) &&
	    						(state != CacheState.PLAYING)
	    						);
	                }
	    			if (offerStreamNow) {
	    				menu.add(14, info.position, 0, R.string.podcast_context_menu_stream);
	    			}

	    	    	// Pause, stop and a rewind of the service position apply only to the current
	    	    	// track of the list the service plays. Other rows offer rewind when their
	    	    	// stored position is above 0.
	    	    	boolean playingFromList = (
	    			    	audioService != null && 
	    				    playlist != null && 
	    					playlist.isSamePlaylist(audioService.getPlaylist())
	    				    && playlist.isCurrentIndex(index));
	    	    	if (playingFromList && audioService.isPlaying()) {
	    	    		menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
	    	    	}
	    	    	if (playingFromList && (audioService.isPlaying() || audioService.isPaused())) {
	    	    		menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
	    	    		if (audioService != null && audioService.getPosition() > 0) {
	    		    		menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
	    	    		}
	    	    	} else if (audioCacheService.getInt(item.getUri()) > 0) {
	    	    		menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
	    	    	}
        		} else {
		    		boolean playingFromList = (
				    		audioService != null && 
						    playlist != null && 
							playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(index));
		    		// Here the state comes from the playlist, which syncPlaylist copies from the
		    		// service. Play is hidden only for the current track while Playing. Pause
		    		// shows while Playing or Preparing, and stop shows in any state except
		    		// Stopped.
		    		PlayerState state = playlist.getPlayerState();
					if (!playingFromList || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.podcast_context_menu_play);
					}
					if (playingFromList) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.podcast_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
		    		    	menu.add(18, info.position, 0, R.string.podcast_context_menu_rewind);
					}
	    	    	if (item != null) { 
	    	    		String uri = item.getUri();
	    	    		boolean isCached = false;
	                	if (audioCacheService != null) {
	                		isCached = audioCacheService.isCached(uri);
	    	    		}
	                	// Delete is offered only when the cache service reports the file as
	                	// cached.
	                	if (isCached) {
		    	    		menu.add(19, info.position, 0, R.string.podcast_context_menu_delete);
	    	    		}
	    	    	}
        		}
			}
			
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case 2:
	    	LayoutInflater layoutInflater = LayoutInflater.from(this);
	    	trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	    		.setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(R.string.ok, new PodcastDismissClickListener(this))
	            .setOnCancelListener(new PodcastDismissCancelListener(this))
	            .create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelPodcastTrackInfoListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
    	if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		        shareProvider.setShareHistoryFileName("share_history.xml");
		        shareProvider.setShareIntent(buildShareIntent());               
			}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	ActivityUtils.inflateOptionsMenu(inflater, menu);
    	if (refreshPending) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
    			showRefreshProgress();
    		}
    	} else {
    		// Null here makes showRefreshProgress defer through progressPending instead of
    		// touching a removed item.
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A running track info lookup is cancelled and forgotten, so its callback finds no pending
		// item.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		
		audioService = null;
		if (artView != null) {
			// Both the image and the background are cleared so the view holds no drawables once
			// the activity is gone.
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			Intent intent2 = new Intent(this, Podcast4764_Episode.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("TRACK_INDEX", index);
			intent2.putExtra("PLAYLIST", playlist);
			startActivity(intent2);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop:
	    	AudioService service = audioService;
	    	if (service != null) {
	    		Intent intent = new Intent(service.getStopAction());
	    		startService(intent);
	    	}
			handled = true;
			break;
	    	
    	case R.id.preferences:
            {
            	Intent intent2 = new Intent(this, PodcastPreferences.class);
            	startActivity(intent2);
    			handled = true;
            }
            break;

    	case R.id.refresh:
    		// The position is saved first, so loadListAdapter can restore it once the expanded
    		// list arrives.
    		saveListPosition();    		
    		expandPlaylist();
    		Analytics.trackEvent("Podcast", "Refresh", "Podcast4764");
    		Analytics.trackEvent("Podcast", "Refresh", null);
    		handled = true;
            break;

    	case R.id.share:
        	{
        		Intent shareIntent = buildShareIntent();
        		startActivity(shareIntent);
    			handled = true;
        	}
            break;
    	
		case R.id.shuffle_mode_on:
			{
				ShuffleMode order = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					playlist.setShuffleMode(order);
					handled = true;
				}
			}
			break;
			
		case R.id.shuffle_mode_off:
			{
				ShuffleMode order = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(order);
					handled = true;
				}
			}
			break;
	    	
    	case R.id.repeat_mode_off:
    		if (playlist != null) {
        		setRepeatMode(RepeatMode.OFF, null);
    			handled = true;
    		}
    		break;
    		
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
    			handled = true;
    		}
    		break;
    		
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			handled = true;
    		}
    		break;
    		
		case R.id.goto_current_track:
			// Opens the episode screen for the current track only when the service plays this list
			// and that list has a current index; onPrepareOptionsMenu uses the same test to show
			// the item.
			if (playlist != null && audioService != null) {
				boolean playingFromList = (
		    			audioService != null && 
					    playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist())
					    );
				int index = playlist.getCurrentIndex();
				if (playingFromList && index != -1) {
					Intent intent2 = new Intent(this, Podcast4764_Episode.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("TRACK_INDEX", index);
					intent2.putExtra("PLAYLIST", playlist);
					startActivity(intent2);
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
			
		default:
			break;
		}
		
		if (!handled) {
			handled = ActivityUtils.handleOptionsItemSelected(this, item);
		}

		return (handled || super.onOptionsItemSelected(item));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		saveListPosition();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		configChanging = false;
        }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	
    	if (id == 2) {
    		if (showingTrackInfo) {
	    		if (trackInfoView !=  null) {
	    			
	    			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
	    			if (titleView != null) {
	    				if (trackTitle != null && trackTitle.length() > 0) {
	    					titleView.setText(trackTitle);
	    				} else {
	    					titleView.setText(getString(R.string.no_title));
	    				}
	    			}
	    			
	    			{
	    				// Each block shows or hides a heading, a divider and a text together, so
	    				// an empty field leaves no gap.
	    				View sectionHead = trackInfoView.findViewById(R.id.artist_heading);
						View line = trackInfoView.findViewById(R.id.artist_line);
		    			TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	    				if (trackArtist != null && trackArtist.length() > 0) {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (artistView != null) {
		    					artistView.setText(trackArtist);
								artistView.setVisibility(View.VISIBLE);
							}
		    			} else {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (artistView != null) {
								artistView.setVisibility(View.GONE);
							}
		    			}
				    }
	    			
	    			{
	    				View sectionHead = trackInfoView.findViewById(R.id.album_heading);
						View line = trackInfoView.findViewById(R.id.album_line);
		    			TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
	    				if (trackAlbum != null && trackAlbum.length() > 0) {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (albumView != null) {
		    					albumView.setText(trackAlbum);
								albumView.setVisibility(View.VISIBLE);
							}
		    			} else {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (albumView != null) {
								albumView.setVisibility(View.GONE);
							}
		    			}
				    }
	    			
	    			{
	    				View sectionHead = trackInfoView.findViewById(R.id.year_heading);
						View line = trackInfoView.findViewById(R.id.year_line);
		    			TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
	    				if (trackYear != null && trackYear.length() > 0) {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (yearView != null) {
		    					yearView.setText(trackYear);
								yearView.setVisibility(View.VISIBLE);
							}
		    			} else {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (yearView != null) {
								yearView.setVisibility(View.GONE);
							}
		    			}
				    }
	    			
	    			{
	    				View sectionHead = trackInfoView.findViewById(R.id.shoutcast_heading);
						View line = trackInfoView.findViewById(R.id.shoutcast_line);
		    			TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    				if (trackShoutcast != null && trackShoutcast.length() > 0) {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (shoutcastView != null) {
		    					shoutcastView.setText(trackShoutcast);
								shoutcastView.setVisibility(View.VISIBLE);
							}
		    			} else {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (shoutcastView != null) {
								shoutcastView.setVisibility(View.GONE);
							}
		    			}
				    }
	    			
	    			{
	    				View sectionHead = trackInfoView.findViewById(R.id.description_heading);
						View line = trackInfoView.findViewById(R.id.description_line);
		    			TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
	    				if (trackDescription != null && trackDescription.length() > 0) {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (descriptionView != null) {
		    					descriptionView.setText(trackDescription);
								descriptionView.setVisibility(View.VISIBLE);
								// Posted so the saved scroll position is applied after the text is
								// set, on a later pass of the main thread.
								ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									scrollView.post(new PodcastScrollToPositionTask(this, scrollView));
								}
							}
		    			} else {
							if (sectionHead != null) {
								sectionHead.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (descriptionView != null) {
								descriptionView.setVisibility(View.GONE);
							}
		    			}
				    }
	    			
	    		}
    		}
		} else if (id == 3) {
	    	AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams are queried remotely by uri, packaged assets are read through an
				// asset file descriptor, and other items are read by uri.
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackItem = item;
					TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, item);
					if (item.isAsset()) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							// Assets sit under the playlist folder: uri ep.mp3 with folder pod
							// opens pod/ep.mp3, and an empty folder leaves the uri unchanged.
							String folder = playlist.getFolder();
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask2(this, item));
							}
						}
					} else {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to look up, so an error toast is posted
				// and the event is logged.
				if (handler != null) {
					handler.post(new ToastErrorRunnable(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
    		DialogHelper.updateAnalyticsNotice(dialog);
    	}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean playingFromList = (
		    			audioService != null && 
					    playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist())
					    );
				int index = playlist.getCurrentIndex();
				if (playingFromList && index != -1) {
					item.setVisible(true);
				} else {
					item.setVisible(false);
				}
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it once to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ListView lv = getListView();
		if (lv != null && listState != null) {
			lv.onRestoreInstanceState(listState);
			// Cleared so later resumes keep the user's own scroll position.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					int scrollY = scrollView.getScrollY();
					trackInfoScrollY = scrollY;
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		ActionBar actionBar = getSupportActionBar();
    	ActivityUtils.selectNavigationItem(actionBar, activityIndex);
    	
   		playMode = PodcastPreferences.getPlayMode(this);
   		bindAudioService();
		
		if (!audioCacheBound) {
			if (!audioCacheBinding) {
	    		audioCacheBinding = true;
    			Intent cacheIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
				bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
				
		if (audioCacheReceiver == null) {
			// An action in a filter with no branch in the receiver, such as CANCELLED here, is
			// delivered and ignored.
			IntentFilter audioCacheServiceFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			audioCacheServiceFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			audioCacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4764$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, audioCacheServiceFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4764$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4764$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4764.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4764$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		
		Analytics.trackPageView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast4764_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound || bindPending) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		bindPending = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The adapter drops its cache service reference here, before that service is unbound
			// below.
			adapter.setCacheManager(null);
		}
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
		
		// Cached views are dropped so the next lookup finds them in the current layout.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}
	
	@Override
    protected void onUserLeaveHint() {
    }
	
}
