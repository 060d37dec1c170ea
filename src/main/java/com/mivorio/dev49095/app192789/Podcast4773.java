/*
 * Shows a podcast's episodes as a list and drives playback, downloads and track info through two
 * bound services: an audio player and an audio cache. onStart binds both services and registers
 * four broadcast receivers, which call back into this activity's package-visible fields and
 * methods; onStop saves the playlist, cancels the cache task, unbinds and unregisters. The
 * playlist either arrives from the PlaylistManager service by broadcast, when the track arrays are
 * expandable, or is built directly in onCreate. A list position plus listOffset gives the track
 * index used by clicks and context menus. The track info dialog is filled by background tasks, and
 * their state survives rotation through the saved instance state.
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

/**
 * It implements View.OnClickListener so that one onClick method can dispatch on the ids of the
 * transport and mode buttons.
 */
public class Podcast4773 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Context menu group id values
	 */
	private static final int CONTEXT_MENU_CATEGORY_RINGTONE = 1;
	/**
	 * Group ids tag each context menu entry with its action, and the item id carries the list
	 * position. onContextItemSelected switches on the group and adds listOffset to the item id.
	 */
	private static final int CONTEXT_MENU_CATEGORY_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_CATEGORY_ALARM = 3;
	private static final int CONTEXT_MENU_CATEGORY_SHARE = 4;
	private static final int CONTEXT_MENU_CATEGORY_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_CATEGORY_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_CATEGORY_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CATEGORY_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_CATEGORY_STREAM = 14;
	private static final int CONTEXT_MENU_CATEGORY_PLAY = 15;
	private static final int CONTEXT_MENU_CATEGORY_PAUSE = 16;
	private static final int CONTEXT_MENU_CATEGORY_STOP = 17;
	private static final int CONTEXT_MENU_CATEGORY_REWIND = 18;
	private static final int CONTEXT_MENU_CATEGORY_DELETE = 19;

	/**
	 * Used to detect an Activity restart via
	 * onRetainNonConfigurationInstance()
	 */
	private boolean resumedFlag;

	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * Package-visible so that the service receiver and setCurrentTimeText can fill it; it is
	 * looked up lazily and then cached.
	 */
	TextView timeView;
	private String statusText;

	/**
	 * Dialogs
	 */
	private static final int DIALOG_LOADER = 0;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Data we use
	 */
	Playlist playlist;
	/**
	 * List view state captured in onSaveInstanceState or read back in onRestoreInstanceState,
	 * applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Are we playing via cache
	 */
	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * State: Track info dialog
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The item whose info is being fetched. It is written to the saved state so that onCreate
	 * knows a fetch was under way.
	 */
	AudioItem pendingInfoItem;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved with the instance state while the dialog shows.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * State: Download cache
	 */
	CacheRefreshTask2 cacheTask;

	/**
	 * State: Refresh button
	 */
	private MenuItem refreshMenuItem;		// Widget for ICS action bar
	/**
	 * Whether the options menu keeps its refresh item. It is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when a spinner is requested before the menu exists; onCreateOptionsMenu starts the
	 * spinner once it finds the refresh item.
	 */
	private boolean progressWhenReady;
	private boolean playlistExpandable;

	/**
	 * Used to show status via a Toast
	 */
	private Toast statusToast = null;

	/**
	 * The seekBar is being dynamically updated, so we use a reference
	 */
	SeekBar seekBar;

	/**
	 * Index of this activity, used for its title and navigation
	 */
	int activityIndex = -1;
	
	/**
	 * Offset added to list positions to get the track index
	 */
	private int listOffset;

	/**
	 * Connection to the AudioCacheService service
	 */
	AudioCacheService audioCacheService;
	/**
	 * audioCacheBinding marks a bind call so that onStart does not bind twice. onStop unbinds if
	 * either flag is set and then clears both.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	/**
	 * Each connection object is created once per activity and reused for every bind and unbind,
	 * because unbindService must receive the same object that bindService got.
	 */
	private ServiceConnection audioCacheConnection = new StreamCacheConnection(this);

	/**
	 * Connection to the AudioService service
	 */
	AudioService audioService;
	/**
	 * bindRequested is set by whichever of bindAudioService or playTrack calls bindService first,
	 * so the other one skips its bind. onStop unbinds when either flag is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private ServiceConnection audioServiceConnection = new StreamServiceConnection(this);
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and onStop
	 * unregisters it and nulls the field, so a start and stop cycle never registers one twice.
	 */
	private Podcast4773$AudioServiceReceiver audioServiceReceiver;
	private Podcast4773$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4773$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast4773$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The Download cache for this podcast
	 */
	CacheManager cacheManager;

	/**
	 * Context Menu support
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Action Bar
	 */
	private boolean shareMenuVisible = false;
	
	/**
	 * Maximum age of the stored playlist when no track info is being shown
	 */
	private static final long UPDATED_MAX_AGE_MILLIS = DateUtils.DAY_IN_MILLIS;

	boolean blinkVisible = false;

	/**
	 * Used to post work to the UI thread
	 */
	private final Handler handler = new Handler();

	/**
	 * Holds the progress timer
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new StreamVisibilityToggler(this));

	/**
	 * Updates the display of the time thats been played.
	 */
	Runnable updateRunnable = new StreamProgressUpdater(this);

	/**
	 * Build the text used to share the given item
	 * 
	 * @param item
	 */
	private String describeItem(AudioItem item) {
		// The text is listening-to plus the title, then optional details in parentheses, then the
		// URI. For example, title "Ep 5", an artist, no album and a date give "<listening_to> Ep 5
		// (<artist>, <short date>) <uri>". With no title but a URI it is "<listening_to> <uri>". A
		// null item, or one with neither title nor URI, gives the empty string, and the share
		// callers replace that with the activity title.
		String description = "";
		if (item != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String text = listeningTo + " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// Details are joined with ", " in artist, album, date order and list only the
				// fields that are present. The date is parsed by DateParser and formatted as an
				// abbreviated date.
				if (hasArtist || hasAlbum || hasDate) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate) {
							details = details + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					text = details + ")";
				}
				// text always starts with the listening-to string, so it is never empty here and a
				// space always separates it from the URI.
				description = (text.length() > 0 ? text + " " : text) + item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = listeningTo + " " + item.getUri();
				}
			}
		}
		return description;
	}

	/**
	 * Set the track with the specified index as ringtone, notification or
	 * alarm sound
	 * 
	 * @param trackIndex
	 * @param ringtoneType
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// The checks run from the outermost: external storage mounted, a playlist attached, a
		// valid index, and a track that is not a live stream. Each failed check shows its own long
		// toast and starts nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused with a message that names the requested sound type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// The service copies the file and sets it
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item, the playlist's folder and the ringtone type go as extras;
						// SetRingtoneReceiver gets the result broadcasts.
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Get the display name of a ringtone type
	 * 
	 * @param ringtoneType
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		// Only the three RingtoneManager types that the context menu offers have names. Any other
		// value throws IllegalArgumentException, which would escape setAsRingtone's toasts.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Save the last position of the list, so we can restore it the next time
	 */
	private void saveListState() {
		// Allows scrolling list by index:top
		int index = getListView().getFirstVisiblePosition();
		// The index and pixel offset of the first visible row are saved so that
		// setSelectionFromTop can put the same row back at the same height. With no visible child
		// the offset is 0.
		View firstView = getListView().getChildAt(0);
		int position = (firstView == null) ? 0 : firstView.getTop();

		// Save the player state, so it has it when the Activity is resumed
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", position);
				// Player state is stored by enum name and the current index as it is; both are
				// skipped when there is no playlist.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				editor.commit();
			}
		}
	}

	/**
	 * Attempt to restore the list position, if we have the data
	 * 
	 * @param list
	 */
	void restoreListState(ListView list) {
		// This also binds the adapter. The first call creates a PlaylistAdapter over the playlist
		// and the cache service. Later calls swap in the current playlist, and the cache service
		// only when it is connected, so a null service never replaces one the adapter already has.
		if (list == null) {
			return;
		}
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					audioCacheService, R.layout.podcast_list_row_podcast4773));
		} else {
			// The cast relies on every adapter of this list being a PlaylistAdapter; in this class
			// setListAdapter is called only just above.
			PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
			if (listAdapter != null) {
				listAdapter.setPlaylist(playlist);
				if (audioCacheService != null) {
					listAdapter.setCacheManager(audioCacheService);
				}
			}
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults of 0 and 0 scroll to the top when nothing has been saved yet.
			int index = prefs.getInt("listIndex", 0);
			int position = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, position);
		}
	}

	/**
	 * Update the repeat mode
	 * 
	 * @param repeatMode
	 *            The new repeat mode
	 * @param message
	 *            An optional message to show (NULL or empty length to suppress)
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// The mode goes to the service, to the screen's playlist, and to the REPEAT_MODE key of
		// the preference file named after SoundBoardActivity.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Save the player state, so it has it when the Activity is resumed
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Warn the user
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// One Toast is reused, so a new message replaces the text of the previous one
				// instead of queuing another toast.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}

	void setStatusText(String statusText) {
		// Save our local copy, because we may recreate the view before
		// seeing another update, such as when closing the track info dialog
		this.statusText = statusText;

		// The view is cached after the first lookup. playTrack and onStop null the cache so that
		// the next call finds the current view.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView!= null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Whether a downloaded copy of the given uri exists in the cache
	 * 
	 * @param uri
	 */
	boolean isDownloaded(String uri) {
		// This is true only when the cache service is connected and a file exists at the path it
		// maps the URI to. Without the service the answer is false even if the file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Play the track with the specified index
	 * 
	 * @param trackIndex
	 */
	private void playTrack(int trackIndex) {
		// Set the current track, then see if we can generate an Intent to play
		// it
		if (playlist != null) {
			// The selection moves even when nothing gets played below, for example when the
			// service is not connected.
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read through the list adapter, so the adapter must be set and trackIndex
		// must also be a valid adapter position.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);

				// Start this track
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
						trackIndex);
				if (audioCacheService != null) {
					// If we have some of this item in cache, we can resume
					// from there
					int seekTo = audioCacheService.getInt(item.getUri());
					// Any stored value of 0 or more is sent as SEEK_TO, so a rewound track, stored
					// as 0, restarts from the beginning. A negative value sends no seek.
					if (seekTo >= 0) {
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO",
								seekTo);
					}
				}
				startService(intent);

				// Clear the name of the current track
				trackTitleView = null;

				// We can get messages from the service now
				if (!serviceBound) {
					// Binding with the play intent itself. bindRequested stops bindAudioService
					// from binding a second time.
					bindRequested = true;
					// Binding with the play intent itself means this bind and the started service
					// share one intent.
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the
	 * service's current track selected in it when possible
	 * 
	 * @param newPlaylist
	 */
	void switchServicePlaylist(Playlist newPlaylist) {
		// If the service already has a playlist that is not this screen's but is the same list as
		// newPlaylist, the service's track is selected in the new list. The old list's index is
		// reused when it still points at the service's current item; otherwise the item is looked
		// up by identity and then by URI. A resulting index outside the new list leaves its
		// current index alone. An unrelated service playlist makes the method return without
		// handing anything over.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.validateState();
				if (!currentPlaylist.equals(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Find the track that the service is on
					int selIndex = currentPlaylist.getCurrentIndex();
					if (selIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(selIndex),
							audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							selIndex = newPlaylist.indexOf(audioItem);
							if (selIndex == -1) {
								selIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							selIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(selIndex)) {
						newPlaylist.setCurrentIndex(selIndex);
					}
				}
				// The new list takes over the service's player state, so the row icons keep
				// showing playing or paused.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Whether the audio service is playing our playlist
	 */
	final boolean isPlayingPlaylist() {
		// isSamePlaylist is used rather than identity, so a reloaded copy of this podcast's list
		// still counts. The result is false whenever the service or the playlist is missing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Create an Intent that shares what is being listened to
	 */
	private Intent createShareIntent() {
		// The text prefers what the active service is playing: its now-playing text, unless that
		// is empty or the no-track string, followed by the current item's URI. Otherwise it
		// describes the screen's current item. When both give nothing it falls back to
		// listening-to plus the activity title, so the text is never empty.
		String messageText = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				messageText = getString(R.string.listening_to) + " " + nowPlaying;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (messageText.length() > 0) {
					messageText = messageText + " ";
				}
				messageText = messageText + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			messageText = describeItem(playlist.getCurrentItem());
		}
		if (messageText.length() == 0) {
			String activityTitle = ActivityUtils.getActivityTitle(this, activityIndex);
			messageText = getString(R.string.listening_to) + " " + activityTitle;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, messageText);
		return intent;
	}

	/**
	 * Start a refresh progress animation
	 */
	private void showRefreshProgress() {
		// Use the custom ActionView for the Refresh button in the action bar
		if (refreshMenuItem != null) {
			// Before the options menu exists there is no item to animate, so the request is kept
			// in progressWhenReady and replayed by onCreateOptionsMenu.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Stop the refresh animation, if one was in progress.
	 */
	final void hideRefreshProgress() {
		// Restore the normal icon
		if (refreshMenuItem != null) {
			// progressWhenReady is cleared too, so a spinner requested before the menu existed is
			// cancelled as well.
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Called by the connections and the progress runnable; this screen keeps no static state to
	 * update.
	 */
	static void access$3000() {
	}

	/**
	 * Downloaded files are played from the cache whenever the service holds this playlist.
	 */
	static boolean isServiceActive() {
		return true;
	}

	/**
	 * After a service connects, the rows are redrawn with its state.
	 */
	static void refreshList(Podcast4773 podcast) {
		// A package-visible static hook, so helpers that hold the activity can redraw every row; a
		// missing adapter is ignored.
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The cache service is gone: its reference is dropped.
	 */
	static void clearCacheService(Podcast4773 podcast) {
		// The adapter keeps whatever cache manager it was given, because restoreListState only
		// ever replaces it with a non-null service.
		podcast.audioCacheService = null;
	}

	static void setCurrentTimeText(Podcast4773 podcast, String time) {
		// This is the same lazy lookup of time_current that the service receiver uses; the text is
		// dropped when the layout has no such view.
		if (podcast.timeView == null) {
			podcast.timeView = (TextView) podcast.findViewById(R.id.time_current);
		}
		if (podcast.timeView != null) {
			podcast.timeView.setText(time);
		}
	}

	/**
	 * The track-info task has ended.
	 */
	void trackInfoTaskEnded() {
		trackInfoTask = null;
	}

	/**
	 * The status line shows the track now playing again once track info is done.
	 */
	void showNowPlaying() {
		// While the service is inactive, the status line keeps the text it already had.
		if (audioService != null && audioService.isActive()) {
			setStatusText(audioService.getNowPlayingText());
		}
	}

	/**
	 * New track info opens at its top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Compute the play order
	 */
	final ShuffleMode getPlayOrder() {
		// This seeds the shuffle mode of the playlists the screen builds in onCreate and
		// expandPlaylist and of those the playlist manager receiver takes in.
		ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playOrder = audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Schedule a download of the podcast feed
	 */
	final void expandPlaylist() {
		// Start a service that will fetch the playlist in the background
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.action.EXPAND", null,
				this, Podcast4773_PlaylistManager.class);
		// The builder sets the folder, manual expand mode, the play order, repeat off and the
		// episode activity; the track arrays go separately as resource ids. The PlaylistManager
		// gets the file name and SAVE_AFTER_EXPANDING, and Podcast4773$PlaylistManagerReceiver
		// handles the PLAYLIST_EXPANDED and ERROR results.
		Playlist loadPlaylist = new PlaylistExpander(this)
			.setFolder("Podcast4773/podcast_playlist_192789_49095_4773")
			.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4773_Episode").build();
		if (loadPlaylist != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST",
					loadPlaylist);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4773_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4773_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4773_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4773_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
					"Podcast4773_playlist.json");
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status, or until onStop calls hideRefreshProgress.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			// Without a template the current list is still rebound, so the list gets an adapter
			// even when nothing was loaded.
			restoreListState(getListView());
		}
	}

	/**
	 * Save the playlist
	 */
	final void savePlaylist() {
		// Start a service that will save the playlist in the background
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.action.SAVE", null,
				this, Podcast4773_PlaylistManager.class);
		// The file name matches the load request in onCreate and the expand request, so all three
		// use one stored playlist.
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
				"Podcast4773_playlist.json");
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}
	
	/**
	 * Bind to the AudioService background service, if not already bound or
	 * binding.
	 */
	final void bindAudioService() {
		// BIND_AUTO_CREATE creates the service if needed. playTrack binds with its own play intent
		// and also sets bindRequested, so only the first of the two binds.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Start play
				if (audioService != null) {
					// Play hands this playlist to the service and starts at its current index, or
					// at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// Need to create an Intent that will get parsed in our
					// Service
					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4773");
				}
			} else if (id == R.id.pause) {
				// Pause or resume audio play
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				// Stop audio play
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous track
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Next track
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle switches between SEQUENTIAL and SHUFFLE on the screen's playlist only;
				// the service and preferences are left as they are, and without a playlist the tap
				// has no effect.
				ShuffleMode shuffleMode = (playlist != null) ? playlist.getShuffleMode() : getPlayOrder();
				shuffleMode = (shuffleMode == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL);
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; setRepeatMode
				// saves and announces each step. Without a playlist the cycle starts from OFF, so
				// the first tap selects ONE_TRACK.
				switch (repeatMode) {
				case OFF:
					// Turn on
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;

				case ONE_TRACK:
					// Change to the next mode
					setRepeatMode(RepeatMode.ALL_TRACKS,
							"Repeating all songs.");
					break;

				case ALL_TRACKS:
					// Turn off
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
		// Want to know which track was long-clicked
		boolean handled = false;
		int listIndex = item.getItemId();
		if (listIndex != -1) {
			// Entries are added with the list position as their item id, so adding listOffset
			// gives the track index back. For example, an offset of 0 and the third row give track
			// 2.
			int trackIndex = listOffset + listIndex;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_CATEGORY_RINGTONE:
				if (ringtoneMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				// Disabled actions still count as handled, so the event is not passed to the
				// superclass.
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_NOTIFICATION:
				if (notificationMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_ALARM:
				if (alarmMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_SHARE:
				if (shareMenuEnabled) {
					Intent intent = null;

					// Get the track name, if we have it
					if (playlist != null) {
						// Share describes the chosen track with describeItem and falls back to the
						// activity title. The action-bar share instead prefers what the service is
						// playing.
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String messageText = describeItem(audioItem);
							if (messageText.length() == 0) {
								String activityTitle = ActivityUtils
										.getActivityTitle(this, activityIndex);
								messageText = getString(R.string.listening_to)
										+ " " + activityTitle;
							}

							// Create a send Intent so the user can pick which
							// app should share the text, then start the
							// activity
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, messageText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();

						// Queue up the display so we don't cancel it
						pendingInfoItem = audioItem;
						// Only the item is queued here; the fetch starts in onPrepareDialog when
						// the loading dialog is prepared.
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Streamed items can't be downloaded
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// Downloads are offered only for downloadable items that are not live
						// streams. The intent route carries AUTOPLAY true, which the cache
						// receiver reads to start playback when DOWNLOADED or ALREADY_IN_CACHE
						// arrives.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, true);
						} else {
							Intent i = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI",
									audioItem.getUri());
							i.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY",
									true);
							startService(i);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast4773");
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					// Streamed items can't be downloaded
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, false);
						} else {
							Intent i = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							i.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI",
									audioItem.getUri());
							i.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY",
									false);
							startService(i);
						}
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_CANCEL_DOWNLOAD:
				if (playlist != null) {
					// Cancel needs the connected cache service and does nothing without it; the
					// menu offers it only when the service is connected.
					if (audioCacheService != null) {
						// Remove any queued items
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_STREAM:
				// Stream and Play both go through playTrack; they differ only in which menu branch
				// offered them.
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4773");
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_PLAY:
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4773");
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_PAUSE:
				// Pause or start again
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					// Pause and Stop act only when the row is the current track of this playlist
					// in the service. The service is refreshed and reactivated before the intent
					// is sent.
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_STOP:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_REWIND:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					boolean handledRewind = false;
					if (isCurrentTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						// Rewinding the playing track seeks to 0 and also stores 0 as the resume
						// position, so a later playTrack sends SEEK_TO 0. For other tracks only
						// the stored position is reset, which needs the cache service.
						audioService.seekTo(0);

						// Set position so we restart at the beginning
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
						}
						handledRewind = true;
					} else {
						if (audioCacheService != null) {
							// If not the current track, then update
							// resume pos so we start playing from the
							// beginning next time
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
							handledRewind = true;
						}
					}

					// If we rewound something, update the list
					if (handledRewind) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_CATEGORY_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Delete goes straight to the connected cache service, or otherwise
							// through a DELETE intent. A DELETED broadcast for a URI in this
							// playlist shows a toast through the cache receiver.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							// Not connected, so let the service do it
							Intent intent = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Track session
		Analytics.init(this);

		// Get the index of the activity so we can look up the title
		if (activityIndex == -1) {
			// activityIndex is still -1 on first creation; it selects the title and the navigation
			// entry.
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}

		// Configure the ActionBar: title and dropdown list of activities
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}

		ListView list = getListView();
		
		// Add handlers to support context menu
		registerForContextMenu(list);

		// Set the background frosting color
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}

		// Restore our state, if we can, to handle rotating the device
		boolean trackInfoRequested;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was under way counts as a track info request, just like a dialog that
			// was showing.
			trackInfoRequested = pendingInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoRequested = false;
		}

		// Restore the playlist
		if (!Podcast4773_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast4773_track_types, R.array.Podcast4773_track_files);
			// Expandable lists are loaded from Podcast4773_playlist.json by the manager service.
			// Otherwise the playlist is built right away from the track resource arrays and bound
			// to the list.
			if (playlistExpandable) {
				// Load the stored playlist so we can present the user with
				// a list of choices faster
				needRefreshAction = true;
				// 0 is passed instead while track info is involved.
				long maxAge = !showingTrackInfo && !trackInfoRequested ? UPDATED_MAX_AGE_MILLIS : 0L;
				Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.action.LOAD",
						null, this, Podcast4773_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
						"Podcast4773_playlist.json");
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				playlist = new PlaylistExpander(this)
						.setFolder("Podcast4773/podcast_playlist_192789_49095_4773")
						.setTracks(this, R.array.Podcast4773_track_files, R.array.Podcast4773_track_titles,
								R.array.Podcast4773_track_descriptions, R.array.Podcast4773_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
						.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4773_Episode").build();
				restoreListState(list);
			}
		} else {
			// After a rotation these flags come from the saved state, so they are recomputed only
			// on a fresh start; the spinner is resumed while an expansion runs.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast4773_track_types, R.array.Podcast4773_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast4773_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Use a hardware volume key to adjust our media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentLayout);

		// Notify our tracker
		ActivityTracker.onCreate();

		StartupHelper.showAds(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Because registerForContextMenu was called on the ListView, Android passes an
		// AdapterContextMenuInfo here. Each entry uses info.position as its item id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int listIndex = info.position;
		int trackIndex = listOffset + listIndex;
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				// Set the menu title to the label
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// Only give the download options if we have the cache service
				if (audioCacheService != null) {
					// This branch covers remote downloadable items that are not cached yet. Local,
					// cached, non-downloadable or null items take the else branch with Play and
					// Delete.
					if (item != null && item.isDownloadable()
							&& !item.isLocalFile()
							&& !audioCacheService.isCached(item.getUri())) {
						// Only allow downloads for remote files.
						String uri = item.getUri();
						CacheState cacheState = null;
						boolean valid = audioCacheService != null;
						if (valid) {
							cacheState = audioCacheService.getState(uri);
							// Download entries are hidden while the URI is queued, downloading,
							// downloaded or playing. Download and Play is also hidden while it
							// streams.
							valid = cacheState != CacheState.QUEUED
									&& cacheState != CacheState.DOWNLOADING
									&& cacheState != CacheState.DOWNLOADED
									&& cacheState != CacheState.PLAYING;
						}
						if (valid) {
							if (audioCacheService.getState(item.getUri()) != CacheState.STREAMING) {
								menu.add(CONTEXT_MENU_CATEGORY_DOWNLOAD_AND_PLAY, info.position, 0,
										R.string.podcast_context_menu_download_and_play);
							}
							menu.add(CONTEXT_MENU_CATEGORY_DOWNLOAD, info.position, 0,
									R.string.podcast_context_menu_download);
						}
						uri = item.getUri();
						boolean enabled = audioCacheService != null
								&& audioCacheService.getState(uri) == CacheState.DOWNLOADING;
						if (enabled) {
							menu.add(CONTEXT_MENU_CATEGORY_CANCEL_DOWNLOAD, info.position, 0,
									R.string.podcast_context_menu_cancel_download);
						}

						uri = item.getUri();
						valid = audioCacheService != null;
						if (valid) {
							cacheState = audioCacheService.getState(uri);
							// Stream is offered unless the URI is already streaming, downloading,
							// downloaded or playing, so a QUEUED item can still be streamed.
							valid = cacheState != CacheState.STREAMING
									&& cacheState != CacheState.DOWNLOADING
									&& cacheState != CacheState.DOWNLOADED
									&& cacheState != CacheState.PLAYING;
						}
						if (valid) {
							menu.add(CONTEXT_MENU_CATEGORY_STREAM, info.position, 0,
									R.string.podcast_context_menu_stream);
						}

						boolean isCurrentTrack = audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex);
						// Pause needs the service playing, while Stop also appears when it is
						// paused, and Rewind only past position 0. Away from the current track,
						// Rewind appears when a positive resume position is stored.
						if (isCurrentTrack && audioService.isPlaying()) {
							menu.add(CONTEXT_MENU_CATEGORY_PAUSE, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrack
								&& (audioService.isPlaying() || audioService.isPaused())) {
							menu.add(CONTEXT_MENU_CATEGORY_STOP, info.position, 0,
									R.string.podcast_context_menu_stop);
							if (audioService != null && audioService.getPosition() > 0) {
								menu.add(CONTEXT_MENU_CATEGORY_REWIND, info.position, 0,
										R.string.podcast_context_menu_rewind);
							}
						} else {
							if (audioCacheService.getInt(item.getUri()) > 0) {
								menu.add(CONTEXT_MENU_CATEGORY_REWIND, info.position, 0,
										R.string.podcast_context_menu_rewind);
							}
						}
					} else {
						// Local or already cached file
						boolean isCurrentTrack = audioService != null
								&& playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex);
						// Here the playlist's recorded player state decides the entries, instead
						// of the service's isPlaying and isPaused.
						PlayerState playerState = playlist.getPlayerState();
						if (!isCurrentTrack || playerState != PlayerState.Playing) {
							menu.add(CONTEXT_MENU_CATEGORY_PLAY, info.position, 0,
									R.string.podcast_context_menu_play);
						}
						if (isCurrentTrack) {
							if (playerState == PlayerState.Playing
									|| playerState == PlayerState.Preparing) {
								menu.add(CONTEXT_MENU_CATEGORY_PAUSE, info.position, 0,
										R.string.podcast_context_menu_pause);
							}
							if (playerState != PlayerState.Stopped) {
								menu.add(CONTEXT_MENU_CATEGORY_STOP, info.position, 0,
										R.string.podcast_context_menu_stop);
							}
							if (audioService != null && audioService.getPosition() > 0) {
								menu.add(CONTEXT_MENU_CATEGORY_REWIND, info.position, 0,
										R.string.podcast_context_menu_rewind);
							}
						} else {
							if (audioCacheService.getInt(item.getUri()) > 0) {
								menu.add(CONTEXT_MENU_CATEGORY_REWIND, info.position, 0,
										R.string.podcast_context_menu_rewind);
							}
						}
						if (item != null && (audioCacheService.isCached(item.getUri()))) {
							menu.add(CONTEXT_MENU_CATEGORY_DELETE, info.position, 0,
									R.string.podcast_context_menu_delete);
						}
					}
				}
				if (shareMenuEnabled) {
					menu.add(CONTEXT_MENU_CATEGORY_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
				// Track Info is always offered for a valid index; an invalid index leaves the menu
				// empty.
				menu.add(CONTEXT_MENU_CATEGORY_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADER:
			dialog = DialogHelper.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DialogOkListener3(this))
					.setOnCancelListener(new DialogCancelListener5(this))
					.create();
			break;

		case DIALOG_LOADING_TRACK_INFO:
			ProgressDialog loadDlg = new ProgressDialog(this);
			dialog = loadDlg;
			loadDlg.setMessage(getString(R.string.getting_track_info));
			loadDlg.setIndeterminate(true);
			loadDlg.setOnCancelListener(new LoadCancelListener2(this));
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

		// Add a share text menu item if we should offer sharing
		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = createShareIntent();
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Add top-level items
		ActivityUtils.inflateOptionsMenu(inflater, menu);

		// Keep the refresh item only when the playlist can be refreshed
		if (needRefreshAction) {
			// The kept reference lets showRefreshProgress and hideRefreshProgress swap its action
			// view later, and a pending spinner request is replayed now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			// Nulling the reference when the item is removed stops the spinner methods from
			// touching a stale item.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Get rid of the task
		if (trackInfoTask != null) {
			// cancel(true) may interrupt the task while it runs.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;

		// Break links to global variables
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Show the selected episode
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast4773_Episode.class);
			// The episode screen receives the index and the whole playlist as extras. CLEAR_TOP
			// clears any activities above an existing episode screen in the task instead of
			// stacking another one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l,v,position,id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		case R.id.refresh:
			// Event tracked in Analytics
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4773");
			Analytics.trackEvent("Podcast", "Refresh", null);
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			// The shuffle menu choices change only the screen's playlist. Without one they return
			// unhandled, so the event falls through to ActivityUtils and then to the superclass.
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			} else {
				handled = false;
			}
			break;

		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				// Repeat menu choices pass a null message, so setRepeatMode saves the mode without
				// showing a toast.
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null &&
					audioService != null) {
				// The episode screen opens only when the service holds this playlist and it has a
				// current index. Every other case shows the no-track toast, which matches the
				// visibility rule in onPrepareOptionsMenu.
				boolean isCurrentTrack = playlist.isSamePlaylist(
						audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (isCurrentTrack && index != -1) {
					Intent intent = new Intent(this, Podcast4773_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this,
							R.string.no_current_track_available,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.no_current_track_available,
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			handled = false;
			break;
		}
		// Items not handled here are offered to ActivityUtils for the shared top-level entries,
		// then to the superclass.
		return handled || ActivityUtils.handleOptionsItemSelected(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The list position and player state are written on every pause, so they are in the
		// preferences when restoreListState next reads them.
		saveListState();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		resumedFlag = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// View is set in onCreateDialog()
			if (showingTrackInfo && trackInfoView != null) {
				// Set title text
				TextView titleView = (TextView)trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.no_title));
					}
				}

				// Add artist
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Add album
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText
						.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading
						.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				// Add year
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				// Add shoutcast
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading
						.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText
						.setText(trackInfoShoutcast);
						shoutcastText
						.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				// Add description
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading
						.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText
						.setText(trackInfoDescription);
						descriptionText
						.setVisibility(View.VISIBLE);

						// Scroll the view to the saved position
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting runs the scroll after the current layout pass, when the
							// description text has a height to scroll through.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			// The loader is chosen each time the loading dialog is prepared. Live streams use
			// RemoteTrackInfoTask on the URI, assets use MetadataExtractTask on an opened file
			// descriptor, and other files use MetadataTask on the URI. The running task is kept in
			// trackInfoTask so that onDestroy can cancel it.
			AudioItem item = pendingInfoItem;
			if (item != null) {
				// See if it's local or remote
				if (item.getTrackType().isLiveStream()) {
					// Stream
					pendingInfoItem = item;
					RemoteTrackInfoTask newTask = new RemoteTrackInfoTask(
							new StreamInfoCallback2(this, item));
					trackInfoTask = newTask;
					newTask.execute(item.getUri());
				} else {
					// We're getting info for a local file
					pendingInfoItem = item;
					TrackInfoLoadListener callback = new TrackInfoLoadListener(
							this, item);
					boolean isAsset = item.isAsset();
					if (isAsset) {
						MetadataExtractTask newTask = new MetadataExtractTask(
								callback);
						trackInfoTask = newTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Asset paths are relative to the playlist folder. For example,
								// the folder "Podcast4773/podcast_playlist_192789_49095_4773" and
								// the URI "ep1.mp3" open
								// "Podcast4773/podcast_playlist_192789_49095_4773/ep1.mp3". A null
								// or empty folder leaves the URI as it is.
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor assetDesc = getAssets().openFd(uri);
							newTask.execute(assetDesc);
						} catch (IOException ex) {
							ex.printStackTrace();
							// When the asset cannot be opened the task never runs, so its state is
							// cleared and the error runnable is posted rather than called inline.
							trackInfoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable6(this, item));
							}
						}
					} else {
						MetadataTask newTask = new MetadataTask(callback);
						trackInfoTask = newTask;
						newTask.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// No item was queued, so a failure toast is posted and the event is logged.
					handler.post(new TrackInfoFailureToast(this));
				}

				Analytics.trackEvent("Podcast", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == DIALOG_LOADER) {
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the state of the menu
		MenuItem gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoTrackMenuItem != null) {
			// Hide if there's no current track
			if (playlist != null &&
					audioService != null) {
				// The item is visible only when the service holds this playlist and the playlist
				// has a current index, the same test that the goto handler applies.
				boolean isCurrentTrack = playlist.isSamePlaylist(
						audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				gotoTrackMenuItem.setVisible(isCurrentTrack && index != -1);
			} else {
				gotoTrackMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only stored here; onResume applies it once and clears it, so later resumes
		// do not jump back.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Restore the listView state
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		resumedFlag = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list state, in case the orientation changes
		listState = getListView().onSaveInstanceState();
		// listState is saved and also kept in the field, so if the activity resumes without being
		// recreated, onResume reapplies the same state.
		outState.putParcelable("listState", listState);

		// Stash the track info state
		if (pendingInfoItem != null) {
			// pendingInfoItem is written only when set; onCreate reads a missing key as null.
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the dialog only while it shows. Otherwise
		// TrackInfoScrollY is not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart();

		// Set the current activity, so the ActionBar has the right values
		ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);

		// Read the preferred play mode
		playMode = PodcastPreferences.getPlayMode(this);

		// Bind to the audio service
		bindAudioService();

		// Start receiving messages from the cache service
		if (!audioCacheBound && !audioCacheBinding) {
			// The cache service is bound through its START action. audioCacheBinding blocks a
			// second bind until onStop clears it.
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"),
					audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Create a receiver to track when downloads complete
		if (audioCacheReceiver == null) {
			// Receivers live from start to stop, so broadcasts sent while the screen is stopped
			// are missed. Each filter lists exactly the actions its receiver compares against,
			// plus the default category.
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4773$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Create a receiver to track the audio service state
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4773$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4773$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4773.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4773$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Track start
		Analytics.trackPageView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist if we can
		if (playlistExpandable) {
			// Expandable playlists are saved on every stop, except while the manager is already
			// saving or expanding.
			if (!Podcast4773_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// Stop the cache task
		if (cacheTask != null) {
			// cancel(true) may interrupt the task; a LOADED broadcast after the next start creates
			// a new one.
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Stop listening for requests
		if (serviceBound || bindRequested) {
			// Unbinding when only bindRequested is set also covers a bind that has not connected
			// yet. Both flags are cleared so that the next onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Stop listening when the cache loads
		PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		if (listAdapter != null) {
			// The adapter drops its cache manager before the cache service is unbound.
			listAdapter.setCacheManager(null);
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

		// Paranoid cleanup in here
		trackTitleView = null;
		seekBar = null;
		// This also clears a spinner request still pending from before the menu existed.
		hideRefreshProgress();

		ActivityTracker.onStop();

		// End our session
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
