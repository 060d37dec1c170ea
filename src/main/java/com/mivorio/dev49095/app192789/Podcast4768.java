/*
 * A list screen for one podcast playlist. On creation it either asks the playlist manager service
 * to load or expand a saved playlist, or builds a fixed one from resource arrays. Results from the
 * manager, the audio service and the audio cache service come back through four receivers
 * registered in onStart and unregistered in onStop. The audio and cache services are bound in
 * onStart and unbound in onStop, and nearly every action checks audioService and audioCacheService
 * for null first. A tap opens the episode screen; a long press offers playback, download, share
 * and track info actions; the options menu drives refresh, shuffle and repeat.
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

public class Podcast4768 extends SherlockListActivity
implements View.OnClickListener{

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int NOT_ATTACHED_DIALOG_KEY = 0;
	private static final int TRACK_INFO_DIALOG_KEY = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_KEY = 3;

	/**
	 * Index of this activity, used to look up its title and its navigation item.
	 */
	int activityIndex = -1;

	/**
	 * Player type from the podcast preferences. Updated by onStart().
	 */
	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * Reused for status messages.
	 */
	private Toast toast = null;
	
	/**
	 * Keeps track of whether we've bound the audio service.
	 */
	boolean serviceBound = false;

	/**
	 * Keeps track of whether we've requested binding of the audio service.
	 */
	private boolean bindingRequested = false;

	/**
	 * Whether to offer setting the ringtone, notification sound and alarm sound from the
	 * context menu.
	 */
	private boolean ringtoneEnabled = false;
	/**
	 * Gate context menu groups 2 and 3 in onContextItemSelected, as ringtoneEnabled gates group 1.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Gates the share entry both when the context menu is built and when it is handled.
	 */
	private boolean contextShareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the action bar share item instead of wiring a share
	 * provider.
	 */
	private boolean shareActionEnabled = false;
	
	boolean blinkVisible = false;

	/**
	 * Used to post runnables to the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * This is the connection object (which defines callbacks) used to bind to the audio service.
	 */
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection4(this);
	
	/**
	 * This is the connection object (which defines callbacks) used to bind to the audio cache service.
	 */
	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);
	
	private ProgressTimer timeBlinker = new ProgressTimer(new VisibilityToggleRunnable(this));

	Runnable updateRunnable = new ProgressUpdateRunnable2(this);
	
	/**
	 * Saved and restored across recreation; onPrepareDialog fills the track info view only while
	 * this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose track info is being read. onPrepareDialog starts a reading task for it, and
	 * onSaveInstanceState stores it under GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * Vertical scroll offset of the track info dialog, captured in onSaveInstanceState and
	 * restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track info fields shown in the dialog; a null or empty value hides its heading, line and
	 * text view.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Task that reads the track info shown in the track info dialog.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * Holds saved state of list between orientation changes, etc.
	 */
	private Parcelable listState;

	/**
	 * The action bar item for reloading the playlist.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set to true to start the refresh progress animation once the options menu has been created.
	 */
	private boolean refreshPending;
	
	/**
	 * Used to restore refresh action between orientation changes.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Whether the playlist has to be expanded by the playlist manager.
	 */
	private boolean playlistExpandable;

	/**
	 * The text currently being displayed in the track_title text view.
	 */
	private String statusText;
	
	/**
	 * Its drawables are dropped in onDestroy.
	 */
	private ImageView backgroundImage;

	TextView currentTimeView;
	private TextView trackTitleView;
	
	/**
	 * Cleared in onStop; the audio service receiver skips position updates while it is null.
	 */
	SeekBar seekBar;
	
	/**
	 * Replaced by the playlist manager receiver when a load or expansion finishes, or built
	 * directly in onCreate for a fixed playlist.
	 */
	Playlist playlist;

	/**
	 * Added to list positions to get playlist indexes.
	 */
	private int playlistOffset;

	/**
	 * Set to null in onDestroy; every use is guarded by a null check.
	 */
	AudioService audioService;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
	
	/**
	 * Keeps track of whether we've bound the audio cache service.
	 */
	boolean audioCacheBound;
	
	/**
	 * True from the cache service bind request until onStop unbinds, so onStart never binds it
	 * twice.
	 */
	private boolean audioCacheBinding;
	
	/**
	 * Used to load track download status asynchronously.
	 */
	CacheStatusTask cacheLoadTask;
	
	CacheManager cacheManager;
	
	/**
	 * Contains the interface to the audio cache service. May be null if the audio cache service is not
	 * bound.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Used to receive play status and position broadcasts from the audio service.
	 */
	private Podcast4768$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Used to receive download status notifications from the audio cache service.
	 */
	private Podcast4768$AudioCacheServiceReceiver audioCacheReceiver;
	
	/**
	 * Used to receive ringtone set/set error broadcasts from the SetRingtoneService service.
	 */
	private Podcast4768$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Used to receive playlist load/save/error broadcasts from the PlaylistManager service.
	 */
	private Podcast4768$PlaylistManagerReceiver playlistManagerReceiver;

	// Fixed settings of this screen.
	static boolean hasSeekBarControls() {
		return false;
	}

	static boolean showsNowPlayingText() {
		return false;
	}

	static boolean isServiceActive() {
		return true;
	}

	static boolean showsTrackControls() {
		return false;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Takes milliseconds, as the position broadcasts supply them.
	 */
	static String formatTime(int millis) {
		return FormatUtils.formatMillis(millis);
	}

	static void logPlaybackStateRefreshed() {
		Log.d("Podcast4768", "Playback state refreshed.");
	}

	/**
	 * Redraws the rows once a service has connected.
	 */
	static void refreshList(Podcast4768 podcast) {
		// The cast assumes the list adapter is a BaseAdapter; redrawing re-reads each row's state.
		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Drops the cache service after it has disconnected.
	 */
	static void clearCacheService(Podcast4768 podcast) {
		podcast.audioCacheService = null;
	}

	/**
	 * Forgets the track info task once it has finished or been cancelled.
	 */
	static void trackInfoTaskEnded(Podcast4768 podcast) {
		podcast.trackInfoTask = null;
	}

	/**
	 * Shows newly read track info from the top of the dialog.
	 */
	static void resetTrackInfoScroll(Podcast4768 podcast) {
		podcast.trackInfoScrollY = 0;
	}

	/**
	 * The item whose track info was being read is no longer pending.
	 */
	static void clearPendingItem(Podcast4768 podcast) {
		podcast.trackInfoItem = null;
	}

	/**
	 * Builds the "listening to" text for an item, with its artist, album and date if known.
	 */
	private String describeItem(AudioItem item) {
		// Returns the empty string for a null item, or for an item with neither title nor URI;
		// callers fall back to the activity title then.
		String fullText = "";
		if (item != null) {
			final String listening = getString(R.string.listening_to);
			final String title = item.getTitle();
			if (title != null && title.length() > 0) {
				// Example: title "Ep 1", artist "A", an album "B" and no date give "<listening_to>
				// Ep 1 (A, B) <uri>".
				String description = listening + " " + title;
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String date = item.getPubDate();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasDate = date != null && date.length() > 0;
				// The parentheses are added only when at least one detail exists, and details are
				// joined with ", " in the order artist, album, date.
				if (hasArtist || hasAlbum || hasDate) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum)
							details = details + ", " + album;
						if (hasDate)
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasAlbum) {
						details = details + album;
						if (hasDate)
							details = details + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
									DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasDate) {
						details = details + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					description = details + ")";
				}
				// description starts with the listening text, so it is never empty here and a
				// space always separates it from the URI.
				fullText = (description.length() > 0 ? description + " " : description) + item.getUri();
			} else {
				// An untitled item with a URI gives "<listening_to> <uri>".
				final String url = item.getUri();
				if (url != null && url.length() > 0)
					fullText = listening + " " + item.getUri();
			}
		}
		return fullText;
	}

	/**
	 * Sets the repeat mode on the audio service and the playlist, stores it in the preferences and
	 * optionally shows a status message.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String statusMessage) {
		// The new mode goes to the service and to the playlist, each only if present, so whichever
		// one is missing keeps its old mode.
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}
		// Stored under REPEAT_MODE in a named preferences file, not in the activity's own
		// getPreferences file that holds the list position.
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity",
				MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newRepeatMode.name());
				// commit writes synchronously on the UI thread.
				editor.commit();
			}
		}
		
		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusMessage != null && statusMessage.length() > 0) {
				// One toast is created lazily and reused, so quick repeated taps replace its text
				// instead of queueing several toasts.
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(statusMessage);
					toast.show();
				}
			}
		}
	}

	void showStatusText(String text) {
		// Kept so onSaveInstanceState can restore the text after recreation, even when the view is
		// not found.
		statusText = text;
		// The view is looked up lazily; playTrack and onStop set trackTitleView to null so it is
		// found again.
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void showCurrentTime(String text) {
		// Looked up on first use and cached.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	boolean isDownloaded(String url) {
		// True only when the cache service is bound and a file exists at the path it maps the URL
		// to; an unbound service reports false.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	void startCacheLoadTask() {
		// Each call replaces cacheLoadTask with a new task; onStop cancels whichever one the field
		// holds.
		cacheLoadTask = new CacheStatusTask(this);
		if (cacheLoadTask != null)
			cacheLoadTask.execute();
	}

	private void playTrack(int position) {
		// position is a playlist index. The adapter is queried with the same number, so this
		// relies on list positions and playlist indexes coinciding.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// The service gets this playlist before the play intent so TRACK_INDEX refers to it.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			final Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", position);
			if (audioCacheService != null) {
				// The resume position saved per URI in the cache service; a negative value means
				// none, and rewind stores 0 so playback restarts from the beginning.
				final int seekPos = audioCacheService.getInt(item.getUri());
				if (seekPos >= 0)
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPos);
			}
			startService(intent);
			// Look the title view up again on next use
			trackTitleView = null;
			
			// If no bind is pending yet, the play intent itself is used to bind, and
			// bindingRequested stops onStart binding again.
			if (!serviceBound) {
				bindingRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Returns a description of a ringtone type for use in various prompts.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}		
	}

	/**
	 * Sets as the ringtone, notification, or alarm sound the audio item that was tapped.
	 */
	private void setAsRingtone(int listIndex, int ringtoneType) {
		// External storage must be mounted, otherwise a toast names the requested sound type and
		// nothing is sent.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			// Out-of-range indexes leave item null and fall through to the "could not get selected
			// item" toast.
			if (playlist.isValidIndex(listIndex))
				item = playlist.getItem(listIndex);
			if (item != null) {
				// Live streams have no file to set as a sound, so they are refused with a toast.
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
				} else {
					// The item, the playlist's folder and the sound type go to SetRingtoneService,
					// which reports back through SetRingtoneReceiver.
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", item);
					setRingtoneIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					setRingtoneIntent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_attached_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track the service is on as
	 * the current one.
	 */
	void mergePlaylist(Playlist newPlaylist) {
		// Does nothing when the service is unbound or the new playlist is null. If the service has
		// no playlist, the new one is handed over as it is.
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				// If the service still holds an object equal to this screen's playlist, the index
				// repair below is skipped and only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service playing some other playlist keeps it; the new playlist is not
					// handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is kept only while its item there matches the track
					// actually playing. Otherwise the playing item is searched in the new list,
					// first as an item, then by URI.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					// Example: the service's index is -1, but its current item sits at position 5
					// of the new list, so the new playlist's current index becomes 5. A result of
					// -1 leaves the index unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies play, pause or stop state so rows and context menus show the service's
				// state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Sets or updates the list adapter and restores the saved list position.
	 */
	void restoreListState(ListView listView) {
		// Only the null check uses the parameter; the rest works on getListView().
		if (listView == null)
			return;
		if (getListAdapter() == null) {
			// The adapter is created once with the playlist and the cache service, which may still
			// be null; later calls only swap these in.
			setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4768));
		} else {
			final PlaylistAdapter playlistListAdapter = (PlaylistAdapter)getListAdapter();
			if (playlistListAdapter != null) {
				playlistListAdapter.setPlaylist(playlist);
				if (audioCacheService != null)
					playlistListAdapter.setCacheManager(audioCacheService);
			}
		}

		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		
		if (preferences != null) {
			// Reads the position saved by saveListState; with nothing saved, 0 and 0 scroll to the
			// top.
			final int index = preferences.getInt("listIndex", 0);
			final int top = preferences.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}		
	}

	final void expandPlaylist() {
		// Sends the playlist manager a template built without tracks, plus the resource array ids
		// it expands from. Saving is done by the manager, which is why PLAYLIST_EXPANDED does not
		// save.
		final Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.EXPAND",
				null, this, Podcast4768_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistExpander(this)
			.setFolder("Podcast4768/podcast_playlist_192789_49095_4768")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(currentPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4768_Episode")
			.build();
		if (newPlaylist != null) {
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", newPlaylist);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4768_track_files);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4768_track_titles);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4768_track_descriptions);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4768_track_types);
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
					"Podcast4768_playlist.json");
			loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadIntent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR broadcast calls
			// hideRefreshProgress.
			showRefreshProgress();
		} else {
			// Without a template nothing is requested; the list is rebound to the current playlist
			// instead.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}
	
	final ShuffleMode currentPlaybackOrder() {
		// Gives the shuffle mode new and reloaded playlists start with; as set up here this is
		// SEQUENTIAL.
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
	
	@Override
	protected void onActivityResult(final int requestCode, final int result, final Intent data) {
		super.onActivityResult(requestCode, result, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				// Play hands the playlist to the service and plays its current index, or index 0
				// when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					final Intent playIntent = new Intent(audioService.getPlayAction());
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
							(playlist != null)? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(playIntent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4768");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					final Intent pauseIntent = new Intent(audioService.getPauseAction());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent = new Intent(audioService.getStopAction());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// While the service holds this playlist, previous and next go to the service.
				// Otherwise only the playlist's current index moves, and the rows are redrawn.
				if (isPlaylistPlaying()) {
					final Intent prevIntent = new Intent(audioService.getPreviousAction());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					final Intent nextIntent = new Intent(audioService.getSkipAction());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode newShuffleMode;
				// Toggles between SEQUENTIAL and SHUFFLE. Only the playlist is changed, and with
				// no playlist the click has no effect.
				if (((playlist != null) ? playlist.getShuffleMode() : currentPlaybackOrder()) == ShuffleMode.SEQUENTIAL) {
					newShuffleMode = ShuffleMode.SHUFFLE;
				} else {
					newShuffleMode = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(newShuffleMode);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : defaultRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; each step is
				// saved and shown in a toast by setRepeatMode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							"Repeating all songs.");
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
		// The group id picks the action, as assigned in onCreateContextMenu; unknown groups go to
		// the superclass.
		boolean stopContextPropagation = true;
		// The item id is the list position of the row
		final int listIndex = item.getItemId();
		if (listIndex != -1) {
			// Menu item ids hold list positions, and playlistOffset converts them to playlist
			// indexes.
			final int playlistIndex = playlistOffset + listIndex;
			switch (item.getGroupId()) {
			// Play (15) and stream (14) both go through playTrack; they differ only in when
			// onCreateContextMenu offers them.
			case 15:
			{
				playTrack(playlistIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4768");
			}
				break;
			case 14:
			{
				playTrack(playlistIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4768");
			}
				break;
			case 1:
			{
				if (ringtoneEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
				break;
			case 2:
			{
				if (notificationEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
				break;
			case 3:
			{
				if (alarmEnabled) {
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				}
			}
				break;
			case 6:
			{
				// Only records the item and shows the progress dialog; onPrepareDialog starts the
				// task that reads the info.
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						final boolean isLive = audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_KEY);
					}
				}
			}
				break;
			case 4:
			{
				if (contextShareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);
						if (audioItem != null) {
							String fullText = describeItem(audioItem);
							// describeItem returns empty text for an item with no title and no
							// URI, so the activity title is shared instead.
							if (fullText.length() == 0) {
								final String title = ActivityUtils.getActivityTitle(this, activityIndex);
								String listening = this.getString(R.string.listening_to);
								fullText = listening + " " + title;
							}
							// Launch sharing intent.
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, fullText);							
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
			}
				break;
			case 11:
			{
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						// With the cache service bound it is called directly; otherwise a DOWNLOAD
						// intent with AUTOPLAY true is sent, and the cache receiver starts
						// playback when DOWNLOADED arrives.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast4768");
					}
				}
			}
				break;
			case 12:
			{
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							// The plain download path sends AUTOPLAY false, so the cache receiver
							// does not play it when it finishes.
							final Intent downloadIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
			}
				break;
			case 13:
			{
				// A download can only be cancelled through a bound cache service; unbound, this
				// does nothing.
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
				break;
			case 19:
			{
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(playlistIndex);
					if (audioItem != null) {
						// Deleting falls back to a DELETE intent when the cache service is not
						// bound; the DELETED broadcast then shows a toast.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							final Intent deleteIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							deleteIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
			}
				break;
			case 16:
			{
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = false;
					// Pause (16) and stop (17) act only when the row is the service's current
					// track in the same playlist; otherwise nothing happens.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
						isCurrentPlaylist = true;
					if (isCurrentPlaylist) {
				        audioService.refreshPlaylist();
				        audioService.setActive(true);
						final Intent pauseIntent = new Intent(audioService.getPauseAction());
						startService(pauseIntent);
					}
				}
			}
				break;
			case 17:
			{
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
						isCurrentPlaylist = true;
					if (isCurrentPlaylist) {
				        audioService.refreshPlaylist();
				        audioService.setActive(true);
						final Intent stopIntent = new Intent(audioService.getStopAction());
						startService(stopIntent);
					}
				}
			}
				break;
			case 18:
			{
				// Rewind seeks to 0 when the row is the current track, and resets the saved resume
				// position to 0 either way, so a later playTrack does not resume mid-track.
				boolean seeked = false;
				boolean saved = false;
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex))
						isCurrentPlaylist = true;
					if (isCurrentPlaylist) {
				        audioService.refreshPlaylist();
				        audioService.setActive(true);
				        audioService.seekTo(0);
				        seeked = true;
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(playlistIndex), 0);
							saved = true;
						}
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUriAt(playlistIndex), 0);
						saved = true;
					}
					
					// Rows are redrawn only if something changed, so a rewind with both services
					// unbound has no effect.
					if (seeked || saved) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();						
					}
				}
			}
				break;
			default:
				stopContextPropagation = super.onContextItemSelected(item);
			}
		} else {
			stopContextPropagation = super.onContextItemSelected(item);
		}

		return stopContextPropagation;		
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		
		setContentView(R.layout.audio_list);
		Analytics.init(this);

		// The index is looked up only once; a value already set is kept.
		if (activityIndex == -1)
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActivityUtils.configureHomeButton(bar, false);
			ActivityUtils.setupNavigationList(bar, activityIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7F333333);

		boolean trackInfoPending = false;
		// Restores the track info dialog fields, the status text and the refresh flags written by
		// onSaveInstanceState.
		if (state != null) {
			showingTrackInfo = state.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			// Either an unfinished read or an open dialog marks track info as pending, which
			// changes the load age below.
			trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			statusText = state.getString("StatusText");
			if (statusText != null)
				showStatusText(statusText);
			refreshPending = state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		}
		// While the manager is already loading or expanding, no new request is sent; the spinner
		// is shown only for an expansion.
		final boolean playlistManagerBusy = Podcast4768_PlaylistManager.isLoadingOrExpanding(this);
		if (playlistManagerBusy) {
			// On a fresh start the expandability flags are recomputed; after recreation the
			// restored ones are kept.
			if (state == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4768_track_types,
						R.array.Podcast4768_track_files);
			}
			if (Podcast4768_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4768_track_types,
					R.array.Podcast4768_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// MAX_AGE_MILLISECS is 0 while a track info dialog is being restored and one day
				// otherwise; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
				long maxAge = 0;
				final Context context = this;
				if (!showingTrackInfo && !trackInfoPending) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				}

				final Intent loadIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.LOAD",
						null, context, Podcast4768_PlaylistManager.class);
				loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
						"Podcast4768_playlist.json");
				loadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				context.startService(loadIntent);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// bound at once, with no manager round trip.
				playlist = new PlaylistExpander(this)
					.setFolder("Podcast4768/podcast_playlist_192789_49095_4768")
					.setTracks(this, R.array.Podcast4768_track_files, R.array.Podcast4768_track_titles,
							R.array.Podcast4768_track_descriptions, R.array.Podcast4768_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(currentPlaybackOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4768_Episode")
					.build();
				restoreListState(listView);
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final View audioControls = findViewById(R.id.contentLayout);
		ActivityTracker.onCreate();
		StartupHelper.showAds(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
    						ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(menu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		// The row's position is stored below as each item id, and onContextItemSelected reads it
		// back.
		final int listIndex = menuInfo.position;
		final int playlistIndex = playlistOffset + listIndex;
		// An invalid index, or no playlist, leaves the menu empty with no header.
		if (playlist != null && playlist.isValidIndex(playlistIndex)) {
			final AudioItem audioItem = playlist.getItem(playlistIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only share and track info are offered.
			if (audioCacheService != null) {
				// This branch covers remote downloadable items not yet cached; cached, local or
				// non-downloadable items use the else branch.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
						&& !audioCacheService.isLoaded(audioItem.getUri())) {
					final String downloadUrl = audioItem.getUri();
					boolean canDownload = false;
					if (audioCacheService != null) {
						final CacheState state = audioCacheService.getState(downloadUrl);
						// Example: in state STREAMING, download (12) is offered, but
						// download-and-play (11) is withheld by the check below.
						canDownload = state != CacheState.QUEUED && state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
					}
					if (canDownload) {
						if (audioCacheService.getState(audioItem.getUri()) != CacheState.STREAMING)
							menu.add(11, menuInfo.position, 0,
									R.string.podcast_context_menu_download_and_play);
						menu.add(12, menuInfo.position, 0,
								R.string.podcast_context_menu_download);
					}

					final String cancelUrl = audioItem.getUri();
					boolean isDownloading = (audioCacheService != null
							&& audioCacheService.getState(cancelUrl) == CacheState.DOWNLOADING);
					if (isDownloading) {
						menu.add(13, menuInfo.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}

					final String streamUrl = audioItem.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						final CacheState streamState = audioCacheService.getState(streamUrl);
						// QUEUED is not excluded here, so a queued item can still be streamed.
						canStream = streamState != CacheState.STREAMING && streamState != CacheState.DOWNLOADING
								&& streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING;
					}
					if (canStream)
						menu.add(14, menuInfo.position, 0,
								R.string.podcast_context_menu_stream);

					final boolean isCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);
					if (isCurrentTrack && audioService.isPlaying())
						menu.add(16, menuInfo.position, 0,
								R.string.podcast_context_menu_pause);
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, menuInfo.position, 0,
								R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, menuInfo.position, 0,
									R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getInt(audioItem.getUri()) > 0) {
						menu.add(18, menuInfo.position, 0,
								R.string.podcast_context_menu_rewind);
					}
				} else {
					final boolean isCurrentTrack = audioService != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);
					// The playlist's state is the one mergePlaylist copied from the service.
					final PlayerState playerState = playlist.getPlayerState();
					if (!isCurrentTrack || playerState != PlayerState.Playing)
						menu.add(15, menuInfo.position, 0,
								R.string.podcast_context_menu_play);
					if (isCurrentTrack) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing)
							menu.add(16, menuInfo.position, 0,
									R.string.podcast_context_menu_pause);
						if (playerState != PlayerState.Stopped)
							menu.add(17, menuInfo.position, 0,
									R.string.podcast_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0)
							menu.add(18, menuInfo.position, 0,
									R.string.podcast_context_menu_rewind);
					} else if (audioCacheService.getInt(audioItem.getUri()) > 0) {
						menu.add(18, menuInfo.position, 0,
								R.string.podcast_context_menu_rewind);
					}
					// Delete is offered only for items the cache service reports as loaded.
					if (audioItem != null && audioCacheService.isLoaded(audioItem.getUri()))
						menu.add(19, menuInfo.position, 0,
								R.string.podcast_context_menu_delete);
				}
			}
			if (contextShareEnabled) {
				menu.add(4, menuInfo.position, 0,
					R.string.audio_context_menu_share);
			}
			menu.add(6, menuInfo.position, 0, R.string.track_info_dialog_title);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialogs are created once per id and reused; onPrepareDialog refreshes their contents
		// each time they are shown.
		switch (id) {
		case NOT_ATTACHED_DIALOG_KEY:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_KEY:
			// Kept in a field because onPrepareDialog and onSaveInstanceState read views from it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new DialogResetClickListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this))
				.create();
			break;
		case GETTING_TRACK_INFO_DIALOG_KEY:
		{
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The share provider gets its intent only when the menu is built, so its text reflects the
		// track at that moment.
		if (shareActionEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenu.getActionProvider();
				// Set share history filename
				shareProvider.setShareHistoryFileName("share_history.xml");
				// Set share intent
				Intent shareIntent = buildShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActivityUtils.inflateOptionsMenu(inflater, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is started here, because showRefreshProgress only sets refreshPending then.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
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

		// A running track info task is cancelled so its callback does not act on a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int listIndex, long id) {
		// Any tap opens the episode screen with the index and the whole playlist; CLEAR_TOP brings
		// back an existing episode activity from the task instead of stacking another.
		final int playlistIndex = playlistOffset + listIndex;
		if (playlistIndex >= 0) {
			final Intent intent = new Intent(this, Podcast4768_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", playlistIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(listView, view, listIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean stopItemPropagation = false;
		// Items handled here stop propagation; the rest go to ActivityUtils and then to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent stopIntent = new Intent(audioService.getStopAction());
				startService(stopIntent);
			}
			stopItemPropagation = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			stopItemPropagation = true;
			break;
		case R.id.refresh:
			// Save the previous list index and top location
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4768");
			Analytics.trackEvent("Podcast", "Refresh", null);
			stopItemPropagation = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			stopItemPropagation = true;
			break;
		case R.id.shuffle_mode_on:
		{
			final ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			// The shuffle items change only the playlist, and are not consumed when there is no
			// playlist.
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
				stopItemPropagation = true;
			}
		}
			break;
		case R.id.shuffle_mode_off:
		{
			final ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
				stopItemPropagation = true;
			}
		}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				stopItemPropagation = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				stopItemPropagation = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				stopItemPropagation = true;
			}
			break;
		case R.id.goto_current_track:
			boolean validRequest = true;
			// Uses the same test as onPrepareOptionsMenu; if the menu was built earlier and the
			// state changed since, the toast covers it.
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int listIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && listIndex != -1) {
					final Intent intent = new Intent(this, Podcast4768_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", listIndex);
					intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				} else {
					validRequest = false;
				}				
			} else {
				validRequest = false;
			}
			if (!validRequest) {
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			}
			stopItemPropagation = true;
			break;
		default:
			break;
		}
		if (!stopItemPropagation &&
			ActivityUtils.handleOptionsItemSelected(this, item))
			stopItemPropagation = true;

		if (!stopItemPropagation)
			stopItemPropagation = super.onOptionsItemSelected(item);
		
		return stopItemPropagation;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the scroll position, the player state and the current track every time the screen
		// leaves the foreground.
		saveListState();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == TRACK_INFO_DIALOG_KEY) {
			
			// Each field toggles its heading, separator line and text view together, so empty
			// fields leave no gap.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						trackInfoTitleView.setText(trackInfoTitle);
					else
						trackInfoTitleView.setText(getString(R.string.no_title));
				}
				
				View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoArtistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoArtistHeading != null)
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					if (trackInfoArtistLine != null)
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					if (trackInfoArtistView != null) {
						trackInfoArtistView.setText(trackInfoArtist);
						trackInfoArtistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoArtistHeading != null)
						trackInfoArtistHeading.setVisibility(View.GONE);
					if (trackInfoArtistLine != null)
						trackInfoArtistLine.setVisibility(View.GONE);
					if (trackInfoArtistView != null)
						trackInfoArtistView.setVisibility(View.GONE);
				}

				View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView trackInfoAlbumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoAlbumHeading != null)
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					if (trackInfoAlbumLine != null)
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					if (trackInfoAlbumView != null) {
						trackInfoAlbumView.setText(trackInfoAlbum);
						trackInfoAlbumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoAlbumHeading != null)
						trackInfoAlbumHeading.setVisibility(View.GONE);
					if (trackInfoAlbumLine != null)
						trackInfoAlbumLine.setVisibility(View.GONE);
					if (trackInfoAlbumView != null)
						trackInfoAlbumView.setVisibility(View.GONE);
				}
				
				View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView trackInfoYearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoYearHeading != null)
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					if (trackInfoYearLine != null)
						trackInfoYearLine.setVisibility(View.VISIBLE);
					if (trackInfoYearView != null) {
						trackInfoYearView.setText(trackInfoYear);
						trackInfoYearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoYearHeading != null)
						trackInfoYearHeading.setVisibility(View.GONE);
					if (trackInfoYearLine != null)
						trackInfoYearLine.setVisibility(View.GONE);
					if (trackInfoYearView != null)
						trackInfoYearView.setVisibility(View.GONE);
				}
				
				View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView trackInfoShoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoShoutcastHeading != null)
						trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
					if (trackInfoShoutcastLine != null)
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					if (trackInfoShoutcastView != null) {
						trackInfoShoutcastView.setText(trackInfoShoutcast);
						trackInfoShoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoShoutcastHeading != null)
						trackInfoShoutcastHeading.setVisibility(View.GONE);
					if (trackInfoShoutcastLine != null)
						trackInfoShoutcastLine.setVisibility(View.GONE);
					if (trackInfoShoutcastView != null)
						trackInfoShoutcastView.setVisibility(View.GONE);
				}
				
				View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView trackInfoDescriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoDescriptionHeading != null)
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					if (trackInfoDescriptionLine != null)
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					if (trackInfoDescriptionView != null) {
						trackInfoDescriptionView.setText(trackInfoDescription);
						trackInfoDescriptionView.setVisibility(View.VISIBLE);
					
						final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new ScrollToPositionRunnable2(this, scroller));
					}
				} else {
					if (trackInfoDescriptionHeading != null)
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					if (trackInfoDescriptionLine != null)
						trackInfoDescriptionLine.setVisibility(View.GONE);
					if (trackInfoDescriptionView != null)
						trackInfoDescriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == GETTING_TRACK_INFO_DIALOG_KEY) {
			// Preparing this dialog is what starts reading: live streams are queried remotely by
			// URI, assets are read from an asset file descriptor, and other items by URI.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					final StreamInfoListener infoCallback = new StreamInfoListener(this, audioItem);
					final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(infoCallback);
					trackInfoTask = remoteTask;
					remoteTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					final TrackMetadataCallback3 infoCallback = new TrackMetadataCallback3(this, audioItem);
					if (audioItem.isAsset()) {
						final MetadataExtractTask extractTask = new MetadataExtractTask(infoCallback);
						trackInfoTask = extractTask;
						try {
							final String fileName = audioItem.getUri();
							final String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "f" and file "ep1.mp3" give "f/ep1.mp3"; a null or
							// empty folder leaves just "ep1.mp3".
							final String fullPath = (folder != null && !"".equals(folder))? folder + "/" + fileName
									: fileName;
							final AssetFileDescriptor fileDescriptor = getAssets().openFd(fullPath);
							extractTask.execute(fileDescriptor);
						} catch (IOException ioErr) {
							ioErr.printStackTrace();
							// On failure the task and item are cleared, and the error runnable is
							// posted instead of run while the dialog is still being prepared.
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null)
								uiHandler.post(new TrackInfoErrorRunnable5(this, audioItem));
						}
					} else {
						final MetadataTask metadataTask = new MetadataTask(infoCallback);
						trackInfoTask = metadataTask;
						metadataTask.execute(audioItem.getUri());
					}
				}
				
			} else {
				// A missing item also reports failure through a posted runnable.
				if (uiHandler != null)
					uiHandler.post(new TrackInfoFailureRunnable(this));
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");									
			}
		}
		else if (dialogId == NOT_ATTACHED_DIALOG_KEY) {
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem currentSongItem = menu.findItem(R.id.goto_current_track);
		if (currentSongItem != null) {
			boolean showCurrentSong = false;
			// The jump-to-current-track item is shown only when the service holds this playlist
			// and the playlist has a current index.
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				final int listIndex = playlist.getCurrentIndex();
				if (isCurrentPlaylist && listIndex != -1) {
					showCurrentSong = true;
				}				
			}
			currentSongItem.setVisible(showCurrentSong);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume applies it, once the adapter may have been set.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared after use so a later onResume does not jump back to an old position.
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Stored only while a read is pending; onCreate treats its presence as pending track info.
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while the dialog is showing; otherwise the last
		// captured value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			final View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();

		ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);
		
		// Reloaded on each start so a change made in the preferences screen takes effect.
		playMode = PodcastPreferences.getPlayMode(this);

		bindAudioService();
		
		// The two flags stop a second bind while one is bound or pending; onStop clears both.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), audioCacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start; onStop unregisters it and sets
		// it to null so the next start registers it again.
		if (audioCacheReceiver == null) {
			final IntentFilter audioCacheFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			audioCacheFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4768$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, audioCacheFilter);
			}
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4768$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			final IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4768$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter listingManagerFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_LOADED");
			listingManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			listingManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_SAVED");
			listingManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			listingManagerFilter.addAction("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.broadcast.ERROR");
			listingManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4768$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, listingManagerFilter);
			}			
		}
		Analytics.trackPageView(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Podcast4768_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		// A pending bind is unbound too, since bindService has already been called for it.
		if (serviceBound || bindingRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingRequested = false;
		}
	
		final PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
		if (playlistAdapter != null) {
			// The adapter stops using the cache service before it is unbound.
			playlistAdapter.setCacheManager(null);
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
		
		// Views are looked up again on the next use, and the spinner is hidden so it does not
		// outlive the start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Saves the list position and the playlist state in the activity preferences.
	 */
	private void saveListState() {
		// Stores the first visible row and its top in pixels; for example, a top of -30 means that
		// row is scrolled 30 pixels above the list's edge.
		final int index = getListView().getFirstVisiblePosition();
		final View firstRow = getListView().getChildAt(0);
		final int top = (firstRow == null)? 0 : firstRow.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current track are written only while a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Stops the indeterminate progress indicator in the options menu refresh action item.
	 * Must be called from UI thread!
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Also clears a deferred request, so a spinner asked for before the menu existed never
		// starts later.
		refreshPending = false;
	}

	private Intent buildShareIntent() {
		String fullText = "";
		
		// An active service supplies the text: "<listening_to> <now playing>", with the no_track
		// placeholder left out, followed by the current item's URI.
		if (audioService != null && audioService.isActive()) {
			final String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track))) {
				fullText = getString(R.string.listening_to) + " " + trackName;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (fullText.length() > 0)
					fullText = fullText + " ";
				fullText = fullText + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			fullText = describeItem(audioItem);	
		}
		
		if (fullText.length() == 0) {
			final String title = ActivityUtils.getActivityTitle(this, activityIndex);
			String listening = this.getString(R.string.listening_to);
			fullText = listening + " " + title;
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, fullText);
		
		return shareIntent;
	}
	
	/**
	 * Starts an indeterminate progress animation in the options menu refresh action item,
	 * or defers it until the options menu has been created.
	 */
	private void showRefreshProgress() {
		// Without the menu item yet, the request is remembered and onCreateOptionsMenu starts the
		// spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	final void savePlaylist() {
		// Sends the current playlist, possibly null, to the manager with the same file name used
		// to load it; the manager answers with PLAYLIST_SAVED.
		final Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.Podcast4768.PlaylistManager.action.SAVE",
				null, this, Podcast4768_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", "Podcast4768_playlist.json");
		saveIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(saveIntent);
	}
	
	/**
	 * Binds the audio service, if not bound or requested already.
	 */
	final void bindAudioService() {
		// Both flags are checked so calls from onStart and from the cache receiver's autoplay path
		// bind at most once; player type 2 matches the play intents.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			final Intent bindIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			bindIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}		
	}
	
	final boolean isPlaylistPlaying() {
		boolean result;

		// Only compares the two playlists; it is true even while the service is paused or stopped
		// on this playlist.
		if (audioService != null && playlist != null) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		} else {
			result = false;
		}
		
		return result;
	}
}
