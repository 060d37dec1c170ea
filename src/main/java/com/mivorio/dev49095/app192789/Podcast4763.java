/*
 * Shows a podcast's episode list and lets the user play, stream, download, delete, rewind, share
 * and inspect episodes through a bound audio playback service and a bound audio cache service.
 * onCreate either asks Podcast4763_PlaylistManager to load a saved playlist, when the track list
 * is expandable, or builds the playlist directly from resource arrays. The manager's broadcasts
 * then replace the shared playlist field, merge it with the service's current track and redraw the
 * list. onStart binds both services and registers four broadcast receivers, and onStop undoes all
 * of that, so the service, cache and receiver fields may be null outside that window. Track info
 * is fetched by an async task that starts when the progress dialog is prepared; its results live
 * in fields that the saved instance state carries across recreation.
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
import android.widget.ListAdapter;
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
 * The activity is its own click listener: onClick dispatches the transport and mode buttons by
 * view id, while list rows, context menu entries and options items go through the usual
 * SherlockListActivity callbacks.
 */
public class Podcast4763 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog; onCreateDialog builds each one and onPrepareDialog refreshes it
	 * before every showing. Id 0 builds the dialog from DialogHelper.createAboutDialog and, when
	 * prepared, updates its analytics notice.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * -1 means not yet known; onCreate resolves it through ActivityUtils. It selects the
	 * navigation entry and supplies the activity title used as fallback share text.
	 */
	int activityIndex = -1;
	/**
	 * Current episode list shared by all handlers. It is built in onCreate for a non-expandable
	 * list, otherwise it stays null until PlaylistManagerReceiver replaces it, which is why nearly
	 * every use checks for null.
	 */
	Playlist playlist;
	/**
	 * Playback service reference; every use checks it for null, and onDestroy clears it. Comparing
	 * its playlist with this one (isSamePlaylist) decides whether the controls drive the service
	 * or only move the local index.
	 */
	AudioService audioService;
	boolean audioCacheBound;
	/**
	 * Set before bindService in onStart so a second onStart before the connection arrives does not
	 * bind twice; onStop unbinds when either this or audioCacheBound is set and then clears both.
	 */
	private boolean audioCacheBinding;
	CacheManager cacheManager;
	// cacheService is the audio cache service itself
	AudioCacheService audioCacheService;
	TextView timeCurrentView;
	/**
	 * Updated by POSITION_CHANGED broadcasts only while non-null; onStop sets it to null.
	 */
	SeekBar seekBar;
	/**
	 * onDestroy clears both its image and its background drawable before dropping the reference.
	 */
	private ImageView albumArtView;
	private TextView trackTitleView;
	/**
	 * Last text put into the track title view; onSaveInstanceState stores it and onCreate shows it
	 * again after recreation.
	 */
	private String statusText;
	/**
	 * These four receivers are non-null only between onStart and onStop. onStart registers each
	 * one only when its field is null, and onStop unregisters and nulls each one, so a receiver is
	 * never registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * One toast is reused, so rapid repeat-mode changes replace the text of a single toast instead
	 * of queueing several.
	 */
	private Toast toast = null;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	/**
	 * serviceConnected and serviceConnecting together gate bindAudioService; onStop unbinds when
	 * either is set, because a pending bind must also be released.
	 */
	boolean serviceConnected = false;
	private boolean serviceConnecting = false;
	/**
	 * True from onRetainNonConfigurationInstance, that is while a configuration change is
	 * recreating the activity; onPause resets it to false.
	 */
	private boolean configChanging;
	/**
	 * With the three ringtone flags false, onContextItemSelected ignores those groups, and
	 * onCreateContextMenu never adds them. With shareActionEnabled false, onCreateOptionsMenu
	 * removes the share action item, while the share context entry stays available through
	 * shareMenuEnabled.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when no refresh action
	 * is wanted; showRefreshProgress and hideRefreshProgress check it before touching the action
	 * view.
	 */
	private MenuItem refreshMenuItem;
	/* Whether to start progress display when refresh action is initialized */
	private boolean startProgressWhenReady;
	/* Whether menu should include a refresh action */
	private boolean needRefreshAction;
	/* Whether we can expand the playlist at this activity */
	private boolean playlistIsExpandable;
	/**
	 * Created when the cache service broadcasts LOADED for this activity's cache file; onStop
	 * cancels it and clears the field.
	 */
	CacheStatusSyncTask cacheLoadTask;

	/**
	 * List scroll state captured in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and then drops it.
	 */
	private Parcelable listState;

	boolean blinkVisible = false;

	/**
	 * Runnables posted here run later on the thread that created the activity, after the current
	 * callback returns. onPrepareDialog uses it to report lookup errors.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Both connections receive this activity so their callbacks can reach its fields.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);
	
	private ServiceConnection audioCacheConnection = new PlaylistCacheConnection(this);
	
	private ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable2(this));

	/**
	 * Builds share text for one item: the listening_to string, the title, optional details in
	 * parentheses, then the URI. Example: title T, artist A, album B and no date gives
	 * "<listening_to> T (A, B) <uri>". A null item, or an item with neither title nor URI, gives
	 * an empty string, which callers replace with the activity title.
	 */
	private String describeItem(AudioItem item) {
		String message = "";
		if (item != null) {
			String intro = getString(R.string.listening_to);
			String itemName = item.getTitle();
			if (itemName != null && itemName.length() > 0) {
				message = intro + " " + itemName;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getPubDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one of artist, album or date is non-empty,
				// and ", " goes only between parts that are present. The order is always artist,
				// album, date, and the date is parsed by DateParser and shown as an abbreviated
				// date.
				if (hasArtist || hasAlbum || hasYear) {
					message += " (";
					if (hasArtist) {
						message += artist;
						if (hasAlbum)
							message += (", " + album);
						if (hasYear) {
							message += (", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL));
						}
					} else if (hasAlbum) {
						message += album;
						if (hasYear) {
							message += (", " + DateUtils.formatDateTime(this,
									DateParser.parse(year).getTime(),
									DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL));
						}
					} else if (hasYear) {
						message += DateUtils.formatDateTime(this, DateParser
								.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					message += ")";
				}
				// The message already begins with the intro and title here, so the URI is always
				// appended after the details.
				if (message.length() > 0) {
					message += " " + item.getUri();
				}
			} else {
				// Without a title the text falls back to the intro plus the URI; if the URI is
				// empty too the message stays empty.
				String uriString = item.getUri();
				if (uriString != null && uriString.length() > 0) {
					message = intro + " " + item.getUri();
				}
			}
		}
		return message;
	}
	/**
	 * State of the track info lookup. The task and pending item mark a lookup in progress, and the
	 * strings fill the info dialog in onPrepareDialog. onSaveInstanceState and onCreate carry the
	 * item, the strings, the scroll offset and the showing flag across recreation.
	 */
	TrackInfoTask trackInfoTask;
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Asks SetRingtoneService to install an episode as ringtone, notification or alarm sound, in
	 * the background; its outcome comes back to SetRingtoneReceiver. Checks run in this order:
	 * external storage mounted, playlist attached, index valid, item not a live stream. Each
	 * failure shows a long toast instead. ringtoneType must be one of the three RingtoneManager
	 * types accepted by getRingtoneTypeName, otherwise that call throws.
	 */
	private void setRingtone(int menuIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast rather than an exception.
				if (playlist.isValidIndex(menuIndex)) {
					item = playlist.getItem(menuIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						String message = getString(
								R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// Set ringtone in background.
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
				} else { // item null
					String message = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
			} else { // playlist null
				String message = getString(R.string.error_no_attached_playlist);
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else { // external storage not available
			String typeName = getRingtoneTypeName(ringtoneType);
			String message = getString(
					R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The first call installs a PlaylistAdapter with the podcast row layout; later calls keep the
	 * adapter and swap in the current playlist. Afterwards the scroll position written by
	 * saveListPosition is restored, defaulting to row 0 at offset 0 when nothing was saved.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				ListAdapter listAdapter = new PlaylistAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast4763);
				setListAdapter(listAdapter);
			} else {
				// The cast holds because only a PlaylistAdapter is ever set as the list adapter
				// here.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// The cache manager is only replaced while the cache service is bound; onStop
					// is where it is explicitly set to null.
					if (audioCacheService != null) {
						adapter.setCacheManager(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Keys written by saveListPosition in this activity's private preferences.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist, then persists its enum name under
	 * REPEAT_MODE in the preferences file named after SoundBoardActivity. The options menu passes
	 * null for a silent change; the repeat box passes a message, which is shown in the reused
	 * toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev49095.app192789.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastMessage);
					toast.show();
				}
			}
		}
	}

	/**
	 * Records the text for saved state and shows it in the title view. The view is looked up
	 * lazily and cached; playTrack and onStop clear the cache so the next call looks the view up
	 * again.
	 */
	private void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	// Whether the cached file for the given URL exists on disk.
	final boolean isDownloaded(String url) {
		// False without touching the disk when the cache service is unbound or the URL is null or
		// empty; otherwise the file at the cache service's path for that URL must exist.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Marks index as current, then, only when the adapter has an item at that position and the
	 * service is bound, hands the playlist to the service and starts its play action with the
	 * track index. Without a bound service nothing plays. The adapter lookup assumes list
	 * positions equal playlist indices, which holds while listOffset is 0.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		// Play via audio service
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			Intent startIntent = new Intent(audioService.getPlayAction());
			startIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// The resume point is stored per URI in the cache service, and rewinding writes 0
				// there. Only values of 0 or more are attached as SEEK_TO.
				int seekTo = audioCacheService.getInt(item.getUri());
				if (seekTo >= 0) {
					startIntent.putExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
				}
			}
			startService(startIntent);
			// Invalidate cached track title view.
			this.trackTitleView = null;
			// Bind to the audio service.
			if (!serviceConnected) {
				// Set before bindService so bindAudioService will not issue a second bind while
				// this one is pending.
				serviceConnecting = true;
				bindService(startIntent, audioServiceConnection,
						BIND_AUTO_CREATE);
			}
			
		}

	}

	/**
	 * Static receiver holding the activity explicitly; onStart registers it and onStop unregisters
	 * it. STATUS_CHANGE redraws the rows. DOWNLOADED and ALREADY_IN_CACHE may autoplay an episode
	 * of this list. DELETED toasts for an episode of this list. LOADED for this activity's cache
	 * file starts a CacheStatusSyncTask.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast4763 podcast;

		public AudioCacheServiceReceiver(Podcast4763 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final Podcast4763 podcast = this.podcast;
			final String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				ListAdapter listAdapter = podcast.getListAdapter();
				BaseAdapter baseAdapter = null;
				if (listAdapter != null) {
					baseAdapter = (BaseAdapter) listAdapter;
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				String fromUri = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					boolean autoplay = false;
					int index = -1;
					if (podcast.playlist != null) {
						// indexOfUri yields -1 for URIs not in this playlist, so downloads
						// belonging to other lists are ignored.
						index = podcast.playlist.indexOfUri(fromUri);
					}
					if (index != -1) {
						autoplay = intent.getBooleanExtra(
								"com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
						if (autoplay) {
							if (podcast.audioService != null) {
								podcast.audioService
										.setPlaylist(podcast.playlist);
								podcast.audioService.refreshPlaylist();
								podcast.audioService.setActive(true);
							}
							// The play intent uses a fixed action string rather than
							// audioService.getPlayAction, so the request is sent even while the
							// service is not bound. bindAudioService then connects if needed.
							// Player type 2 matches the type sent by onClick and bindAudioService.
							Intent startIntent = new Intent(
									"com.mivorio.dev49095.app192789.audio.action.PLAY");
							startIntent
									.putExtra(
											"com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
											index);
							startIntent
									.putExtra(
											"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE",
											2);
							podcast.startService(startIntent);
							podcast.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (podcast.playlist != null
							&& podcast.playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(podcast,
								context.getString(R.string.downloaded_file_deleted),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
				// Only the cache file named Podcast4763_cache.dat triggers the status sync; LOADED
				// broadcasts for other files are ignored.
				if (filename != null
						&& filename.equals("Podcast4763_cache.dat")) {
					podcast.cacheLoadTask = new CacheStatusSyncTask(podcast);
					if (podcast.cacheLoadTask != null) {
						podcast.cacheLoadTask.execute();
					}
					BaseAdapter baseAdapter = (BaseAdapter) podcast
							.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Playback broadcasts are handled only while the service plays this same playlist, so another
	 * list's progress never moves this seek bar. STATE_CHANGED redraws the rows, POSITION_CHANGED
	 * moves the seek bar and the time label, and ERROR shows the message in the track title.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast4763 podcast;

		public AudioServiceReceiver(Podcast4763 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!podcast.isPlaylistPlaying())
				return;
			if ("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev49095.app192789.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 0);
				ListAdapter listAdapter = podcast.getListAdapter();
				BaseAdapter baseAdapter = null;
				if (listAdapter != null) {
					baseAdapter = (BaseAdapter) listAdapter;
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED".equals(action)) {
				if (podcast.seekBar != null) {
					// The position is in milliseconds and goes straight into the seek bar, so the
					// bar's maximum must be set in the same unit elsewhere.
					int progress = intent.getIntExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_POSITION", 0);
					podcast.seekBar.setProgress(progress);
					String timeText = FormatUtils.formatMillis(progress);
					// The label is looked up lazily, the same way setCurrentTimeText does it.
					if (podcast.timeCurrentView == null) {
						podcast.timeCurrentView = (TextView) podcast
								.findViewById(R.id.time_current);
					}
					if (podcast.timeCurrentView != null) {
						podcast.timeCurrentView.setText(timeText);
					}
				}
			} else if ("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					podcast.setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display labels for toasts. Any other value
	 * throws IllegalArgumentException, which is not caught by setRingtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	// Receive & handle results from SetRingtoneService.
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast4763 podcast;

		public SetRingtoneReceiver(Podcast4763 podcast) {
			this.podcast = podcast;
		}

		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}

	// Receive & handle results from the playlist manager service.
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast4763 podcast;

		public PlaylistManagerReceiver(Podcast4763 podcast) {
			this.podcast = podcast;
		}

		/**
		 * LOADED and EXPANDED both install the received playlist: repeat mode is forced to OFF and
		 * shuffle taken from getShuffleMode. The list is then merged with the service's current
		 * track, redrawn, pushed to the service when it was playing the old list, and the options
		 * menu is rebuilt. NOT_LOADED falls back to expanding, and an expansion error stops the
		 * refresh spinner.
		 */
		@Override
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Evaluated before podcast.playlist is replaced, because it compares the service's
				// list with the old playlist. It is true when the service has no playlist or plays
				// the same list.
				boolean audioServicePlaylist = podcast.audioService != null &&
						(podcast.audioService.getPlaylist() == null ||
						podcast.audioService.getPlaylist().isSamePlaylist(
						podcast.playlist));
				RepeatMode currentRepeatMode = RepeatMode.OFF;
				ShuffleMode currentPlaybackOrder = podcast.getShuffleMode();
				Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(currentRepeatMode);
					podcast.playlist.setShuffleMode(currentPlaybackOrder);
					// The merge runs before the adapter update so the redrawn rows already show
					// the service's current index and player state.
					mergePlaylist(podcast.playlist);
					podcast.updateListView(podcast.getListView());
					// Only the loaded case saves here; the expand request already asks the manager
					// to save through SAVE_AFTER_EXPANDING.
					podcast.savePlaylist();
					if (audioServicePlaylist) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}
					podcast.invalidateOptionsMenu();
				}
			} else if ("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A missing or too old saved playlist triggers a fresh expansion, whose result
				// returns as PLAYLIST_EXPANDED or ERROR.
				podcast.expandPlaylist();
			} else if ("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean audioServicePlaylist = podcast.audioService != null &&
						(podcast.audioService.getPlaylist() == null ||
						podcast.audioService.getPlaylist().isSamePlaylist(
						podcast.playlist));
				RepeatMode currentRepeatMode = RepeatMode.OFF;
				ShuffleMode currentPlaybackOrder = podcast.getShuffleMode();
				Playlist playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(currentRepeatMode);
					podcast.playlist.setShuffleMode(currentPlaybackOrder);
					mergePlaylist(podcast.playlist);
					podcast.updateListView(podcast.getListView());
					if (audioServicePlaylist) {
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refreshPlaylist();
					}
					podcast.invalidateOptionsMenu();
				}
				// Runs even when the intent carries no playlist, so the spinner never outlives the
				// expansion.
				podcast.hideRefreshProgress();
			} else if ("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusString = intent
						.getStringExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a status name that isn't a
					// PlaylistStatus constant.
					PlaylistStatus ps = PlaylistStatus.valueOf(statusString);
					switch (ps) {
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}

		/**
		 * Carries the service's current track into a newly received playlist, then hands that
		 * playlist to the service. Only when the service's list differs from the current field but
		 * is the same playlist as the new one is the index moved. The service index is kept if the
		 * item at it is still the service's current item; otherwise the current item is looked up
		 * in the new list, first as an item and then by URI. Example: the service says index 3,
		 * but its current item sits at 5 in the new list, so index 5 is set.
		 */
		private void mergePlaylist(Playlist newPlaylist) {
			if (podcast.audioService != null && newPlaylist != null) {
				// Let service know which item is the current one.
				Playlist serviceList = podcast.audioService.getPlaylist();
				if (serviceList != null) {
					Playlist.validateState();
					// When the service already holds the current field, the index transfer is
					// skipped but its player state is still copied.
					if (!serviceList.equals(podcast.playlist)) {
						if (!serviceList.isSamePlaylist(newPlaylist)) {
							// The service is playing a different playlist: it is left untouched
							// and the new list is not handed to it.
							return;
						}
						int serviceTrackIndex = serviceList
								.getCurrentIndex();
						if (serviceTrackIndex == -1
								|| !AudioItem.isSameItem(serviceList.getItem(serviceTrackIndex),
										podcast.audioService.getCurrentItem())) {
							AudioItem current = podcast.audioService.getCurrentItem();
							if (current != null) {
								serviceTrackIndex = newPlaylist.indexOf(current);
								if (serviceTrackIndex == -1) {
									serviceTrackIndex = newPlaylist.indexOfUri(current.getUri());
								}
							} else {
								serviceTrackIndex = -1;
							}
						}
						// A result of -1, from no current item or an unmatched one, fails
						// isValidIndex and leaves the new list's index as it was.
						if (newPlaylist.isValidIndex(serviceTrackIndex)) {
							newPlaylist.setCurrentIndex(serviceTrackIndex);
						}
					}
					newPlaylist.setPlayerState(podcast.audioService
							.getState());
				}
				podcast.audioService.setPlaylist(newPlaylist);
				podcast.audioService.refreshPlaylist();
			}
		}
	}

	/**
	 * Asks Podcast4763_PlaylistManager to expand the episode list. A template playlist (folder,
	 * manual expand mode, shuffle order, repeat OFF, episode activity) travels with the ids of the
	 * four track resource arrays and the JSON filename that LOAD also reads. The reply arrives as
	 * PLAYLIST_EXPANDED or ERROR, both of which stop the spinner started here. If the builder
	 * returns null, a toast appears and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.EXPAND", null, this,
				Podcast4763_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this).setFolder(
				"Podcast4763/podcast_playlist_192789_49095_4763").setExpandMode(
				ExpandMode.MANUAL).setShuffleMode(
				this.getShuffleMode()).setRepeatMode(
				RepeatMode.OFF).setActivityClassName(
				"com.mivorio.dev49095.app192789.Podcast4763_Episode")
				.build();

		if (expandedPlaylist != null) {
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST",
					expandedPlaylist);
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4763_track_files);
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4763_track_titles);
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4763_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4763_track_types);
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
					"Podcast4763_playlist.json");
			intent.putExtra(
					"com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// If the refresh item isn't inflated yet, this only sets startProgressWhenReady, and
			// onCreateOptionsMenu starts the spinner later.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG)
					.show();
			this.updateListView(getListView());
		}
	}

	/**
	 * Returns SEQUENTIAL in every call, since the local is set to it before the null check.
	 * Callers use it as the order of newly built or loaded playlists and as the starting value
	 * when the shuffle box is toggled without a playlist.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * The cache setting the connections hand to the audio service: this list always caches its
	 * episodes.
	 */
	static boolean isServiceActive() {
		return true;
	}

	/**
	 * Called by the audio connection and the progress runnable. The rows are redrawn by
	 * refreshList and the receivers, so there is nothing to redraw without an instance.
	 */
	static void refreshPlaybackUi() {
	}

	/**
	 * Redraws the rows once a service (re)connects, so they show its cache and playback state.
	 */
	static void refreshList(Podcast4763 podcast) {
		// Null before updateListView has installed an adapter, in which case nothing is redrawn.
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Drops the unbound cache service, so nothing keeps reading from it.
	 */
	static void clearCacheService(Podcast4763 podcast) {
		podcast.audioCacheService = null;
	}

	/**
	 * Formats a position in milliseconds as m:ss for the current-time label.
	 */
	static String formatTime(int millis) {
		return FormatUtils.formatMillis(millis);
	}

	/**
	 * Shows the text in the current-time label, which is found lazily like the track title.
	 */
	static void setCurrentTimeText(Podcast4763 podcast, String text) {
		if (podcast.timeCurrentView == null)
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		if (podcast.timeCurrentView != null)
			podcast.timeCurrentView.setText(text);
	}

	/**
	 * The track info lookup is over (finished or cancelled): it is no longer running or pending.
	 */
	static void trackInfoTaskEnded(Podcast4763 podcast) {
		// With both cleared, onSaveInstanceState stores no GettingTrackInfo item, so a recreated
		// activity does not restart the lookup.
		podcast.trackInfoTask = null;
		podcast.pendingTrackInfoItem = null;
	}

	/**
	 * New track info opens scrolled to the top.
	 */
	static void resetTrackInfoScroll(Podcast4763 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	/**
	 * Drops the previous track info dialog, so the next showDialog builds it afresh and
	 * onPrepareDialog fills it from the track info fields.
	 */
	static void dropTrackInfoDialog(Podcast4763 podcast) {
		// removeDialog discards the cached dialog, so the next onCreateDialog inflates a fresh
		// trackInfoView.
		podcast.removeDialog(DIALOG_TRACK_INFO);
	}

	/**
	 * Stores the first visible row and that row's top offset, which is negative when it is partly
	 * scrolled off, so updateListView's setSelectionFromTop returns to the same pixel position.
	 * Example: row 12 with its top 30 px above the list saves listIndex 12 and listTop -30. When a
	 * playlist exists its player state and current index are saved too.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int offset = (child == null ? 0 : child.getTop());
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only while the service is bound and holds the same playlist as this activity; it says
	 * nothing about whether audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		boolean playing = this.audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return playing;
	}

	/**
	 * Picks the share text in three tiers. First, while the service is active, its now-playing
	 * text (ignoring the no_track placeholder) followed by its current item's URI. Otherwise the
	 * local current item as built by describeItem. If both are empty, the listening_to string with
	 * the activity title. Returns a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.isActive()) {
			String itemName = audioService.getNowPlayingText();
			if (itemName != null && itemName.length() > 0
					&& !itemName.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to) + " " + itemName;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeItem(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			String appName = ActivityUtils.getActivityTitle(this, activityIndex);
			message = getString(R.string.listening_to) + " " + appName;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		com.mivorio.dev49095.app192789.Analytics.init(this);
		// A value already set is kept; only the -1 sentinel is resolved.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar,false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		// Saved state is restored first, because the restored track info flags decide below which
		// maximum age the playlist load may use.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// While the manager is still loading or expanding, for example after a rotation, no new
		// load is started; its pending broadcast will deliver the playlist.
		if (!Podcast4763_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Podcast4763_track_types, R.array.Podcast4763_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Do *not* update playlists more often than once per day!
				long maxAgeMS = 0;
				// The age stays 0 while a track info dialog is shown or pending. Otherwise it is
				// one day: 1000 * 60 * 60 * 24 = 86,400,000 ms, passed as MAX_AGE_MILLISECS.
				if (!showingTrackInfo && pendingTrackInfoItem == null) {
					maxAgeMS = 1000 * 60 * 60 * 24;
				}
				// Try to load the previously-saved playlist.
				Intent intent = new Intent(
						"com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.LOAD", null, this,
						Podcast4763_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4763_playlist.json");
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMS);
				startService(intent);
			} else {
				// A non-expandable list is built synchronously from the four resource arrays and
				// shown at once; no manager round trip happens and no refresh action is offered.
				playlist = new PlaylistExpander(this).setFolder(
						"Podcast4763/podcast_playlist_192789_49095_4763").setTracks(this,
                                R.array.Podcast4763_track_files,
                                R.array.Podcast4763_track_titles,
                                R.array.Podcast4763_track_descriptions,
                                R.array.Podcast4763_track_types)
						.setExpandMode(ExpandMode.MANUAL).setShuffleMode(
								this.getShuffleMode()).setRepeatMode(
								RepeatMode.OFF).setActivityClassName(
								"com.mivorio.dev49095.app192789.Podcast4763_Episode").build();
				updateListView(listView);
			}
		} else {
			// After recreation the flags come from the saved bundle; only a fresh start recomputes
			// them.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Podcast4763_track_types, R.array.Podcast4763_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// Resumes the spinner for an expansion still running from before the recreation.
			if (Podcast4763_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		View contentLayout = findViewById(R.id.contentLayout);

		com.mivorio.dev49095.app192789.ActivityTracker.onCreate();

		com.mivorio.dev49095.app192789.StartupHelper.showAds(this);
	}

	/**
	 * Extra keys read by Podcast4763_Episode for the chosen index and the whole playlist.
	 */
	static final String TRACK_INDEX = "TRACK_INDEX";
	static final String PLAYLIST = "PLAYLIST";

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen for the tapped row. CLEAR_TOP brings an existing episode
		// activity to the front instead of stacking another. The index equals the position while
		// listOffset is 0, and a negative index opens nothing.
		int index = position + listOffset;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4763_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(TRACK_INDEX, index);
			intent.putExtra(PLAYLIST, playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Used as the group id of each context menu entry; the item id holds the row position, which
	 * onContextItemSelected turns back into a playlist index.
	 */
	private static final int CONTEXT_MENU_TRACK = 15;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_SET_ALARM = 3;
	private static final int CONTEXT_MENU_PLAY_TRACK = 14;
	private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
	private static final int CONTEXT_MENU_REWIND_TRACK = 18;
	private static final int CONTEXT_MENU_STOP_TRACK = 17;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Added to list positions to get playlist indices; nothing here assigns it, so it stays 0 and
	 * positions equal indices.
	 */
	private int listOffset;

	/**
	 * Builds entries only for a valid playlist index. With the cache service bound, a remote,
	 * downloadable, not yet cached episode gets download, cancel, stream, pause, stop and rewind
	 * choices driven by its CacheState. Any other episode gets play, pause, stop, rewind and
	 * delete choices driven by the player state. Share and track info are added in every case;
	 * without the cache service they are the only entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (item != null && item.isDownloadable() && !item.isLocalFile()
						&& !audioCacheService.isLoaded(item.getUri())) {
					boolean offerDownloadAndPlay = false;
					String url = item.getUri();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getState(url);
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download-and-play is further hidden while it streams.
						if (state != CacheState.QUEUED
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING) {
							offerDownloadAndPlay = true;
						}
					}
					if (offerDownloadAndPlay) {
						CacheState state = audioCacheService.getState(item
								.getUri());
						if (state != CacheState.STREAMING) {
							menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY, info.position, 0,
									R.string.podcast_context_menu_download_and_play);
						}
						menu.add(CONTEXT_MENU_DOWNLOAD, info.position, 0,
								R.string.podcast_context_menu_download);
					}
					url = item.getUri();
					// Cancel appears only while the cache reports DOWNLOADING for this URL.
					boolean offerCancelDownload = audioCacheService != null
							&& audioCacheService.getState(url) == CacheState.DOWNLOADING;
					if (offerCancelDownload) {
						menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, info.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}
					boolean offerStream = false;
					url = item.getUri();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getState(url);
						// Streaming is offered unless the item is already streaming, downloading,
						// downloaded or playing.
						if (state != CacheState.STREAMING
								&& state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED
								&& state != CacheState.PLAYING) {
							offerStream = true;
						}
					}
					if (offerStream) {
						menu.add(CONTEXT_MENU_PLAY_TRACK, info.position, 0,
								R.string.podcast_context_menu_stream);
					}
					// Current means the service plays this same list and this row is its current
					// index; the pause, stop and service-position rewind choices depend on it.
					boolean isCurrent = this.audioService != null
							&& playlist.isSamePlaylist(this.audioService
									.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (isCurrent && this.audioService.isPlaying()) {
						menu.add(CONTEXT_MENU_PAUSE_TRACK, info.position,
								0, R.string.podcast_context_menu_pause);
					}
					if (isCurrent
							&& (this.audioService.isPlaying() || this.audioService
									.isPaused())) {
						menu.add(CONTEXT_MENU_STOP_TRACK, info.position, 0,
								R.string.podcast_context_menu_stop);
						if (this.audioService != null
								&& this.audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_REWIND_TRACK,
									info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					} else {
						// A row that isn't current gets rewind only when the cache holds a saved
						// position above 0 for its URI.
						int savePos = audioCacheService.getInt(item.getUri());
						if (savePos > 0) {
							menu.add(CONTEXT_MENU_REWIND_TRACK,
									info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					boolean isCurrent = this.audioService != null
							&& playlist.isSamePlaylist(this.audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// The player state comes from the playlist copy, which mergePlaylist updates
					// from the service.
					PlayerState playerState = playlist.getPlayerState();
					if (!isCurrent || playerState != PlayerState.Playing) {
						menu.add(CONTEXT_MENU_TRACK, info.position, 0,
								R.string.podcast_context_menu_play);
					}
					if (isCurrent) {
						if (playerState == PlayerState.Playing
								|| playerState == PlayerState.Preparing) {
							menu.add(CONTEXT_MENU_PAUSE_TRACK, info.position,
									0, R.string.podcast_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(CONTEXT_MENU_STOP_TRACK, info.position, 0,
									R.string.podcast_context_menu_stop);
						}
						if (this.audioService != null
								&& this.audioService.getPosition() > 0) {
							menu.add(CONTEXT_MENU_REWIND_TRACK, info.position,
									0, R.string.podcast_context_menu_rewind);
						}
					} else {
						int savePos = audioCacheService.getInt(item.getUri());
						if (savePos > 0) {
							menu.add(CONTEXT_MENU_REWIND_TRACK, info.position,
									0, R.string.podcast_context_menu_rewind);
						}
					}
					// Delete is offered only for items whose file the cache reports as loaded.
					if (item != null && audioCacheService.isLoaded(item.getUri())) {
						menu.add(CONTEXT_MENU_DELETE, info.position, 0,
								R.string.podcast_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
			menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
		}
	}

	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		// The item id is the row position from onCreateContextMenu. An id of -1 and unknown groups
		// go to the superclass; every recognised group returns true even when its guard skipped
		// the action. Example: "Stream" on row 4 plays playlist index 4.
		boolean menuProcessed = false;
		int menuIndex = item.getItemId();
		if (menuIndex != -1) {
			menuIndex += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_TRACK:
				playTrack(menuIndex);
				com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Play", "Podcast4763");
				break;
			case CONTEXT_MENU_SET_RINGTONE:
				// The three ringtone groups act only when their enable flags are set.
				if (ringtoneMenuEnabled) {
					setRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_SET_NOTIFICATION:
				if (notificationMenuEnabled) {
					setRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_SET_ALARM:
				if (alarmMenuEnabled) {
					setRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(menuIndex);
						if (selectedItem != null) {
							String message = describeItem(selectedItem);
							if (message.length() == 0) {
								String appName = ActivityUtils
										.getActivityTitle(this, activityIndex);
								message = getString(R.string.listening_to) + " "
										+ appName;
							}
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT, message);
						} else { // selectedItem null
							String message = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, message, Toast.LENGTH_LONG)
									.show();
						}
					} else { // playlist null
						String message = getString(R.string.error_no_attached_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case CONTEXT_MENU_PLAY_TRACK:
				playTrack(menuIndex);
				com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Play", "Podcast4763");
				break;
			case CONTEXT_MENU_PAUSE_TRACK:
				// Pause is sent only when this row is the current track of the service's list, so
				// choosing it on a stale menu does nothing.
				if (this.audioService != null && playlist != null
						&& playlist.isSamePlaylist(this.audioService.getPlaylist())
						&& playlist.isCurrentIndex(menuIndex)) {
					this.audioService.refreshPlaylist();
					this.audioService.setActive(true);
					Intent intent = new Intent(this.audioService.getPauseAction());
					startService(intent);
				}
				break;
			// The current track is sought to 0 in the service and its saved resume point reset.
			// For any other row, only the saved resume point in the cache is reset to 0. The rows
			// are redrawn whenever either happened.
			case CONTEXT_MENU_REWIND_TRACK:
				if (this.audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(this.audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(menuIndex);
					boolean updated = false;
					if (isCurrent) {
						this.audioService.refreshPlaylist();
						this.audioService.setActive(true);
						this.audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist
									.getUriAt(menuIndex), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUriAt(menuIndex), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_STOP_TRACK:
				if (this.audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(menuIndex);
					if (isCurrent) {
						this.audioService.refreshPlaylist();
						this.audioService.setActive(true);
						Intent intent = new Intent(this.audioService.getStopAction());
						startService(intent);
					}
				}
				break;
			// Only the item is recorded here; the lookup itself starts when onPrepareDialog
			// prepares the progress dialog.
			case CONTEXT_MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(menuIndex);
					if (selectedItem != null) {
						boolean isStreaming = selectedItem.getTrackType()
								.isLiveStream();
						pendingTrackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(menuIndex);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// When the cache service is unbound the request goes as a DOWNLOAD
							// intent instead, whose AUTOPLAY extra carries the same value as the
							// third argument here; results arrive later as cache broadcasts.
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(menuIndex);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
							startService(intent);
						}
						com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Play", "Podcast4763");
					}
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(menuIndex);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(menuIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							// The intent path is used while the cache service is unbound; the
							// DELETED broadcast then produces the toast in
							// AudioCacheServiceReceiver.
							Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			menuProcessed = true;
		} else {
			menuProcessed = super.onContextItemSelected(item);
		}
		return menuProcessed;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play restarts the service on the playlist's current index, or on 0 when no playlist
			// is attached.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex()
										: 0);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(intent);
					com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Play", "Podcast4763");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction()));
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this list, previous and next go to the service;
				// otherwise only the local current index moves and the rows are redrawn, and
				// without a playlist a toast explains why nothing happens.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast4763.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getSkipAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast4763.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode playbackOrder = (playlist != null) ? playlist.getShuffleMode() : this.getShuffleMode();
				// The shuffle box flips between SEQUENTIAL and SHUFFLE and stores the result in
				// the playlist only.
				if (playbackOrder == ShuffleMode.SEQUENTIAL) {
					playbackOrder = ShuffleMode.SHUFFLE;
				} else {
					playbackOrder = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(playbackOrder);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Each tap advances the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast
				// describing the new mode; with no playlist the cycle starts from OFF, so the
				// first tap selects ONE_TRACK.
				RepeatMode currentRepeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (currentRepeatMode) {
				case OFF:
					currentRepeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(currentRepeatMode, "Repeating current song.");
					break;
				case ONE_TRACK:
					currentRepeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(currentRepeatMode, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					currentRepeatMode = RepeatMode.OFF;
					setRepeatMode(currentRepeatMode, "Repeat is off.");
					break;
				}
			}
		}
	}
	
	/**
	 * Sends the current playlist, possibly null, to the manager's SAVE action under the same
	 * filename that LOAD reads; the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.action.SAVE", null, this,
				Podcast4763_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
				"Podcast4763_playlist.json");
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST",
				playlist);
		startService(intent);
	}
	
	/**
	 * Binds only when neither connected nor connecting. The flag is set before bindService, so
	 * onStart and an AUTOPLAY broadcast arriving together bind just once; onStop resets both flags
	 * after unbinding.
	 */
	final void bindAudioService() {
		if (!serviceConnected && !serviceConnecting) {
			serviceConnecting = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection,
					BIND_AUTO_CREATE);
		}
	}

	Runnable positionUpdater = new PlaylistProgressRunnable(this);

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so updateListView can restore the same scroll position on the next
		// list update.
		this.saveListPosition();
		com.mivorio.dev49095.app192789.ActivityTracker.onPause();
		com.mivorio.dev49095.app192789.ActivityTracker.onPause();
		configChanging = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState runs before onResume, so the state it read is applied here once
		// and then discarded.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		com.mivorio.dev49095.app192789.ActivityTracker.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog view exists; otherwise onCreate reads
		// the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();

		com.mivorio.dev49095.app192789.ActivityTracker.onStart();

		ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);

		// Binds the playback and cache services, then registers the four receivers, each guarded
		// so repeated starts never bind or register twice. Every filter adds CATEGORY_DEFAULT;
		// under Android's matching rules a broadcast without categories still matches such a
		// filter.
		playMode = PodcastPreferences.getPlayMode(this);

		bindAudioService();
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			this.bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter
					.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4763.AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter
					.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter
					.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4763.AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4763.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		com.mivorio.dev49095.app192789.Analytics.trackPageView(this, "Podcast");
	}

	@Override
	public void onBackPressed() {
		com.mivorio.dev49095.app192789.ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist only when it came from the manager and the manager is not saving or
		// expanding, so a save doesn't race an operation in progress.
		if (playlistIsExpandable && !Podcast4763_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		// A bind still pending is unbound too, because bindService was already issued for it.
		if (serviceConnected || serviceConnecting) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceConnecting = false;
		}
		
		// The adapter drops its cache reference before the cache service is unbound, so rows drawn
		// later don't query it.
		PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
		if (adapter != null) {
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped, to be looked up again when needed.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		com.mivorio.dev49095.app192789.ActivityTracker.onStop();
		com.mivorio.dev49095.app192789.Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels an unfinished track info lookup and drops its item, then releases the album art
		// drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// The share provider gets its intent once, when the menu is created; with
		// shareActionEnabled false the share item is removed.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner deferred by
		// showRefreshProgress starts as soon as the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Replaces the refresh item with the progress layout, or, before the menu exists, records the
	 * wish in startProgressWhenReady; that flag is saved across recreation and checked in
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared in both cases, so a deferred spinner never starts after the work it stood for
		// has finished.
		startProgressWhenReady = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the list returns to it once the expanded
			// playlist arrives and updateListView restores it.
			saveListPosition();
			expandPlaylist();
			com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Refresh", "Podcast4763");
			com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
		{
			ShuffleMode playbackOrder = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(playbackOrder);
				handled = true;
			}
			break;
		}
		case R.id.shuffle_mode_off:
		{
			ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(playbackOrder);
				handled = true;
			}
			break;
		}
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
			if (playlist != null && audioService != null) {
				boolean playlistMatches = playlist.isSamePlaylist(audioService
						.getPlaylist());
				// Opens the episode screen only when the service plays this list and it has a
				// current index; the same test in onPrepareOptionsMenu decides whether the item is
				// visible at all.
				int index = playlist.getCurrentIndex();
				if (playlistMatches && index != -1) {
					Intent intent = new Intent(this, Podcast4763_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(TRACK_INDEX, index);
					intent.putExtra(PLAYLIST, playlist);
					this.startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track_available,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track_available,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			handled = true;
			break;
		}

		// Items not handled here go to ActivityUtils first and then to the superclass.
		if (!handled) {
			handled = ActivityUtils.handleOptionsItemSelected(this, item);
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean parentPrepare = false;
		MenuItem gotoCurrentTrackItem = menu
				.findItem(R.id.goto_current_track);
		// Hidden when either the playlist or the service is missing, or when the service plays a
		// different list or has no current index.
		if (gotoCurrentTrackItem != null && playlist != null && audioService != null) {
			boolean playlistMatches = playlist.isSamePlaylist(audioService
					.getPlaylist());
			int index = playlist.getCurrentIndex();
			gotoCurrentTrackItem.setVisible(playlistMatches && index != -1);
		} else if (gotoCurrentTrackItem != null) {
			gotoCurrentTrackItem.setVisible(false);
		}
		parentPrepare = super.onPrepareOptionsMenu(menu);
		return parentPrepare;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = factory
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(
							trackInfoView).setPositiveButton(R.string.ok,
							new FlagResetOnClickListener(this))
					.setOnCancelListener(
							new FlagResetOnCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			// An indeterminate progress dialog; its cancel listener receives this activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoListener(
					this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// TRACK_INFO fills the info view: the title falls back to the no_title string, and each of
		// artist, album, year, shoutcast and description shows its heading, rule and text only
		// when its field is non-empty. GETTING_TRACK_INFO starts the lookup for
		// pendingTrackInfoItem, so each showing of that dialog starts a new task.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						// The scroll task is posted, so it runs on the UI thread only after this
						// preparation has returned.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable scrollTask = new ScrollToPositionTask2(this, scrollView);
							scrollView.post(scrollTask);
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				boolean isStreaming = item.getTrackType()
						.isLiveStream();
				// Live streams are queried remotely by URI. An asset episode is read through a
				// file descriptor opened from the packaged assets. Any other episode is handed to
				// MetadataTask by URI. Each task is stored in trackInfoTask so onDestroy can
				// cancel it.
				if (isStreaming) {
					pendingTrackInfoItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					final Podcast4763 podcast  = this;
					pendingTrackInfoItem = item;
					TrackMetadataCallback2 callback = new TrackMetadataCallback2(this, item);
					if (item.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(callback);
						trackInfoTask = extractTask;
						try {
							String packagedFilename = item.getUri();
							String folder = playlist.getFolder();
							String fullFilename = packagedFilename;
							// Example: folder F and URI ep1.mp3 open "F/ep1.mp3"; a null or empty
							// folder opens the URI alone.
							if (folder != null && !"".equals(folder)) {
								fullFilename = folder + "/" + packagedFilename;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(
									fullFilename);
							extractTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorRunnable3(podcast, item));
							}
						}
					} else {
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to look up, so an error toast is posted
				// and an analytics event records the missing AudioItem.
				if (uiHandler != null) {
					uiHandler.post(new UnableToastRunnable(this));
				}
				com.mivorio.dev49095.app192789.Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
		case DIALOG_ERROR:
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
		}
	}
}
