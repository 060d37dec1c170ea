/*
 * Shows one podcast's episodes as a list and lets the user play, stream, download, share and
 * inspect them. The playlist is either built from resource arrays in onCreate or loaded and
 * expanded by the Podcast4792_PlaylistManager service, whose result comes back as a broadcast that
 * replaces the shared playlist field. In onStart the activity binds to the audio service and the
 * audio cache service and registers four broadcast receivers; onStop unbinds both services,
 * unregisters every receiver and asks the manager to save the playlist. The long-press menu offers
 * actions that depend on the cache state of the pressed track and on whether the audio service is
 * playing this playlist. The track info dialog runs a background metadata task whose callbacks
 * fill the trackInfo fields that onPrepareDialog displays.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * The activity is also the click listener for the transport controls: onClick tells views apart
 * only by their ids (play, pause, stop, prev, next and the shuffle and repeat boxes), so any other
 * view passed to it is ignored.
 */
public class Podcast4792 extends SherlockListActivity implements
		View.OnClickListener {

	// Context menu group numbers
	private static final int GROUP_SET_RINGTONE = 1;
	/**
	 * Each group id names one context-menu action. onCreateContextMenu uses the list position as
	 * the item id, so onContextItemSelected can tell actions apart only by these group values, and
	 * they must stay distinct.
	 */
	private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int GROUP_SET_ALARM_SOUND = 3;
	private static final int GROUP_SHARE_TRACK = 4;
	private static final int GROUP_SHOW_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_STREAM = 14;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REWIND = 18;
	private static final int GROUP_DELETE_LOCAL_FILE = 19;

	// Dialog ids
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog runs
	 * every time it is shown. DIALOG_PROGRESS actually builds DialogHelper's about dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Audio Service intent action used to bind the service
	private static final String AUDIO_SERVICE_INTENT_ACTION = "com.mivorio.dev49095.app192789.audio.action.START";

	/**
	 * Set true in onRetainNonConfigurationInstance and set false again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView scroll state read in onRestoreInstanceState and applied once in onResume. It is
	 * then cleared, so later resumes do not jump back to it.
	 */
	private Parcelable listState;

	// Playlist-related data
	Playlist playlist;
	/**
	 * The same name goes with the load, expand and save requests, so all three refer to one stored
	 * playlist file.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast4792_playlist.json";
	/**
	 * AudioCacheServiceReceiver starts a cache update task only when a LOADED broadcast names
	 * exactly this file.
	 */
	private static final String CACHE_FILENAME = "Podcast4792_cache.dat";
	/**
	 * Used as the playlist folder for PlaylistExpander. The folder read back from the playlist
	 * prefixes asset names in onPrepareDialog and is sent to SetRingtoneService.
	 */
	private static final String PLAYLIST_PREFS_FILENAME = "Podcast4792/podcast_playlist_192789_49095_4792";

	/**
	 * -1 means not yet known. onCreate fills it from ActivityUtils, and it selects the navigation
	 * item and gives the fallback title for shared text.
	 */
	int activityIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * Created once by setRepeatMode and reused, so quick repeated taps replace the shown text
	 * instead of stacking several toasts.
	 */
	private Toast toast = null;

	// Offset added to list positions to get track indexes
	private int listOffset;

	// Service instances and connections
	AudioService audioService;
	/**
	 * Bound handles to the two services. Either can be null before the connection completes or
	 * after onStop, so every use checks for null first.
	 */
	AudioCacheService audioCacheService;

	/**
	 * bindRequested records that bindService has been called but no connection may exist yet,
	 * which keeps onStart and playTrack from binding twice. onStop unbinds when either flag is set
	 * and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Same pairing as serviceBound and bindRequested, but for the audio cache service, which
	 * onStart binds with the AudioCache START action.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBindRequested;

	// Broadcast receivers
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop. Each is therefore registered at most once per start, and
	 * no broadcast reaches the activity while it is stopped.
	 */
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioServiceReceiver audioReceiver;

	// Ring tones, notifications, etc.
	private boolean ringtoneEnabled = false;
	/**
	 * onContextItemSelected acts on the ringtone, notification and alarm groups only when the
	 * matching flag is true. onCreateContextMenu never adds items for these groups.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * Gates both the Share context item and the share action in onContextItemSelected.
	 */
	private boolean shareEnabled = true;

	// Playlist file status flags
	private boolean playlistExpandable;

	/**
	 * When false, onCreateOptionsMenu removes the share action item instead of wiring a
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = false;

	// ActionBar views and pending task flags
	private MenuItem refreshMenuItem;
	/**
	 * The refresh menu item exists only after onCreateOptionsMenu has run. progressPending
	 * remembers a spinner request made before that, and refreshPending decides whether the refresh
	 * item is kept at all. Both survive recreation through the saved instance state.
	 */
	private boolean progressPending;
	private boolean refreshPending;

	// Cache manager refresh task
	PlaylistCacheUpdateTask cacheLoadTask;

	CacheManager cacheManager;
	boolean blinkVisible = false;

	/**
	 * Scroll offset of the track info text. It is saved across recreation, applied by
	 * ScrollToPositionRunnable22 and reset to 0 by resetTrackInfoScroll.
	 */
	int scrollPosition;

	/**
	 * The item whose info is being fetched. It must be set before
	 * showDialog(DIALOG_GETTING_TRACK_INFO), because onPrepareDialog reads it to start the task.
	 * It is also saved in the instance state.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;

	/**
	 * Metadata shown by onPrepareDialog. A null or empty value hides the matching heading, divider
	 * and text instead of showing a blank row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * While true, onPrepareDialog fills the info dialog and onSaveInstanceState records the scroll
	 * offset of its text.
	 */
	boolean showingTrackInfo;

	/**
	 * Moved by POSITION_CHANGED broadcasts and nulled in onStop. While it is null, position
	 * updates are dropped, including the time text.
	 */
	SeekBar progressBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private String statusText;

	private ImageView artworkView;
	private View trackInfoView;

	/**
	 * Error runnables are posted here, so they run after onPrepareDialog has returned rather than
	 * inside it.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * The connections and runnables all receive this activity and work on its package-visible
	 * fields, such as audioService, serviceBound and progressBar.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection6(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(
			this);
	private ProgressTimer timeBlinker = new ProgressTimer(
			new BlinkVisibilityRunnable2(this));
	Runnable updateRunnable = new ProgressUpdateRunnable22(this);

	/**
	 * Construct a string describing the indicated audio item.
	 */
	private String describeNowPlaying(AudioItem item) {
		// Builds "<listening_to> title (artist, album, date) uri". A part is left out when it is
		// null or empty, and the parentheses appear only if at least one part is present. Example:
		// title "Ep1", album "Show", no artist and no date give "<listening_to> Ep1 (Show) <uri>".
		// A null item gives "".
		String nowPlaying = "";

		if (item != null) {
			String listenText = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String details = listenText + " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String date = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;

				// The three branches add the separating comma only between parts that exist, so
				// the text never starts with ", " or ends with one.
				if (hasArtist || hasAlbum || hasDate) {
					details += " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasDate) {
							// The date text is parsed by DateParser and reformatted as an
							// abbreviated, date-only string in the device locale.
							details += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(date).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						details += album;
						if (hasDate) {
							details += ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(date).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						details += DateUtils
								.formatDateTime(
										this,
										DateParser.parse(date).getTime(),
										DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
					}
					details += ")";
				}
				if (details.length() > 0) {
					details += " ";
				}
				// The URI is always appended after the details, so shared text carries a link even
				// when the metadata is rich.
				details += item.getUri();
				nowPlaying = details;
			} else {
				// Without a title, the text is just the listen prefix and the URI. When the URI is
				// also empty, the result stays "", and callers such as the share action fall back
				// to the activity title.
				String filenameOrUri = item.getUri();
				if (filenameOrUri != null && filenameOrUri.length() > 0) {
					nowPlaying = listenText + " " + item.getUri();
				}
			}
		}
		return nowPlaying;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set as a ringtone the track at the indicated index in the currently
	 * attached playlist.
	 * 
	 * @param trackIndex
	 * @param ringtoneType
	 *            RingtoneManager.TYPE_RINGTONE,
	 *            RingtoneManager.TYPE_NOTIFICATION, or
	 *            RingtoneManager.TYPE_ALARM.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// Make sure we can write to external storage
		String state = Environment.getExternalStorageState();
		// The ringtone copy needs mounted external storage. Otherwise only a toast naming the
		// ringtone type is shown, and no service is started.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			String message = getString(R.string.unable_to_set_no_external_storage,
					ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		else {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast rather than an exception.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					// Live streams have no file to copy, so they are refused with a toast.
					if (item.getTrackType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								ringtoneTypeName(ringtoneType));
						Toast toast = Toast.makeText(this, message,
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						// SetRingtoneService gets the item, the playlist folder and the type. Its
						// result arrives as a RINGTONE_SET or ERROR broadcast, which
						// SetRingtoneReceiver hears.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						R.string.error_no_attached_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	private void restoreListState(ListView listView) {
		if (listView != null) {
			// The first call creates the PlaylistAdapter. Later calls swap the new playlist into
			// the existing adapter, so the list keeps its adapter across playlist reloads. The
			// cache manager is handed over only once the cache service is bound.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast4792));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCacheManager(audioCacheService);
					}
				}
			}

			// Reads the position saved by saveListState. With nothing saved, index 0 and offset 0
			// put the first row at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Set the repeat mode for the audio service and the playlist and store it
	 * in the preferences.
	 * 
	 * @param mode
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// The mode goes to the service and to the playlist separately, because the service may be
		// holding a different playlist object than the activity does.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Stored as the enum's name under REPEAT_MODE, using commit, so it is written before the
		// call returns.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev49095.app192789.SoundBoardActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				// A null or empty msg, as from the options menu, shows no toast.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(msg);
					toast.show();
				}
			}
		}
	}

	/**
	 * Update the "track title" bar.
	 * 
	 * @param title
	 *            may be a file name or a URL.
	 */
	private void setTrackTitle(String title) {
		// statusText keeps the text so onSaveInstanceState can restore it. The view is looked up
		// lazily, because onStop and playTrack null the cached reference.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Whether the indicated track has a downloaded file in the audio cache.
	 */
	boolean isFileCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the file at the
		// cache service's path for that URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Play the indicated track in the currently attached playlist.
	 * 
	 * @param trackIndex
	 */
	private void playTrack(int trackIndex) {
		// The current index is set before the service gets the playlist, so the service sees the
		// chosen track as current.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// Fetches the item from the list adapter at trackIndex; the intent sends the same index as
		// TRACK_INDEX.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);

			Intent playIntent = new Intent(audioService.getPlayAction());
			playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);

			// A stored resume position of 0 or more becomes SEEK_TO. A negative value means there
			// is none, and playback starts from the beginning.
			if (audioCacheService != null) {
				int seek = audioCacheService.getInt(item.getUri());
				if (seek >= 0) {
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seek);
				}
			}
			startService(playIntent);

			// Cleared so setTrackTitle looks the view up again.
			trackTitleView = null;

			// The same play intent is used for binding, so the activity gets a handle to the
			// service that was just started. bindRequested stops a second bind before the
			// connection completes.
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hand the newly loaded playlist to the audio service, keeping the
	 * service's current track selected if it is still in the playlist.
	 */
	private void activatePlaylist(Playlist newPlaylist) {
		// With no old playlist in the service, the new one is handed over directly. When the
		// service holds a playlist that isSamePlaylist says differs from the new one, the method
		// returns and leaves the service alone. Otherwise the playing track is carried over: first
		// the old index if it still names the service's current item, else the service item found
		// by identity, then by URI. Example: old index 3 now stale, service item found at index 5
		// of the new list, so the new current index is 5.
		if (audioService != null && newPlaylist != null) {
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				Playlist.validateState();
				if (!oldList.equals(playlist)) {
					if (!oldList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Find the currently active track in the new playlist
					int trackIndex = oldList.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(oldList.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem
										.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 (track not found) leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's state so the rows and onCreateContextMenu can show play or
				// pause for the current track.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private String ringtoneTypeName(int ringtoneType) {
		String name;
		// Only the three RingtoneManager types are accepted. Any other value throws
		// IllegalArgumentException, including from setAsRingtone's error toasts.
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
	 * Ask the playlist manager to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		// Explicit intent to Podcast4792_PlaylistManager with the EXPAND action. The result
		// arrives as a PLAYLIST_EXPANDED broadcast, which replaces the playlist and hides the
		// spinner, or as an ERROR broadcast with status ERROR_EXPANDING.
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.action.EXPAND",
				null, this, Podcast4792_PlaylistManager.class);
		// A template playlist without tracks carries the folder, modes and episode activity. The
		// manager fills in the tracks from the four resource arrays named by the extras below.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setFolder(PLAYLIST_PREFS_FILENAME)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4792_Episode")
				.build();
		if (newPlaylist != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST",
					newPlaylist);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4792_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4792_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4792_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4792_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			// Asks the manager to save after expanding, so the EXPANDED handler does not call
			// savePlaylist as the LOADED handler does.
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner is shown now, or deferred through progressPending when the refresh item
			// does not exist yet.
			showRefreshSpinner();
		} else {
			// If the template could not be built, the list is simply redrawn from the current
			// playlist.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final ShuffleMode getPlayOrder() {
		// The result is SEQUENTIAL, the value set on the first line. expandPlaylist, onCreate and
		// the playlist receivers use it as the shuffle mode of every new playlist.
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

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Listen for users pressing buttons in our UI.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			// Play uses the playlist's current index, or 0 with no playlist. The playlist is
			// handed to the service first, so the index refers to this list. PLAYER_TYPE 2 is the
			// same value bindAudioService and the autoplay path send.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4792");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// When the service is playing this playlist, it moves the track itself. Otherwise
				// only the local current index moves, and the rows are redrawn to show the new
				// selection.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (ad != null) {
							ad.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getSkipAction());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (ad != null) {
							ad.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE, and any other mode becomes SEQUENTIAL.
				// With no playlist, the new mode is computed but stored nowhere.
				ShuffleMode order = (playlist != null) ? playlist.getShuffleMode() : getPlayOrder();
				if (order == ShuffleMode.SEQUENTIAL) {
					order = ShuffleMode.SHUFFLE;
				} else {
					order = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(order);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the mode reads as
				// OFF, so a tap still sets ONE_TRACK on the service and in the preferences.
				RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;

				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							"Repeating all songs.");
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Handle the buttons in our context menu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = false;
		// An id of -1 indicates that the user backed out of the menu
		int trackIndex = item.getItemId();

		if (trackIndex != -1) {
			retVal = true;
			// The offset is added again, as in onCreateContextMenu. Example: position 2 with
			// offset 0 selects track 2.
			trackIndex += listOffset;

			switch (item.getGroupId()) {
			case GROUP_SET_RINGTONE:
				if (ringtoneEnabled)
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				break;

			case GROUP_SET_NOTIFICATION_SOUND:
				if (notificationEnabled)
					setAsRingtone(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				break;

			case GROUP_SET_ALARM_SOUND:
				if (alarmEnabled)
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				break;

			case GROUP_SHARE_TRACK:
				if (shareEnabled) {
					// The shared text is the track description. If that is empty, it falls back to
					// the listen prefix and the activity title.
					String nowPlaying = "";
					AudioItem audioItem = null;
					Intent intent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							nowPlaying = describeNowPlaying(audioItem);
							if (nowPlaying.length() == 0) {
								String title = ActivityUtils
										.getActivityTitle(this, activityIndex);
								nowPlaying = getString(R.string.listening_to)
										+ " " + title;
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast toast = Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Only stores the item and shows the progress dialog. onPrepareDialog for
			// DIALOG_GETTING_TRACK_INFO then starts the metadata task.
			case GROUP_SHOW_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Only downloadable, non-live items qualify. With the cache bound, the
						// download is requested directly. Otherwise a DOWNLOAD intent with
						// AUTOPLAY true is sent, and AudioCacheServiceReceiver starts playback
						// when DOWNLOADED arrives.
						if (audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(
											audioItem.getUri(), false,
											true);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
									intent.putExtra(
											"com.mivorio.dev49095.app192789.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev49095.app192789.extra.AUTOPLAY",
											true);
									startService(intent);
								}
								Analytics.trackEvent("Podcast", "Play", "Podcast4792");
							}
						}
					}
				}
				break;

			// Same path as download-and-play, with autoplay false, so the finished download only
			// updates the row.
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioItem.isDownloadable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(),
											false, false);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
									intent.putExtra(
											"com.mivorio.dev49095.app192789.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra(
											"com.mivorio.dev49095.app192789.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			// Cancelling needs the bound cache service. There is no intent fallback here, unlike
			// download and delete.
			case GROUP_CANCEL_DOWNLOAD:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			// Stream and Play both go through playTrack. Whether the file is played locally or
			// streamed is left to the services.
			case GROUP_STREAM:
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4792");
				break;

			case GROUP_PLAY: {
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4792");
				break;
			}

			// Pause and Stop act only when this playlist is the service's and the pressed track is
			// its current one. For any other row, the action does nothing.
			case GROUP_PAUSE:
				if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.refreshPlaylist();
					audioService.setActive(true);

					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
				break;

			case GROUP_STOP: {
				if (audioService != null
						&& playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex)) {
					audioService.refreshPlaylist();
					audioService.setActive(true);

					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
				break;
			}

			// For the playing track, the service seeks to 0 and the stored resume position is
			// cleared. For any other track, only the stored position is reset, which needs the
			// cache service. The rows are redrawn only when something was reset.
			case GROUP_REWIND:
				if (audioService != null && playlist != null) {
					boolean rewound = false;
					boolean playingSelection = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (playingSelection) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
						rewound = true;
					}

					if (rewound) {
						BaseAdapter ad = (BaseAdapter) getListAdapter();
						if (ad != null) {
							ad.notifyDataSetChanged();
						}
					}
				}
				break;

			// Deletes through the bound cache service, or by a DELETE intent when it is not bound.
			// The resulting DELETED broadcast shows a toast if the URI is in this playlist.
			case GROUP_DELETE_LOCAL_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem
									.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							intent.putExtra(
									"com.mivorio.dev49095.app192789.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Groups not handled here are passed to the superclass with the original item.
				retVal = super.onContextItemSelected(item);
				break;
			}
		} else {
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);

		// Computed only when still unset.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}

		// Set up the list; expand playlist
		ListView listView = getListView();
		registerForContextMenu(listView);
		// Restores the track info fields, so a dialog that was open, or an info fetch that was
		// pending, survives rotation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// The represented menu items may not be ready to display.
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}

		// Three paths. When the manager is idle and the tracks need expanding, a LOAD request is
		// sent. When the manager is idle and nothing needs expanding, the playlist is built
		// locally from the resource arrays. When the manager is busy, only the flags and the
		// spinner are set, and its broadcast delivers the playlist later.
		if (!Podcast4792_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast4792_track_types,
					R.array.Podcast4792_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				long downloadInterval = 0L;
				// Max age of 24*60*60*1000 = 86,400,000 ms. When track info is being restored
				// after recreation, 0 is sent instead.
				if (false == showingTrackInfo && trackInfoItem == null) {
					// Download interval in millisecs
					downloadInterval = 24 * 60 * 60 * 1000; // 24 hours
				}
				Intent getPlaylistIntent = new Intent(
						"com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.action.LOAD", null,
						this, Podcast4792_PlaylistManager.class);
				getPlaylistIntent.putExtra(
						"com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
				getPlaylistIntent.putExtra(
						"com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS",
						downloadInterval);
				startService(getPlaylistIntent);
			}
			else {
				// The local build passes the four resource arrays straight to the expander. No
				// manager round trip is made, and the list is shown at once.
				playlist = new PlaylistExpander(this)
				.setFolder(PLAYLIST_PREFS_FILENAME)
				.setTracks(this, R.array.Podcast4792_track_files,
						R.array.Podcast4792_track_titles,
						R.array.Podcast4792_track_descriptions,
						R.array.Podcast4792_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4792_Episode").build();
				restoreListState(listView);
			}
		} else {
			// After recreation these flags come from the bundle, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				refreshPending = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast4792_track_types,
						R.array.Podcast4792_track_files);
			}
			// onCreateOptionsMenu has not run yet, so this only sets progressPending, and the
			// spinner appears when the menu is built.
			if (Podcast4792_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Make the side volume keys control media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentLayout);
		ActivityTracker.onCreate();
		StartupHelper.showAds(this);
	}

	/**
	 * Listen for long clicks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu item ids keep the raw info.position, while lookups here use the offset index.
		// onContextItemSelected adds listOffset itself.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position;
		trackIndex += listOffset;

		// An invalid index or a missing playlist produces a menu with no items.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without the cache service, only Share and Track info are offered.
			if (audioCacheService != null) {
				// This branch covers remote tracks not yet in the cache, with download, cancel and
				// stream actions. The else branch covers local or already loaded tracks, with
				// play, pause, stop and delete actions.
				if (audioItem != null
						&& audioItem.isDownloadable()
						&& audioItem.isLocalFile() == false
						&& false == audioCacheService.isLoaded(audioItem
								.getUri())) {
					boolean canDownload = true;
					if (audioCacheService != null) {
						CacheState status = audioCacheService
								.getState(audioItem.getUri());
						// Download is hidden while the track is queued, downloading, downloaded or
						// playing.
						canDownload = status != CacheState.QUEUED
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING;
					}
					if (canDownload) {
						// Download-and-play is also hidden while the track is streaming, but plain
						// Download stays.
						if (audioCacheService.getState(audioItem.getUri()) != CacheState.STREAMING) {
							menu.add(
									GROUP_DOWNLOAD_AND_PLAY,
									info.position,
									0,
									R.string.podcast_context_menu_download_and_play);
						}
						menu.add(GROUP_DOWNLOAD, info.position, 0,
								R.string.podcast_context_menu_download);
					}

					boolean canCancel = false;
					if (audioCacheService != null) {
						CacheState status = audioCacheService
								.getState(audioItem.getUri());
						// Cancel is offered only while a download is running.
						canCancel = status == CacheState.DOWNLOADING;
					}
					if (canCancel) {
						menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}
					boolean canStream = true;
					if (audioCacheService != null) {
						CacheState status = audioCacheService
								.getState(audioItem.getUri());
						// Stream is hidden while the track is streaming, downloading, downloaded
						// or playing.
						canStream = status != CacheState.STREAMING
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING;
					}
					if (canStream) {
						menu.add(GROUP_STREAM, info.position, 0,
								R.string.podcast_context_menu_stream);
					}
					// For the service's current track, Pause appears while it plays, and Stop
					// while it plays or is paused. Rewind appears if the service position is past
					// 0. For any other track, Rewind depends on a stored resume position above 0.
					boolean playingCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					if (playingCurrentTrack && audioService.isPlaying()) {
						menu.add(GROUP_PAUSE, info.position, 0,
								R.string.podcast_context_menu_pause);
					}
					if (playingCurrentTrack
							&& (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(GROUP_STOP, info.position, 0,
								R.string.podcast_context_menu_stop);

						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					} else {
						if (audioCacheService
								.getInt(audioItem.getUri()) > 0) {
							menu.add(GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					boolean playingCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);
					// Uses the state copied into the playlist by activatePlaylist, not a live
					// query. Example: current track Preparing gives Play, Pause and Stop, and
					// Rewind if the service position is past 0.
					PlayerState state = playlist.getPlayerState();
					if (!playingCurrentTrack || state != PlayerState.Playing) {
						menu.add(GROUP_PLAY, info.position, 0,
								R.string.podcast_context_menu_play);
					}
					if (playingCurrentTrack) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(GROUP_PAUSE, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(GROUP_STOP, info.position, 0,
									R.string.podcast_context_menu_stop);
						}

						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					} else {
						if (audioCacheService
								.getInt(audioItem.getUri()) > 0) {
							menu.add(GROUP_REWIND, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
					// Delete is offered only when the cache reports the file as loaded.
					if (audioItem != null
							&& audioCacheService.isLoaded(audioItem
									.getUri())) {
						menu.add(GROUP_DELETE_LOCAL_FILE, info.position, 0,
								R.string.podcast_context_menu_delete);
					}
				}

			}
			// Share (when enabled) and Track info are added for every valid track, in either
			// branch.
			if (shareEnabled) {
				menu.add(GROUP_SHARE_TRACK, info.position, 0,
						R.string.audio_context_menu_share);
			}
			menu.add(GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			// The DIALOG_PROGRESS id yields DialogHelper's about dialog, which onPrepareDialog
			// updates with the analytics notice.
			dialog = DialogHelper.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// trackInfoView is kept so onPrepareDialog can fill it on every showing. The OK button
			// and cancel both go through listeners that reset the showing flag.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok,
							new OnClickResetFlagListener2(this))
					.setOnCancelListener(new OnCancelResetFlagListener2(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO: {
			// Indeterminate, because the metadata task reports no progress. Its cancel listener
			// handles the user backing out while the fetch runs.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListener22(this));
			break;
		}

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
		// The share provider gets an intent built now, so its text reflects the track at the time
		// the menu is created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		// The refresh item is kept only when refreshPending. A spinner requested before the menu
		// existed is applied here now that refreshMenuItem is set.
		if (refreshPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void saveListState() {
		// Saves the first visible row and its pixel offset, so restoreListState returns to the
		// same scroll position. With no child view, the offset is 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// The playlist's state name and current index are stored under the same
				// preferences as the scroll position.
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlaylistActive() {
		boolean active = false;
		// True only when both exist and the service holds the same playlist as this activity. The
		// control buttons and AudioServiceReceiver use it to decide whether the service is playing
		// this list.
		if (audioService != null && playlist != null) {
			active = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return active;
	}

	private Intent buildShareIntent() {
		String nowPlaying = "";
		// Preference order: the active service's now-playing text (unless it equals no_track) plus
		// the current URI; else the playlist's current item; else the activity title. The intent
		// is therefore never null.
		if (audioService != null && audioService.isActive()) {
			String progress = audioService.getNowPlayingText();
			if (progress != null && progress.length() > 0
					&& progress.equals(getString(R.string.no_track)) == false) {
				nowPlaying = getString(R.string.listening_to) + " " + progress;
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = describeNowPlaying(playlist.getCurrentItem());
		}

		if (nowPlaying.length() == 0) {
			String title = ActivityUtils.getActivityTitle(this, activityIndex);
			nowPlaying = getString(R.string.listening_to) + " " + title;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	/**
	 * Show the action-bar progress indicator, or remember to show it once the
	 * refresh item is available.
	 */
	private void showRefreshSpinner() {
		// Until the refresh item exists, the request is only remembered and applied in
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void hideRefreshSpinner() {
		// Also clears progressPending, so a later onCreateOptionsMenu does not show the spinner
		// again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Ask the playlist manager to save the playlist to a file so that it can be
	 * reconstructed later.
	 */
	final void savePlaylist() {
		// Sends the current playlist object to the manager under PLAYLIST_FILENAME. Completion
		// comes back as a PLAYLIST_SAVED broadcast.
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.action.SAVE", null,
				this, Podcast4792_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(intent);
	}

	/**
	 * Bind to the audio service.
	 */
	final void bindAudioService() {
		// Binds only if neither bound nor already requested, so repeated calls from onStart and
		// the autoplay path bind once.
		if (serviceBound == false) {
			if (bindRequested == false) {
				bindRequested = true;
				Intent bindIntent = new Intent(AUDIO_SERVICE_INTENT_ACTION);
				bindIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Called by the connection and the progress runnable; this screen keeps no retry count to
	 * reset.
	 */
	void resetMetadataRetries() {
	}

	/**
	 * The audio service plays on by itself, as the cache receiver's autoplay also sets it.
	 */
	boolean isServiceActive() {
		return true;
	}

	/**
	 * After a service (re)connects, the rows show its state.
	 */
	void refreshList() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	void releaseCacheService() {
		// Only drops the reference. The bound flags stay set until onStop unbinds.
		audioCacheService = null;
	}

	String formatMillis(int millis) {
		return FormatUtils.formatMillis(millis);
	}

	/**
	 * The view is looked up lazily and cached.
	 */
	void showCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Track info dialog: the finished or cancelled task is dropped, then the item it was for, and
	 * the new text starts at the top.
	 */
	void trackInfoTaskEnded() {
		trackInfoTask = null;
	}

	void clearPendingItem() {
		trackInfoItem = null;
	}

	void resetTrackInfoScroll() {
		scrollPosition = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt stops a running metadata task, so its callback does not reach
		// this destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Drops both the image and the background drawable so the view releases the artwork
		// bitmap.
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	/**
	 * Handle "click" events in the list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Taps open the episode screen with the index and the whole playlist. CLEAR_TOP brings
		// back an existing episode screen instead of stacking another.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast4792_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handle incoming items that are selected by the user.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		// Stop needs only the service, not this playlist, so it stops whatever is playing.
		case R.id.stop: {
			if (audioService != null) {
				Intent playIntent = new Intent(audioService.getStopAction());
				startService(playIntent);
			}
			result = true;
			break;
		}

		case R.id.preferences: {
			Intent intent = new Intent(this,
					PodcastPreferences.class);
			startActivity(intent);
			result = true;
			break;
		}

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			result = true;
			break;

		// With no playlist, result stays false and the item falls through to ActivityUtils and the
		// superclass.
		case R.id.shuffle_mode_on: {
			ShuffleMode playOrder = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(playOrder);
				result = true;
			}
			break;
		}

		case R.id.shuffle_mode_off: {
			ShuffleMode playOrder = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(playOrder);
				result = true;
			}
			break;
		}

		// Repeat changes go through setRepeatMode with no message, so no toast is shown, unlike
		// the repeat box.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(
						RepeatMode.OFF,
						null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				result = true;
			}
			break;

		// Opens the episode screen only when the service is playing this playlist and a track is
		// current. Otherwise a toast says there is none.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isActivePlaylist && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast4792_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;

		case R.id.refresh:
			// Saves the scroll position first, so restoreListState puts the list back after the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4792");
			Analytics.trackEvent("Podcast", "Refresh", null);
			result = true;
			break;

		default:
			break;
		}

		// Unhandled items go to ActivityUtils first, then to the superclass.
		return  result || ActivityUtils.handleOptionsItemSelected(this, item)
		|| super.onOptionsItemSelected(item);
	}

	/**
	 * Save list state so that it can be restored on entry to the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause means a later restoreListState, including after process death,
		// starts at the last position.
		saveListState();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		retainingConfig = false;
	}

	/**
	 * Output the track info.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Fields are filled only while showingTrackInfo. Otherwise the dialog shows whatever
			// it held before.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title shows no_title instead of a blank line.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.no_title));
						}
					}

					// Artist
					View heading = trackInfoView
							.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					// Each optional field hides its heading, divider and text when empty, and
					// shows all three otherwise. The same pattern repeats for album, year,
					// Shoutcast and description.
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}

					// Album
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}

					// Year
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}

					// Shoutcast
					heading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null
							|| trackInfoShoutcast.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}

					// Description
					heading = trackInfoView
							.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription == null
							|| trackInfoDescription.length() <= 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is restored by a posted runnable, because the
								// ScrollView has no measured content until after layout.
								scrollView.post(new ScrollToPositionRunnable22(
										this, scrollView));
							}
						}
					}
				}
			}
			break;

		case DIALOG_PROGRESS:
			// The about dialog refreshes its analytics notice on every showing.
			DialogHelper.updateAnalyticsNotice(dialog);
			break;

		case DIALOG_GETTING_TRACK_INFO: {
			AudioItem audioItem = trackInfoItem;
			// A metadata task starts every time this dialog is prepared. Live streams use
			// RemoteTrackInfoTask; files use an asset or URI task. The task is kept in trackInfoTask so
			// onDestroy can cancel it.
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					TrackInfoCallback10 streamCallback = new TrackInfoCallback10(
							this, audioItem);
					RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(streamCallback);
					trackInfoTask = streamTask;
					streamTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					MetadataCallback3 metadataCallback = new MetadataCallback3(
							this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractTask assetTask = new MetadataExtractTask(
								metadataCallback);
						trackInfoTask = assetTask;
						try {
							String fileUri = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset tracks live under the playlist folder. Example: folder "f" and
							// URI "e1.mp3" open asset "f/e1.mp3". A null or empty folder uses the
							// URI as is.
							if (folder != null && false == folder.equals("")) {
								fileUri = folder + "/" + fileUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(
									fileUri);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new AssetErrorRunnable(this, audioItem));
							}
						}
					} else {
						MetadataTask uriTask = new MetadataTask(
								metadataCallback);
						trackInfoTask = uriTask;
						uriTask.execute(audioItem.getUri());
					}
				}
			} else {
				// A null item, such as a dialog restored without saved item data, posts an error
				// runnable and logs an analytics event instead of starting a task.
				if (mainHandler != null) {
					mainHandler
							.post(new TrackInfoErrorRunnable22(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Enable menu items based on audio service state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Go-to-current-track is visible only under the same condition its handler checks: the
		// service plays this playlist and a track is current.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isActivePlaylist && trackIndex != -1) {
					item.setVisible(true);
				}
				else {
					item.setVisible(false);
				}
			}
			else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On resume, restore list position.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Only stored here. onResume applies it after the list is ready.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so a resume without a saved state keeps the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save the state of the view.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getListView() != null) {
			// listState is also kept in the field, so a resume in this same instance can reapply
			// it.
			listState = getListView().onSaveInstanceState();
			outState.putParcelable("listState", listState);
		}
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog shows. Otherwise the key is absent, and
		// onCreate reads the default 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					scrollPosition = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollPosition);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Pending menu flags are saved because the menu is rebuilt after recreation, and the
		// spinner must reappear if the manager is still working.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Bind to the services and register the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		ActionBar actionBar = getSupportActionBar();
		ActivityUtils.selectNavigationItem(actionBar, activityIndex);
		// Reread on every start, so a change made in PodcastPreferences takes effect when the user
		// returns.
		playMode = PodcastPreferences.getPlayMode(this);

		bindAudioService();

		// The cache is bound by action string. The requested flag prevents a second bind before
		// the connection arrives.
		if (audioCacheBound == false && audioCacheBindRequested == false) {
			audioCacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Set up receivers for Audio Cache Service broadcasts.
		if (cacheReceiver == null) {
			// Every filter also needs CATEGORY_DEFAULT. Cache broadcasts cover progress,
			// completion, deletion, cache load, cancellation and errors.
			IntentFilter cacheFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			cacheFilter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			cacheFilter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			AudioCacheServiceReceiver br = new AudioCacheServiceReceiver(this);
			cacheReceiver = br;
			if (br != null) {
				registerReceiver(br, cacheFilter);
			}
		}

		// Set up receivers for Audio Service broadcasts.
		if (audioReceiver == null) {
			// AudioServiceReceiver acts on STATE_CHANGED, POSITION_CHANGED and ERROR, and only
			// while the service plays this playlist.
			IntentFilter audioFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			audioFilter
					.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			AudioServiceReceiver br = new AudioServiceReceiver(this);
			audioReceiver = br;
			if (br != null) {
				registerReceiver(br, audioFilter);
			}
		}

		// Set up receivers for ringtone stuff.
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			SetRingtoneReceiver br = new SetRingtoneReceiver(this);
			ringtoneReceiver = br;
			if (br != null) {
				registerReceiver(br, ringtoneFilter);
			}
		}

		// Set up receivers for playlist manager broadcasts.
		if (playlistReceiver == null) {
			// The playlist manager's load, expand, save and error results all reach
			// PlaylistManagerReceiver.
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			PlaylistManagerReceiver br = new PlaylistManagerReceiver(this);
			playlistReceiver = br;
			if (br != null) {
				registerReceiver(br, playlistFilter);
			}
		}

		// Logged on every start, including returns from the episode screen.
		Analytics.trackPageView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable playlists, and only if the manager is not already saving, so two
		// save requests do not overlap.
		if (playlistExpandable) {
			if (!Podcast4792_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		// Get rid of cache refresh task, if any
		if (cacheLoadTask != null) {
			// Cancelled with interrupt and dropped, so a cache update does not run against the
			// stopped activity.
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbind from the audio service.
		if (serviceBound || bindRequested) {
			// Unbinds even if only the bind request was made, because bindService registered the
			// connection when it was called.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Remove reference to cache in list adapter, if any
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The adapter's cache reference is cleared before the cache service is unbound, so rows
		// drawn after this do not reach an unbound service.
		if (adapter != null) {
			adapter.setCacheManager(null);
		}

		// Unbind from the audio cache.
		if (audioCacheBound || audioCacheBindRequested) {
			// Both flags are reset, so the next onStart binds again.
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
		}

		// Unregister the broadcast receivers.
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Remove references to views
		trackTitleView = null;
		progressBar = null;

		// Remove the indeterminate progress wheel
		hideRefreshSpinner();
		// Ends the tracking and analytics session after all resources are released.
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Registered only between onStart and onStop, and holds the activity it reports to.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		private final Podcast4792 activity;

		public AudioServiceReceiver(Podcast4792 a) {
			activity = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts about another playlist are ignored, so this list neither redraws nor
			// moves its progress bar for them.
			if (activity.isPlaylistActive() == false) {
				return;
			}
			if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				// Moves the progress bar to the broadcast's SEEK_POSITION in milliseconds (default
				// 0) and shows the same value as time text.
				if (activity.progressBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(position);
					if (activity.timeCurrentView == null) {
						activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null) {
						activity.timeCurrentView.setText(FormatUtils
								.formatMillis(position));
					}
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				// Error text replaces the track title bar and is kept in statusText across
				// recreation.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}

	/**
	 * Applies the playlist manager's results: it replaces the shared playlist, hands it to the
	 * audio service and refreshes the list and menu.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		private final Podcast4792 activity;

		public PlaylistManagerReceiver(Podcast4792 a) {
			activity = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			RepeatMode repeatMode;
			ShuffleMode playOrder;
			String action = intent.getAction();

			if ("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				boolean needPlay = false;
				// Decided before the playlist field is replaced: the service holds no playlist, or
				// it holds the one this activity showed until now.
				if (activity.audioService != null) {
					Playlist p = activity.audioService.getPlaylist();
					if (p == null || p.isSamePlaylist(activity.playlist)) {
						needPlay = true;
					}
				}

				repeatMode = RepeatMode.OFF;
				playOrder = activity.getPlayOrder();
				// The received playlist replaces the field with repeat OFF and the getPlayOrder
				// shuffle mode. activatePlaylist then carries over the service's current track.
				Playlist temp = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (temp != null) {
					activity.playlist = temp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playOrder);
					activity.activatePlaylist(activity.playlist);

					activity.restoreListState(activity.getListView());
					// A loaded playlist is saved back at once. The expanded case relies on the
					// manager's save-after-expanding instead.
					activity.savePlaylist();

					if (needPlay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					// Rebuilds the options menu, so go-to-current-track visibility reflects the
					// new playlist.
					activity.invalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A playlist that could not be loaded is expanded from the resource arrays
				// instead.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean needPlay = false;
				if (activity.audioService != null) {
					Playlist p = activity.audioService.getPlaylist();
					if (p == null || p.isSamePlaylist(activity.playlist)) {
						needPlay = true;
					}
				}

				repeatMode = RepeatMode.OFF;
				playOrder = activity.getPlayOrder();
				Playlist temp = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (temp != null) {
					activity.playlist = temp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(playOrder);
					activity.activatePlaylist(activity.playlist);

					activity.restoreListState(activity.getListView());

					if (needPlay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.invalidateOptionsMenu();
				}

				// The spinner is hidden even when the broadcast carried no playlist.
				activity.hideRefreshSpinner();
			} else if ("com.mivorio.dev49095.app192789.Podcast4792.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String errorString = intent
						.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
				if (errorString != null) {
					// The status extra must be a PlaylistStatus constant name, since valueOf
					// throws IllegalArgumentException for any other string. Only ERROR_EXPANDING
					// is acted on, by hiding the spinner.
					PlaylistStatus errorCode = PlaylistStatus
							.valueOf(errorString);
					switch (errorCode) {
					case ERROR_EXPANDING:
						activity
								.hideRefreshSpinner();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		private final Podcast4792 activity;

		public SetRingtoneReceiver(Podcast4792 a) {
			activity = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	/**
	 * Turns cache broadcasts into list redraws, autoplay after a download, delete notices and
	 * cache update tasks.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		private final Podcast4792 activity;

		public AudioCacheServiceReceiver(Podcast4792 a) {
			activity = a;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				// Any status change redraws every row, since the broadcast is not mapped to a
				// single track here.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED"
					.equals(action)
					|| "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				// Completed or already cached downloads matter only if the URI is in this
				// playlist. Playback starts only when the request asked for AUTOPLAY.
				String fromUri = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					int trackIndex = -1;
					if (activity.playlist != null) {
						trackIndex = activity.playlist.indexOfUri(fromUri);
					}
					if (trackIndex != -1) {
						boolean autoplay = intent.getBooleanExtra(
								"com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
						if (autoplay) {
							if (activity.audioService != null) {
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.refreshPlaylist();
								activity.audioService.setActive(true);
							}

							// Starts playback at the downloaded track's index with the same player
							// type as the play button. bindAudioService then ensures the activity
							// gets a handle to that service.
							Intent playIntent = new Intent(
									"com.mivorio.dev49095.app192789.audio.action.PLAY");
							playIntent.putExtra(
									"com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra(
									"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
							activity.startService(playIntent);
							activity.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED"
					.equals(action)) {
				String fromUri = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				// The toast appears only for files belonging to this playlist, so deletions made
				// elsewhere stay silent.
				if (fromUri != null && fromUri.length() > 0) {
					boolean found = false;
					if (activity.playlist != null) {
						int trackIndex = activity.playlist.indexOfUri(fromUri);
						if (trackIndex != -1) {
							found = true;
						}
					}
					if (found) {
						Toast toast = Toast.makeText(activity,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED"
					.equals(action)) {
				String filename = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
				// A new PlaylistCacheUpdateTask replaces cacheLoadTask, which onStop cancels, and
				// the rows are redrawn at once.
				if (filename != null && filename.equals(CACHE_FILENAME)) {
					activity.cacheLoadTask = new PlaylistCacheUpdateTask(
							activity);
					if (activity.cacheLoadTask != null) {
						activity.cacheLoadTask.execute();
					}
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
