/*
 * Runs a podcast episode list screen: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and forwards play, pause, skip, download, rewind and delete requests to a bound
 * audio service and audio cache service. onStart binds both services and registers four broadcast
 * receivers. onStop saves the playlist, unbinds the services and unregisters the receivers, so
 * callbacks reach this screen only while it is started. Loading and expanding the playlist run in
 * a separate manager service, whose broadcasts come back through attachPlaylist and
 * restoreListState. The list scroll position is kept in activity preferences, while dialog and
 * refresh state travel through the saved instance bundle.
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
import android.util.Log;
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

public class Podcast4765 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Each context-menu entry is tagged with a group id, and onContextItemSelected dispatches on
	 * that group. The entry's item id carries the list row position.
	 */
	private static final int SINGLE_TRACK_MENU_GROUP = 1;
	private static final int RINGTONE_MENU_GROUP = 2;
	private static final int ALARM_MENU_GROUP = 3;
	private static final int SHARE_MENU_GROUP = 4;
	private static final int TRACK_INFO_MENU_GROUP = 6;
	private static final int DOWNLOAD_PLAY_MENU_GROUP = 11;
	private static final int DOWNLOAD_MENU_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP = 13;
	private static final int PLAY_MENU_GROUP = 14;
	private static final int PLAY_FROM_CACHE_MENU_GROUP = 15;
	private static final int PAUSE_MENU_GROUP = 16;
	private static final int STOP_MENU_GROUP = 17;
	private static final int REWIND_MENU_GROUP = 18;
	private static final int DELETE_MENU_GROUP = 19;

	/**
	 * These ids are passed to showDialog. Id 0 is handled separately as the about dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Resolved in onCreate only while it is still -1. It selects the navigation entry and supplies
	 * the fallback title for sharing.
	 */
	int activityIndex = -1;

	Playlist playlist;
	/**
	 * Added to a list row position to turn it into a playlist index, in row clicks, context menus
	 * and their actions.
	 */
	private int listOffset;
	/**
	 * Decides whether the options menu keeps the refresh item. Outside restored state it is set
	 * only for an expandable playlist.
	 */
	private boolean refreshNeeded;
	/**
	 * Set when a refresh starts before the menu item exists, so that onCreateOptionsMenu can show
	 * the spinner once the item is there.
	 */
	private boolean refreshInProgress;
	private boolean playlistExpandable;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;

	/**
	 * Scroll state of the list, carried from onRestoreInstanceState to onResume and cleared once
	 * it has been applied.
	 */
	private Parcelable listState;

	AudioService audioService;
	boolean serviceBound = false;
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);
	/**
	 * Marks a bind call that has not been undone yet. bindAudioService uses it to skip a second
	 * bind, and onStop uses it to unbind even if the connection never completed.
	 */
	private boolean audioServiceBinding = false;
	private Podcast4765$AudioServiceReceiver audioServiceReceiver;
	private PlayMode playMode = PlayMode.STREAM;
	private Podcast4765$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4765$PlaylistManagerReceiver playlistManagerReceiver;

	boolean audioCacheBound;
	private ServiceConnection cacheServiceConnection = new PodcastCacheServiceConnection(this);
	/**
	 * Same pending-bind flag for the cache service connection, checked in onStart and cleared in
	 * onStop.
	 */
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private Podcast4765$AudioCacheServiceReceiver cacheServiceReceiver;
	CacheManager cacheManager;
	PodcastListCacheSyncTask cacheTask;

	private MenuItem refreshMenuItem;
	private boolean singleTrackMenuEnabled = false;
	private boolean ringtoneMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;

	private static final ShuffleMode DEFAULT_SHUFFLE_MODE = ShuffleMode.SEQUENTIAL;

	boolean blinkVisible = false;
	/**
	 * The item whose info is being fetched. It is saved in the bundle, so a lookup in progress
	 * restarts after the activity is recreated.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Track info texts saved across recreation. onPrepareDialog reads them to fill the info
	 * dialog, and an empty or null text hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	// Controls
	private TextView trackTitleView;
	private ImageView albumArtView;
	SeekBar positionBar;
	TextView elapsedTimeView;
	private String statusText;
	private Toast statusToast = null;
	private final Handler mainHandler = new Handler();

	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastTitleBlinkTask(this));
	Runnable progressUpdater = new PodcastProgressTask(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates the adapter on first use; otherwise it points the existing adapter at the current
	 * playlist and cache service. It then scrolls to the row index and pixel offset that
	 * saveListState stored, or to row 0 with offset 0 if none are stored. The argument only has to
	 * be non-null; the scrolling itself uses getListView().
	 */
	void restoreListState(ListView podcastList) {
		if (podcastList != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter a = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4765);
				setListAdapter(a);
			} else {
				PlaylistAdapter a = (PlaylistAdapter)getListAdapter();
				if (a != null) {
					a.setPlaylist(playlist);
					// A null cache service is not passed on, so the adapter keeps the one it had;
					// onStop clears it explicitly.
					if (audioCacheService != null) {
						a.setCacheManager(audioCacheService);
					}
				}
			}
			SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
			if (pref != null) {
				int listIndex = pref.getInt("listIndex", 0);
				int listTop = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Keeps the text in statusText so it survives recreation, then updates the title view, which
	 * is looked up lazily. Until the layout has that view, only the stored text changes.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean isDownloaded(Podcast4765 podcast, String uri) {
		// True only when the cache service is bound, the uri is non-empty and the cache path for
		// that uri exists on disk.
		return podcast.audioCacheService != null && uri != null && uri.length() > 0 && new File(podcast.audioCacheService.getPath(uri)).exists();
	}

	static String formatTime(int millis) {
		return FormatUtils.formatMillis(millis);
	}

	// The audio service keeps repeating the cached list.
	static boolean isServiceActive() {
		return true;
	}

	static void logPlaybackStateRefreshed() {
		Log.d("Podcast4765", "Playback state refreshed.");
	}

	static void setElapsedText(Podcast4765 podcast, String text) {
		// The view is looked up on first use and cached on the activity; if the layout lacks it,
		// the text is dropped.
		if (podcast.elapsedTimeView == null) {
			podcast.elapsedTimeView = (TextView)podcast.findViewById(R.id.time_current);
		}
		if (podcast.elapsedTimeView != null) {
			podcast.elapsedTimeView.setText(text);
		}
	}

	// Redraws the rows once a service has connected.
	static void refreshList(Podcast4765 podcast) {
		BaseAdapter a = (BaseAdapter)podcast.getListAdapter();
		if (a != null) {
			a.notifyDataSetChanged();
		}
	}

	// The cache service is gone.
	static void clearCacheService(Podcast4765 podcast) {
		podcast.audioCacheService = null;
	}

	static void trackInfoTaskEnded(Podcast4765 podcast) {
		podcast.trackInfoTask = null;
	}

	static void clearPendingItem(Podcast4765 podcast) {
		podcast.trackInfoItem = null;
	}

	// New track info opens at its top.
	static void resetTrackInfoScroll(Podcast4765 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	// Hands a new playlist to the service, keeping its current track when it plays the same source.
	void attachPlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.validateState();
				// When the service's playlist differs from the one this screen shows, the current
				// track is carried over only if both playlists come from the same source. A
				// different source returns early and leaves the service untouched.
				if (!currentPlaylist.equals(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's index is kept if it still points at the item the
					// service is playing. Otherwise the playing item is looked up in the new list,
					// first by item and then by uri. Example: the service is at index 4 but is
					// playing an item that sits at index 2 of the new list, so the index becomes
					// 2.
					int trackIndex = currentPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if (track != null) {
							trackIndex = newPlaylist.indexOf(track);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Whenever the service already had a playlist, the new playlist takes on the
				// service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is reached even when the service had no playlist, in which case the new one is
			// installed without carrying over an index or state.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Builds a playlist shell with the folder, manual expand mode, the screen's shuffle mode and
	 * repeat off. It asks the manager service to expand that shell from the track resource arrays
	 * and save it to the json file afterwards, and the result arrives through
	 * PlaylistManagerReceiver. If the builder returns null, a toast is shown and the list is
	 * re-shown with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.EXPAND", null, this, Podcast4765_PlaylistManager.class);
		PlaylistExpander pe = new PlaylistExpander(this);
		Playlist p = pe.setFolder("Podcast4765/podcast_playlist_192789_49095_4765")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(currentShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4765_Episode")
			.build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4765_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4765_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4765_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4765_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4765_playlist.json");
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the spinner now, or flags it so it appears once the menu item exists.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Example: row 3 with offset 0 opens track 3. The whole playlist travels with the intent,
		// and CLEAR_TOP removes activities above an existing episode screen instead of stacking a
		// new one.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			Intent intent = new Intent(Podcast4765.this, Podcast4765_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist is the
	 * same source as this one.
	 */
	final boolean isPlayingThisPlaylist() {
		if (audioService != null && playlist != null) {
			return playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return false;
	}

	/**
	 * Maps a RingtoneManager type to the display name used in toasts. Any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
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
	 * Requires mounted external storage, a playlist and a valid index, and shows a toast for each
	 * one that is missing. Live streams are refused with a toast. Otherwise the item, its folder
	 * and the ringtone type are sent to SetRingtoneService, which reports back through
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE in a
	 * named preferences file. A non-empty statusText is shown through one reused toast, so
	 * repeated taps update a single message; the menu handlers pass null and show nothing.
	 */
	private void setRepeatMode(RepeatMode newMode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if (statusText != null && statusText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}

	/**
	 * Returns DEFAULT_SHUFFLE_MODE, which is SEQUENTIAL. The fallback chain of playlist, then
	 * service, then SEQUENTIAL runs only if that constant is null.
	 */
	final ShuffleMode currentShuffleMode() {
		ShuffleMode mode = DEFAULT_SHUFFLE_MODE;
		if (DEFAULT_SHUFFLE_MODE == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset, so restoreListState can return to the
	 * exact scroll spot, along with the playlist's player state name and current index. A list
	 * with no children stores offset 0.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null) ? 0 : listItem.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					int trackIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", trackIndex);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Makes trackIndex current, hands the playlist to the service and starts the service's play
	 * action with that index. When the cache service has a stored resume position, it is sent too.
	 * Nothing is sent without a service or when the adapter returns no item.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read through the adapter, so trackIndex must be a valid adapter position or
		// getItem may throw.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setActive(true);

				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);

				if (audioCacheService != null) {
					int seekTo = audioCacheService.getInt(item.getUri());
					// Only a stored value of 0 or more is sent as SEEK_TO.
					if (seekTo >= 0) {
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
					}
				}

				startService(intent);

				// Cleared so that setTrackTitle looks the view up again.
				trackTitleView = null;
				// Binds with the same play intent if not yet bound. The pending flag makes onStop
				// unbind even if the connection never completes.
				if (!serviceBound) {
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Asks the manager service to write the current playlist to the json file. Completion comes
	 * back as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.SAVE", null, this, Podcast4765_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4765_playlist.json");
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * While the service is active, the share text is the listening_to string, the now-playing text
	 * and the current item's uri. Example: now-playing text "Ep 5" and uri "ep5.mp3" give "L Ep 5
	 * ep5.mp3", where L is the listening_to text. Otherwise the playlist's current item is
	 * described, and if the text is still empty the activity title is used.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to) + " " + trackTitle;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0) { shareText += " "; }
				String trackInfo = item.getUri();
				shareText += trackInfo;
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
			String appName = ActivityUtils.getActivityTitle(this, activityIndex);
			shareText = getString(R.string.listening_to) + " " + appName;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Builds "L title (artist, album, date) uri", where L is the listening_to text, dropping any
	 * missing part and dropping the parentheses when all three are missing. Example: title T,
	 * album A, no artist or date, and uri u give "L T (A) u". Without a title the result is "L
	 * uri", or empty if the uri is empty as well.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String result = "";
		if (item != null) {
			String listeningToStr = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				result = listeningToStr + " " + title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getPubDate();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					result += " (";
					if (hasArtist) {
						result += artist;
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasYear) {
							// The pub date string is parsed and rendered as abbreviated date text
							// for the device locale.
							result += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasAlbum) {
						result += album;
						if (hasYear) {
							result += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if (hasYear) {
						result += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					result += ")";
				}
				// result already holds the title here, so a space always separates it from the
				// uri.
				if (result.length() > 0) {
					result += " ";
				}
				result += item.getUri();
			} else {
				String trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					result = listeningToStr + " " + item.getUri();
				}
			}
		}
		return result;
	}

	/**
	 * If the menu item exists, the spinner replaces it at once and the pending flag is cleared.
	 * Otherwise refreshInProgress stays set, and onCreateOptionsMenu calls back here once
	 * refreshMenuItem exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Safe to call with no menu item, since the pending flag is cleared either way; onStop relies
	 * on this.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Binds at most once per start, skipping while already bound or while a bind is pending. The
	 * player type value 2 is the same one the play button sends.
	 */
	final void bindAudioService() {
		if (!serviceBound && !audioServiceBinding) {
			audioServiceBinding = true;

			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Prev and next go through the service only when it
	 * plays this playlist; otherwise they just move this playlist's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) { return; }
		int id = v.getId();
		if (id == R.id.play) {
			// Play first hands this playlist to the service, switching the service to this
			// screen's list. With no playlist, index 0 is requested.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				startService(intent);

				Analytics.trackEvent("Podcast", "Play", "Podcast4765");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction());
				startService(intent);
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter a = (BaseAdapter)getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent intent = new Intent(audioService.getSkipAction());
				startService(intent);
			} else if (playlist != null) {
				playlist.next(AdvanceMode.MANUAL);
				BaseAdapter a = (BaseAdapter)getListAdapter();
				if (a != null) {
					a.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between SEQUENTIAL and SHUFFLE, and any other mode becomes SEQUENTIAL. Only
			// the playlist changes; neither the service nor the preferences are updated.
			ShuffleMode mode = (playlist != null) ? playlist.getShuffleMode() : currentShuffleMode();
			if (mode == ShuffleMode.SEQUENTIAL) {
				mode = ShuffleMode.SHUFFLE;
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
			if (playlist != null) {
				playlist.setShuffleMode(mode);
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
			// cycle starts from OFF, so the first tap sets ONE_TRACK.
			RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch(mode) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// An index that is already set is kept, so it is resolved only once.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}
		final ListView podcastList = getListView();

		registerForContextMenu(podcastList);

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean trackInfoPending = false;
		// Restores dialog and refresh state written by onSaveInstanceState. A saved pending item
		// means a track info lookup was running when the activity was destroyed.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// When no load is already running, this chooses between loading the saved expandable
		// playlist through the manager service and building a fixed playlist from the resource
		// arrays.
		if (!Podcast4765_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4765_track_types, R.array.Podcast4765_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				long maxAge = 0;
				// A normal start accepts a saved list up to one day old. While track info is
				// showing or pending, a max age of 0 is sent instead.
				if (!showingTrackInfo && !trackInfoPending) {
					// one day
					maxAge = DateUtils.DAY_IN_MILLIS;
				}
				Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.action.LOAD", null, this, Podcast4765_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4765_playlist.json");
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// A non-expandable playlist is built synchronously from the track arrays and shown
				// immediately, with no broadcast involved.
				PlaylistExpander pe = new PlaylistExpander(this);
				playlist = pe.setFolder("Podcast4765/podcast_playlist_192789_49095_4765")
					.setTracks(this, R.array.Podcast4765_track_files, R.array.Podcast4765_track_titles, R.array.Podcast4765_track_descriptions, R.array.Podcast4765_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(currentShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4765_Episode")
					.build();
				restoreListState(podcastList);
			}
		} else {
			// A load is already in flight, and its broadcast will supply the playlist. Without a
			// bundle the refresh flags are recomputed here, and the spinner is shown again if the
			// manager is expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4765_track_types, R.array.Podcast4765_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Podcast4765_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		View contentLayout = findViewById(R.id.contentLayout);

		ActivityTracker.onCreate();
		StartupHelper.showAds(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// This branch covers remote, downloadable items that are not yet cached. The else
				// branch covers local files, non-downloadable items and items already in the
				// cache.
				if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isLoaded(item.getUri())) {
					CacheState downloadState = audioCacheService.getState(item.getUri());
					// Download is offered unless the item is queued, downloading, downloaded or
					// playing. Download and play is also hidden while the item is streaming.
					boolean canDownload = downloadState != CacheState.QUEUED && downloadState != CacheState.DOWNLOADING
							&& downloadState != CacheState.DOWNLOADED && downloadState != CacheState.PLAYING;
					if (canDownload) {
						CacheState status = audioCacheService.getState(item.getUri());
						if (status != CacheState.STREAMING) {
							menu.add(
								DOWNLOAD_PLAY_MENU_GROUP,
								info.position,
								0,
								R.string.podcast_context_menu_download_and_play
							);
						}
						menu.add(DOWNLOAD_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_download);
					}
					boolean isDownloading = audioCacheService.getState(item.getUri()) == CacheState.DOWNLOADING;
					if (isDownloading) {
						menu.add(CANCEL_DOWNLOAD_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_cancel_download);
					}
					CacheState streamState = audioCacheService.getState(item.getUri());
					// Stream is hidden while the item is streaming, downloading, downloaded or
					// playing.
					boolean canStream = streamState != CacheState.STREAMING && streamState != CacheState.DOWNLOADING
							&& streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING;
					if (canStream) {
						menu.add(PLAY_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stream);
					}
					boolean isPlayingThisTrack = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isPlayingThisTrack = playlist.isCurrentIndex(trackIndex);
					}
					// Pause needs this row to be the service's current track of this playlist and
					// the service to be playing; stop also allows paused.
					if (isPlayingThisTrack && audioService.isPlaying()) {
						menu.add(PAUSE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_pause);
					}
					if (isPlayingThisTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(STOP_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else {
						// For any other track, rewind appears only when a stored resume position
						// above 0 exists.
						int seekTo = audioCacheService.getInt(item.getUri());
						if (seekTo > 0) {
							menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					boolean isPlayingThisTrack = false;
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						isPlayingThisTrack = playlist.isCurrentIndex(trackIndex);
					}
					// Here the playlist's own player state decides the entries, not the service's
					// isPlaying.
					PlayerState playerState = playlist.getPlayerState();
					// Play is offered unless this row is the current track and the playlist's
					// state is Playing.
					if (!isPlayingThisTrack || playerState != PlayerState.Playing) {
						menu.add(PLAY_FROM_CACHE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_play);
					}
					if (isPlayingThisTrack) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(PAUSE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(STOP_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					} else {
						int seekTo = audioCacheService.getInt(item.getUri());
						if (seekTo > 0) {
							menu.add(REWIND_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_rewind);
						}
					}
					// Delete appears only for items the cache service reports as loaded.
					if (item != null && audioCacheService.isLoaded(item.getUri())) {
						menu.add(DELETE_MENU_GROUP, info.position, 0, R.string.podcast_context_menu_delete);
					}
				}
			}
			if (shareMenuEnabled) {
				menu.add(SHARE_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
			}
			menu.add(TRACK_INFO_MENU_GROUP, info.position, 0, R.string.track_info_dialog_title);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int id = item.getItemId();

		if (id != -1) {
			result = true;
			int trackIndex = id + listOffset;

			switch (item.getGroupId()) {
			// The ringtone, notification and alarm entries act only when their enable flags are
			// set.
			case SINGLE_TRACK_MENU_GROUP:
				if (singleTrackMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case RINGTONE_MENU_GROUP:
				if (ringtoneMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_MENU_GROUP:
				if (alarmMenuEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_MENU_GROUP:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String shareText = buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								String appName = ActivityUtils.getActivityTitle(this, activityIndex);
								shareText = getString(R.string.listening_to) + " " + appName;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case TRACK_INFO_MENU_GROUP:
			{
				// Remembers the item and opens the progress dialog. onPrepareDialog then starts
				// the lookup task for trackInfoItem.
				AudioItem audioItem = null;
				if (playlist != null) {
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
			}
				break;
			// The request goes directly to the bound cache service, or is sent as a DOWNLOAD
			// intent with AUTOPLAY true when the service is not bound. Live streams and
			// non-downloadable items are skipped.
			case DOWNLOAD_PLAY_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean canDownload = audioItem.isDownloadable();
						if (canDownload && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
								startService(intent);
							}

							Analytics.trackEvent("Podcast", "Play", "Podcast4765");
						}
					}
				}
				break;
			// Same path as download-and-play, but with AUTOPLAY false.
			case DOWNLOAD_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						boolean canDownload = audioItem.isDownloadable();
						if (canDownload && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_MENU_GROUP:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY_MENU_GROUP:
				playTrackAt(trackIndex);

				Analytics.trackEvent("Podcast", "Play", "Podcast4765");
				break;
			case PLAY_FROM_CACHE_MENU_GROUP:
				playTrackAt(trackIndex);

				Analytics.trackEvent("Podcast", "Play", "Podcast4765");
				break;
			// Pause and stop act only when this row is the service's current track of this same
			// playlist.
			case PAUSE_MENU_GROUP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					boolean isPlayingThisTrack = playlist.isCurrentIndex(trackIndex);
					if (isPlayingThisTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
				break;
			case STOP_MENU_GROUP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					boolean isPlayingThisTrack = playlist.isCurrentIndex(trackIndex);
					if (isPlayingThisTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}
				break;
			// For the playing track, rewind seeks to 0 and clears its stored resume point. For any
			// other track only the stored point is reset to 0, which needs the cache service. The
			// rows are redrawn only if something changed.
			case REWIND_MENU_GROUP:
				if (audioService != null && playlist != null) {
					boolean isPlayingThisTrack = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						isPlayingThisTrack = playlist.isCurrentIndex(trackIndex);
					}
					boolean updated = false;
					if (isPlayingThisTrack) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						updated = true;
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
						}
					} else {
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(trackIndex), 0);
							updated = true;
						}
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Without a bound cache service, the delete is sent to the cache service as a DELETE
			// intent.
			case DELETE_MENU_GROUP:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackIndex);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item2.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
			// dialog's views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Podcast4765.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new DialogDismissListener(this))
				.setOnCancelListener(new DialogCancelListener2(this))
				.create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		case R.id.refresh:
				// The scroll position is saved first, so the list returns there when the expanded
				// playlist arrives.
				saveListState();
				expandPlaylist();
				result = true;

				Analytics.trackEvent("Podcast", "Refresh", "Podcast4765");
				Analytics.trackEvent("Podcast", "Refresh", null);
				break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			{
				// The shuffle items change only the playlist, whereas the repeat items also update
				// the service and the preferences.
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				if (playlist != null) {
					playlist.setShuffleMode(mode);
					result = true;
				}
			}
			break;
		case R.id.shuffle_mode_off:
			{
				ShuffleMode mode = ShuffleMode.SEQUENTIAL;
				if (playlist != null) {
					playlist.setShuffleMode(mode);
					result = true;
				}
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			// Opens the episode screen only when the service plays this playlist and a current
			// index exists; otherwise a toast is shown.
			if (playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isPlayingThisPlaylist && trackIndex != -1) {
					Intent intent = new Intent(this, Podcast4765_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", trackIndex);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		default:
			break;
		}

		if (!result) {
			result = ActivityUtils.handleOptionsItemSelected(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Scroll position and playback index are saved each time the screen leaves the foreground.
		saveListState();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
					if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
					if (artistText != null) { artistText.setText(trackInfoArtist); artistText.setVisibility(View.VISIBLE); }
				} else {
					if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
					if (artistLine != null) { artistLine.setVisibility(View.GONE); }
					if (artistText != null) { artistText.setVisibility(View.GONE); }
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
					if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
					if (albumText != null) { albumText.setText(trackInfoAlbum); albumText.setVisibility(View.VISIBLE); }
				} else {
					if (albumHeading != null) { albumHeading.setVisibility(View.GONE); }
					if (albumLine != null) { albumLine.setVisibility(View.GONE); }
					if (albumText != null) { albumText.setVisibility(View.GONE); }
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
					if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
					if (yearText != null) { yearText.setText(trackInfoYear); yearText.setVisibility(View.VISIBLE); }
				} else {
					if (yearHeading != null) { yearHeading.setVisibility(View.GONE); }
					if (yearLine != null) { yearLine.setVisibility(View.GONE); }
					if (yearText != null) { yearText.setVisibility(View.GONE); }
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
					if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); }
				} else {
					if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.GONE); }
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
					if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
					if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView trackScroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (trackScroller != null) {
							// Posted so the scroll runs after the scroll view has laid out the new
							// description.
							trackScroller.post(new ScrollToPositionTask3(this, trackScroller));
						}
					}
				} else {
					if (descriptionHeading != null) { descriptionHeading.setVisibility(View.GONE); }
					if (descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
					if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[]{item.getUri()});
				} else {
					trackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					boolean isAsset = item.isAsset();
					if (isAsset) {
						MetadataExtractTask task = new MetadataExtractTask(callback);
						trackInfoTask = task;
						try {
							String assetPath = item.getUri();
							// Asset paths are relative to the playlist folder. Example: folder F
							// and uri a.mp3 give F/a.mp3, while a null or empty folder leaves the
							// uri as it is.
							String assetDir = playlist != null ? playlist.getFolder() : null;
							if (assetDir != null && !"".equals(assetDir)) {
								assetPath = assetDir + "/" + assetPath;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
							task.execute(new AssetFileDescriptor[]{assetFd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoErrorTask3(this, item));
							}
						}
					} else {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item, the failure is reported asynchronously and recorded as an
				// analytics event.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoFailureTask(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		MenuItem gotoCurrentMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				result = isPlayingThisPlaylist && trackIndex != -1;
				gotoCurrentMenuItem.setVisible(result);
			} else {
				gotoCurrentMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackScroller = trackInfoView.findViewById(R.id.scrollview);
			if (trackScroller != null) {
				trackInfoScrollY = trackScroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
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

		if (!audioCacheBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			// The pending flag is set before binding so that onStop can unbind even if the
			// connection never arrives.
			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast4765$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter albumArtIntent = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			albumArtIntent.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			albumArtIntent.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			albumArtIntent.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			albumArtIntent.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			albumArtIntent.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4765$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, albumArtIntent);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter setRingtoneIntent = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntent.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			setRingtoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4765$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, setRingtoneIntent);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter listLoadCompletedIntent = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_LOADED");
			listLoadCompletedIntent.addAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			listLoadCompletedIntent.addAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_SAVED");
			listLoadCompletedIntent.addAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			listLoadCompletedIntent.addAction("com.mivorio.dev49095.app192789.Podcast4765.PlaylistManager.broadcast.ERROR");
			listLoadCompletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4765$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, listLoadCompletedIntent);
			}
		}

		Analytics.trackPageView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Podcast4765_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		if (serviceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			audioServiceBinding = false;
		}

		// The adapter drops its cache reference while the service is unbound. restoreListState
		// sets it again when it runs with a bound cache service.
		PlaylistAdapter a = (PlaylistAdapter)getListAdapter();
		if (a != null) {
			a.setCacheManager(null);
		}

		if (audioCacheBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			audioCacheBound = false;
			cacheServiceBinding = false;
		}

		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
		// AudioServiceReceiver checks positionBar for null, so position broadcasts have no effect
		// after this.
		positionBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop();
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
