/*
 * Shows one podcast's episode list and drives playback, downloads and track info for it through an
 * audio service, a cache service and a playlist manager service. onCreate either asks the manager
 * to load a saved playlist, or builds a fixed one from resource arrays; the manager's broadcasts
 * then set the playlist and fill the list. onStart binds both services and registers four
 * receivers, and onStop undoes this, so the service fields and receivers are live only between
 * those calls. Buttons, context menu items and option items send intents to the services or change
 * the shared playlist.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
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
import java.util.Date;

public class Podcast4761 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * This screen's position in the app's navigation list. It stays -1 until onCreate asks
	 * ActivityUtils for it, and is then used for the navigation bar and for the fallback share
	 * title.
	 */
	int activityIndex = -1;
	
	private static final String AUDIO_PLAYLIST_FILE = "Podcast4761_playlist.json";
	
	/**
	 * Sent to the manager's LOAD action as the maximum playlist age. onCreate sends 0 instead
	 * while track info is showing or pending.
	 */
	private static final long MAX_PLAYLIST_AGE = (DateUtils.DAY_IN_MILLIS * 1L);  // one day stale time

	/**
	 * Set when the spinner is requested before the options menu exists. onCreateOptionsMenu shows
	 * the spinner once it has found the refresh item. The flag is saved with the instance.
	 */
	private boolean startProgressWhenReady;
	
	private boolean retainingConfig;
	
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it from whether the playlist
	 * is expandable, and it is restored after recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True when the playlist comes from expansion rather than fixed resource tracks. onStop saves
	 * the playlist only in that case.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The refresh item found by onCreateOptionsMenu. It is null before the menu exists or when the
	 * refresh item was removed. Its action view carries the spinner.
	 */
	private MenuItem refreshMenuItem;
	
	private View trackInfoView;
	
	/**
	 * Track-info dialog state. It is saved and restored with the instance, so the dialog and its
	 * scroll offset survive recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is saved with the instance, and a non-null value
	 * after recreation makes onCreate request the playlist with age 0.
	 */
	AudioItem pendingTrackInfoItem;
	
	/**
	 * The playlist shown in the list. It is null until the manager broadcasts one or onCreate
	 * builds a fixed one. The receivers assign it directly.
	 */
	Playlist playlist;
	/**
	 * Callers check this for null before use. onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * The cache service. It also serves as the adapter's cache manager and stores a saved playback
	 * position per URI through getInt and putInt.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Held so that onDestroy can cancel the track-info task and onStop can cancel the cache sync
	 * task.
	 */
	TrackInfoTask trackInfoTask;
	CacheSyncTask cacheLoadTask;
	CacheManager cacheManager;
	
	private ImageView backgroundView;

	private Parcelable savedListState;
	
	private PlayMode playMode = PlayMode.STREAM;
	
	private static final int OK_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	private Podcast4761$AudioServiceReceiver audioServiceReceiver;
	
	private Podcast4761$AudioCacheServiceReceiver audioCacheReceiver;
	
	private Podcast4761$SetRingtoneReceiver ringtoneReceiver;

	private Podcast4761$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * A single toast reused for repeat-mode messages, so quick repeated taps update one toast
	 * rather than stacking new ones.
	 */
	private Toast toast = null;
	
	/**
	 * bindAudioService binds only when both flags are false. onStop unbinds when either flag is
	 * true, so a bind that is still in progress is also undone.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * The same bound/binding pair for the cache service, set in onStart and cleared in onStop.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * The last text put on the title line. It is saved with the instance and shown again by
	 * onCreate.
	 */
	private String statusText;
	
	/**
	 * Switches for the context and options menus. The ringtone, notification and alarm actions run
	 * only while their flags are set. Share rows appear only while shareMenuEnabled is set, and
	 * the action-bar share provider is used only when shareActionEnabled is set.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	
	boolean blinkVisible = false;
	/**
	 * Static so that getSelectedIndex can return it without an instance. onListItemClick sets it
	 * to the tapped track index.
	 */
	static int selectedIndex = -1;
	
	/**
	 * Posts track-info error handling back to the UI thread after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();

	private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
	private ServiceConnection audioCacheConnection = new PodcastCacheConnection(this);
	
	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkRunnable(this));
	
	Runnable progressUpdater = new PodcastProgressUpdater(this);
	
	/**
	 * Builds the text "<prefix> title (artist, album, date) uri". Inside the parentheses, empty
	 * parts are left out and the rest are joined with ", ". The parentheses are dropped when all
	 * three parts are empty. For example, title "Ep 1", no artist, album "Show" and a date give
	 * "<prefix> Ep 1 (Show, <short date>) <uri>". With no title, the result is the prefix plus the
	 * URI. With neither a title nor a URI, or with a null item, it is empty, and callers then fall
	 * back to the screen title.
	 */
	private String buildNowPlayingText (AudioItem item) {
		String result = "";
		
		if (item != null) {
			String prefix = getString(R.string.listening_to);
			
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String text = prefix + " " + title;
				
				String artist = item.getArtist();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				
				String album = item.getAlbum();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				
				String dateText = item.getPubDate();
				boolean hasDate = ((dateText != null) && (dateText.length() > 0));
				
				if (hasArtist || hasAlbum || hasDate) {
					StringBuilder sb = new StringBuilder(text);
					sb.append(" ");
					sb.append("(");
					
					if (hasArtist) {
						sb.append(artist);
						if (hasAlbum) {
							sb.append(", ");
							sb.append(album);
						}
						if (hasDate) {
							// DateParser's result is used directly, so any non-empty date text is
							// expected to parse. The output shows an abbreviated date with no
							// time.
							Date data = DateParser.parse(dateText);
							sb.append(", ");
							sb.append(DateUtils.formatDateTime(this, data.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
						}
					} else if (hasAlbum) {
						sb.append(album);
						if (hasDate) {
							Date data = DateParser.parse(dateText);
							sb.append(", ");
							sb.append(DateUtils.formatDateTime(this, data.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
						}
					} else if (hasDate) {
						Date data = DateParser.parse(dateText);
						sb.append(DateUtils.formatDateTime(this, data.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
					}
					
					sb.append(")");
					text = sb.toString();
				}
				
				// text always holds at least the prefix and title here, so a space always
				// separates it from the URI.
				if (text.length() > 0) {
					text += " ";
				}
				result = text + item.getUri();
			} else {
				title = item.getUri();
				if ((title != null) && (title.length() > 0))
					result = prefix + " " + item.getUri();
			}
		}
		
		return result;
	}
	
	/**
	 * Asks SetRingtoneService to install the item at the given position, passing the item, the
	 * playlist folder and the RingtoneManager type. The checks run in this order: external storage
	 * mounted, playlist present, valid index, not a live stream. The first check that fails shows
	 * a toast. ringtoneType must be one of the three types handled by ringtoneTypeLabel, or the
	 * label lookup throws. The outcome arrives later as a SetRingtoneService broadcast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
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
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Puts the current playlist into the list. The first call creates the PlaylistAdapter. Later
	 * calls swap the playlist into the existing adapter, along with the cache service when one is
	 * bound. The list then scrolls to the row and pixel offset stored by saveListPosition, or to
	 * (0, 0) when nothing was stored. The receivers call this after every playlist replacement.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4761));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheManager(audioCacheService);
				}
			}
			
			// These keys are written by saveListPosition in onPause and before a refresh, so the
			// list returns to where the user left it.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}
	
	/**
	 * Applies the mode to the service and to the playlist, and stores its enum name under
	 * REPEAT_MODE in a shared preferences file. A non-empty description is shown in the reused
	 * toast; the options menu passes null and stays silent.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
			if (sharedEditor != null) {
				sharedEditor.putString("REPEAT_MODE", mode.name());
				sharedEditor.commit();
			}
		}

		if ((description != null) && (description.length() > 0)) {
			if ((description != null) && (description.length() > 0)) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(description);
				toast.show();
			}
		}
		}
	}
	
	/**
	 * Stores the text in statusText first, so onSaveInstanceState keeps it even when the view
	 * cannot be found. The view is looked up again after playItem or onStop clear the cached
	 * reference.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The episode last opened from the list, or -1.
	 */
	static int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Downloaded files are played from the cache whenever the service holds this playlist.
	 */
	static boolean isServiceActive() {
		return true;
	}

	/**
	 * A service (re)connected: the rows are redrawn with its state.
	 */
	void refreshList() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	void clearCacheService() {
		audioCacheService = null;
	}

	void trackInfoTaskEnded() {
		trackInfoTask = null;
	}

	/**
	 * New track info opens at its top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * The status line shows the track now playing again once track info is done.
	 */
	void showNowPlaying() {
		if ((audioService != null) && audioService.isActive()) {
			setTrackTitle(audioService.getNowPlayingText());
		}
	}

	/**
	 * Finds the time view lazily in the same way as setTrackTitle, and skips the update when the
	 * layout has none.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty, and the file at the cache
	 * path for that URI exists on disk. Without the service it returns false even for files that
	 * are cached.
	 */
	final boolean isDownloaded(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Marks the position as current in the playlist, hands the playlist to the audio service, and
	 * starts playback at that index. Playback resumes at the position the cache service stored for
	 * the item's URI. Without a bound service, only the current index moves.
	 */
	private void playItem(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				audioService.setActive(true);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", position);
				
				if (audioCacheService != null) {
					int seekTo = audioCacheService.getInt(item.getUri());
					// A negative stored value means no SEEK_TO extra is sent. A rewind stores 0,
					// which is sent as SEEK_TO 0.
					if (seekTo >= 0)
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
				}

				startService(intent);

				// Cleared so that the next setTrackTitle looks the title view up again.
				trackTitleView = null;
				// The play intent doubles as the bind intent. serviceBinding is set first so that
				// bindAudioService and onStop both see a bind in progress.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE); 
				}
			}
		}
	}
	
	// Hands the given playlist to the audio service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens unless both the service and the new list exist.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.validateState();
				// If the service's list equals the activity's playlist field, the index search is
				// skipped and only the player state is copied. Otherwise the new list must be the
				// same playlist as the service's list, or the method returns and the service is
				// left as it was.
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service list's own current index is used first. If that index is -1, or
					// it points at a different item than the one playing, the playing item is
					// looked up in the new list, first with indexOf and then by URI. Example: the
					// service list says 4, but the playing item is now at 6 in the refreshed list,
					// so syncIndex becomes 6.
					int syncIndex = oldPlaylist.getCurrentIndex();
					if ((syncIndex == -1) || !AudioItem.isSameItem(oldPlaylist.getItem(syncIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							syncIndex = newPlaylist.indexOf(audioItem);
							if (syncIndex == -1) {
								syncIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							syncIndex = -1;
						}
					}
					// An index of -1, or one out of range for the new list, leaves the new list's
					// current index unchanged.
					if (newPlaylist.isValidIndex(syncIndex)) {
						newPlaylist.setCurrentIndex(syncIndex);
					}
				}
				// Copied so that the new list reports the same player state as the service.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no list, in which case it simply adopts the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its user-facing label. Any other value throws
	 * IllegalArgumentException, so callers pass only the alarm, notification or ringtone
	 * constants.
	 */
	private String ringtoneTypeLabel(int type) {
		String result = "";
		
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}
	
	/**
	 * Asks the manager service to rebuild the playlist from the resource arrays and then save it
	 * to the playlist file. The template playlist carries the asset folder, manual expand mode,
	 * the current shuffle order, repeat off and the episode activity's class name. The result
	 * comes back as a PLAYLIST_EXPANDED or ERROR broadcast, and either one hides the spinner shown
	 * here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.EXPAND", null, this, Podcast4761_PlaylistManager.class);
		
		Playlist workingPlaylist = new PlaylistExpander(this)
				.setFolder("Podcast4761/podcast_playlist_192789_49095_4761")
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4761_Episode")
				.build();
		
		// If no template can be built, no request is sent. A toast appears and the current list is
		// shown again.
		if (workingPlaylist != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", workingPlaylist);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4761_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4761_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4761_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4761_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshIndicator();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
		
	}
	
	/**
	 * Supplies the shuffle order given to playlists built or loaded by this activity and its
	 * receivers. Because result starts as SEQUENTIAL, that is the value returned.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode result = ShuffleMode.SEQUENTIAL;
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/**
	 * True only when both the service and the playlist exist and isSamePlaylist matches the
	 * service's list. The audio receiver, the prev and next buttons, and the menus use it to
	 * decide whether the service is playing this screen's list.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		
		if ((audioService != null) && (playlist != null)) {		
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		
		return result;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset, plus the playlist's player state and
	 * current index, in this activity's private preferences. Example: row 12 scrolled up by 30 px
	 * stores listIndex 12 and listTop -30. With no rows on screen, listTop stays 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int listTop = 0;
		if (itemView != null)
			listTop = itemView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Builds the text for the share intent. When the service is active, the text is the prefix and
	 * now-playing text, then the current item's URI. When the service is inactive, the playlist's
	 * current item is described by buildNowPlayingText.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			// The now-playing part is skipped when it is empty or equals the no-track placeholder,
			// leaving just the URI.
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to) + " " + title;
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (shareText.length() > 0)
					shareText += " ";
				
				shareText += item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		// The fallback is the prefix plus the screen title, so the shared text is never empty.
		if (shareText.length() == 0) {
			String title = ActivityUtils.getActivityTitle(this, activityIndex);
			shareText = getString(R.string.listening_to) + " " + title;
		}
		
		/** Creating the Intent that will be used by the ShareActionProvider. */
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return sendIntent;
	}
	
	/**
	 * Shows the spinner in the refresh item's action view when the menu already exists. Otherwise
	 * it records the request so that onCreateOptionsMenu can show the spinner later.
	 */
	private void showRefreshIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also clears any pending request, so a menu created later does not bring back an old spinner.
	 */
	final void hideRefreshIndicator() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Sends the current playlist to the manager service to be written to the playlist file. The
	 * PLAYLIST_SAVED broadcast that follows is matched by the receiver and does nothing.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.SAVE", null, this, Podcast4761_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Binds with a START intent only when no bind is done or pending, so repeated calls from
	 * onStart and the cache receiver do not stack binds.
	 */
	final void bindAudioService() {
		if (!serviceBound) {
			if (!serviceBinding) {
				serviceBinding = true;
				Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.audio.action.START"); 
				serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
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
	
	/**
	 * Handles the transport buttons. Play always hands this playlist to the service first and
	 * starts at its current index, or 0 with no playlist, so it can take over from another
	 * playlist. Pause and stop act on whatever the service is playing. All of these need a bound
	 * service.
	 */
	public void onClick(View v) {
		if (v == null)
			return;
		
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
				startService(intent);

				Analytics.trackEvent("Podcast", "Play", "Podcast4761");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
		} else if (id == R.id.prev) {
			// Prev and next control the service only while it holds this playlist. Otherwise they
			// just move the list's current index and redraw the rows.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction()));
			} else {
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getSkipAction()));
			} else {
				if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggle: SHUFFLE becomes SEQUENTIAL, and anything else becomes SHUFFLE. Only the
			// playlist is changed here.
			ShuffleMode currentOrder = (playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder();
			ShuffleMode newOrder = ShuffleMode.SHUFFLE;
			if (currentOrder == ShuffleMode.SHUFFLE)
				newOrder = ShuffleMode.SEQUENTIAL;
			if (playlist != null)
				playlist.setShuffleMode(newOrder);
			
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast at each step. With no
			// playlist it starts from OFF.
			RepeatMode currentRepeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (currentRepeatMode) {
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				}
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				}
			}
		}
	}
	
	/**
	 * Each menu item's id is the list row it was opened on, and its group id picks the action,
	 * matching what onCreateContextMenu added. Adding listOffset turns the row into a playlist
	 * index. An id of -1, or an unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		
		int currentIndex = item.getItemId();
		if (currentIndex != -1) {
			result = true;
			
			int position = listOffset + currentIndex;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneMenuEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationMenuEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmMenuEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case GROUP_SHARE: {
					 if (shareMenuEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareText = buildNowPlayingText(audioItem);
								
								if (shareText.length() == 0) {
									String title = ActivityUtils.getActivityTitle(this, activityIndex);
									shareText = getString(R.string.listening_to) + " " + title;
								}
								
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					 }
					break;
				}
				// Group 6 is the track-info entry. It only stores the item; the progress dialog's
				// onPrepareDialog then starts the lookup.
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							pendingTrackInfoItem = audioItem;
							showDialog(TRACK_INFO_PROGRESS_DIALOG);
						}
					}
					break;
				}
				case GROUP_DOWNLOAD_AND_PLAY: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only downloadable items that are not live streams are fetched. With the
						// cache service bound, the download is requested directly.
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					        if (audioCacheService != null) {
					        	audioCacheService.download(audioItem.getUri(), false, true);
					        } else {
					        	// Without a bound service, this intent starts the cache service
					        	// with AUTOPLAY. Its DOWNLOADED broadcast then lets the cache
					        	// receiver start playback.
					        	Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
					        	intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
					        	startService(intent);
					        }
					        Analytics.trackEvent("Podcast", "Play", "Podcast4761");
						}
					}
					break;
				}
				case GROUP_DOWNLOAD: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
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
					break;
				}
				case GROUP_CANCEL_DOWNLOAD: {
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
					        	audioCacheService.cancelDownload(audioItem.getUri());
							}
					    }
					}
					break;
				}
				// Stream and Play both go through playItem; only the menu label differs.
				case GROUP_STREAM: {
					playItem(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast4761");
					break;
				}
				case GROUP_PLAY: {
					playItem(position);
					Analytics.trackEvent("Podcast", "Play", "Podcast4761");
					break;
				}
				case GROUP_PAUSE: {
					if (audioService != null) {
						boolean isPlayingThis = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
						// Pause acts only on the row that is the current item of the playlist the
						// service holds. The service list is refreshed and activated before the
						// intent is sent. Stop below follows the same rule.
						if (isPlayingThis && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setActive(true);
							startService(new Intent(audioService.getPauseAction()));
						}
					}
					break;
				}
				case GROUP_STOP: {
					if (audioService != null) {
						boolean isPlayingThis = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
						if (isPlayingThis && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setActive(true);
							startService(new Intent(audioService.getStopAction()));
						}
					}
					break;
				}
				// Rewind on the playing row seeks the service to 0 and also clears the stored
				// position. The list redraws whenever a position was changed.
				case GROUP_REWIND: {
					boolean playingThis = false;
					if ((audioService != null) && (playlist != null)) {
						boolean isPlayingThis = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
						if (isPlayingThis && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setActive(true);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.putInt(playlist.getUriAt(position), 0);
							playingThis = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUriAt(position), 0);
							playingThis = true;
						}	
						if (playingThis) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					} 
					break;
				}
				// Delete goes through the bound cache service, or through a DELETE intent that
				// starts it. The DELETED broadcast then shows a toast if the item is in this
				// playlist.
				case GROUP_DELETE: {
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
					        	audioCacheService.deleteCachedFile(audioItem.getUri());
							}
					    } else {
					    	AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					        	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", audioItem.getUri());
					        	startService(intent);
							}
					    }
					}
					break;
				}
				default: {
					result = super.onContextItemSelected(item);
					break;
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Sets up the list screen and decides where the playlist comes from. If the manager service is
	 * not already busy, an expandable playlist is requested with LOAD and arrives by broadcast,
	 * while a fixed one is built here and shown at once. If the manager is busy, only the refresh
	 * flags are set and the spinner is resumed during an expansion; the broadcast still to come
	 * fills the list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
		
		// Computed only when the field is still unset.
		if (activityIndex == -1)
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}
		
		ListView listView = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}
		
		boolean restoreTrackInfo = false;
		// Restores the track-info and menu state saved by onSaveInstanceState. A non-null pending
		// item means a lookup was interrupted.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				restoreTrackInfo = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		if (!Podcast4761_PlaylistManager.isLoadingOrExpanding(this)) {
			// Whether the playlist is expandable is judged from the track type and file arrays. A
			// fixed list needs no manager load, shows no refresh item, and is not saved in onStop.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4761_track_types, R.array.Podcast4761_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = MAX_PLAYLIST_AGE;
				if (showingTrackInfo || restoreTrackInfo)
					maxAge = 0;
				// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
				// makes the receiver call expandPlaylist.
				Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.action.LOAD", null, this, Podcast4761_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
				intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode originalOrder = getPlaybackOrder();
				// Built synchronously from the resource arrays, so restoreListState can show it
				// right away.
				playlist = new PlaylistExpander(this)
						.setFolder("Podcast4761/podcast_playlist_192789_49095_4761")
						.setTracks(this, R.array.Podcast4761_track_files, R.array.Podcast4761_track_titles,
								R.array.Podcast4761_track_descriptions, R.array.Podcast4761_track_types)
						.setExpandMode(ExpandMode.MANUAL)
						.setShuffleMode(originalOrder)
						.setRepeatMode(repeatMode)
						.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4761_Episode")
						.build();
				restoreListState(listView);
			}
		} else {
			// After recreation the restored flags are kept. Only a fresh start recomputes them.
			if (savedInstanceState == null) {
				needRefreshAction = Playlist.isExpandable(this, R.array.Podcast4761_track_types, R.array.Podcast4761_track_files);
				playlistExpandable = needRefreshAction;
			}
			if (Podcast4761_PlaylistManager.isExpanding(this)) {
				showRefreshIndicator();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		findViewById(R.id.contentLayout);
		
		ActivityTracker.onCreate();
		
		StartupHelper.showAds(this);
	}
	
	private int listOffset = 0;
	
	/**
	 * Builds the menu for one row from the item's cache and playback state. Each entry's id is the
	 * row position, not the playlist index. Nothing is added without a playlist or for an invalid
	 * index. The download, play, stop, rewind and delete entries also need the cache service
	 * bound.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// A local variable that shadows the static field of the same name; the static field is not
		// changed here.
		int selectedIndex = info.position;
		selectedIndex += listOffset;
		
		boolean isPlayingThis;
		if ((playlist != null) && playlist.isValidIndex(selectedIndex)) {
			AudioItem audio = playlist.getItem(selectedIndex);
			if (audio != null) {
				menu.setHeaderTitle(audio.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (audioCacheService != null) {
				// Branch for an uncached, downloadable item that is not a live stream. The other
				// branch covers cached, non-downloadable or live items.
				if ((audio != null) && audio.isDownloadable() && !audio.isLiveStream() && !audioCacheService.isCached(audio.getUri())) {
					boolean canDownload;
					String url = audio.getUri();
					CacheState cacheState;
					// cacheState is assigned inside the condition, so the state is fetched once
					// and then compared. Downloading is offered unless the item is queued,
					// downloading, downloaded or playing, and download-and-play is also withheld
					// while streaming.
					canDownload = ((audioCacheService != null) && 
							((cacheState = audioCacheService.getState(url)) != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING) && 
							(cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING));
					
					if (canDownload) {
						if (!(audioCacheService.getState(audio.getUri()) == CacheState.STREAMING)) {
							menu.add(GROUP_DOWNLOAD_AND_PLAY, info.position, Menu.NONE, R.string.podcast_context_menu_download_and_play);
						}
							
						menu.add(GROUP_DOWNLOAD, info.position, Menu.NONE, R.string.podcast_context_menu_download);
					}
					
					// Cancel appears only while a download is actually running, not while it is
					// queued.
					String url2 = audio.getUri();
					boolean isDownloading = audioCacheService.getState(url2) == CacheState.DOWNLOADING;
					if (isDownloading) {
						menu.add(GROUP_CANCEL_DOWNLOAD, info.position, Menu.NONE, R.string.podcast_context_menu_cancel_download);
					}
					
					String url3 = audio.getUri();
					boolean canStream = ((audioCacheService != null) &&
							((cacheState = audioCacheService.getState(url3)) != CacheState.STREAMING) && (cacheState != CacheState.DOWNLOADING) &&
							(cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING));
					if (canStream) {
						menu.add(GROUP_STREAM, info.position, Menu.NONE, R.string.podcast_context_menu_stream);
					}
	 				
					// This branch uses the service's live play state, while the branch below uses
					// the playlist's stored player state.
					isPlayingThis = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(selectedIndex);
					if (isPlayingThis && audioService.isPlaying()) {
						menu.add(GROUP_PAUSE, info.position, Menu.NONE, R.string.podcast_context_menu_pause);
					}
					
					boolean canStop = (isPlayingThis && (audioService.isPlaying() || audioService.isPaused()));
					if (canStop) {
						menu.add(GROUP_STOP, info.position, Menu.NONE, R.string.podcast_context_menu_stop);
						
						// Rewind needs a service position past 0 for the playing row. For any
						// other row it needs a stored position past 0.
						if ((audioService != null) && (audioService.getPosition() > 0))
							menu.add(GROUP_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
					} else {
						if (audioCacheService.getInt(audio.getUri()) > 0) {
							menu.add(GROUP_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					// Play is offered unless this row is the current, playing one. Pause also
					// covers Preparing, and Stop covers any state but Stopped.
					isPlayingThis = ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(selectedIndex);				
					PlayerState ps = playlist.getPlayerState();
					if (!(isPlayingThis && (ps == PlayerState.Playing))) {
						menu.add(GROUP_PLAY, info.position, Menu.NONE, R.string.podcast_context_menu_play);
					}
					
					if (isPlayingThis) {
						if ((ps == PlayerState.Playing) || (ps == PlayerState.Preparing)) {
							menu.add(GROUP_PAUSE, info.position, Menu.NONE, R.string.podcast_context_menu_pause);
						}
						if ((ps != PlayerState.Stopped)) 
							menu.add(GROUP_STOP, info.position, Menu.NONE, R.string.podcast_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
							menu.add(GROUP_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
					} else {
						if (audioCacheService.getInt(audio.getUri()) > 0) {
							menu.add(GROUP_REWIND, info.position, Menu.NONE, R.string.podcast_context_menu_rewind);
						}
					}
					
					// Delete appears only for files the cache holds.
					if ((audio != null) && audioCacheService.isCached(audio.getUri())) {
						menu.add(GROUP_DELETE, info.position, Menu.NONE, R.string.podcast_context_menu_delete);
					}
				}
			}
			
	 		if (shareMenuEnabled) {
	 			menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
	 		}
	 		// Track info is offered for every valid row, even without the cache service.
	 		menu.add(6, info.position, Menu.NONE, R.string.track_info_dialog_title);
		}
	}
	
	/**
	 * Builds the three managed dialogs, whose contents are filled in by onPrepareDialog on each
	 * showDialog call. The inflated track-info view is kept in trackInfoView for that.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case OK_DIALOG:
				dialog = DialogHelper.createAboutDialog(this);
				break;
			
			case TRACK_INFO_DIALOG: {
				final LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its
				// child views.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(R.string.ok, new PodcastDialogOkListener(this))
						.setOnCancelListener(new PodcastDialogCancelListener(this))
						.create();
		        break;
			}
			
			case TRACK_INFO_PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PodcastInfoCancelListener(this));
				break;
			}
			
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
	}
	
	/**
	 * Inflates the list menu and adjusts it. The share item is removed unless the action provider
	 * is enabled, and the refresh item is kept only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// With the provider, the share text is fixed at menu creation and reflects the playback
		// state at that moment.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				
				/** Setting a share history file. */
				provider.setShareHistoryFileName("share_history.xml");
				
				/** Setting an intent to the provider. */
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		
		// Storing the item here lets a spinner requested earlier, for example by onCreate during
		// an expansion, appear now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshIndicator();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track-info task and drops the service and background image references.
	 * Unbinding and receiver removal already happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;
		
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
		
	}
	
	/**
	 * Opens the episode screen for the tapped row, passing the track index and the whole playlist.
	 * Only indexes of 0 or more are opened.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int trackIndex = listOffset + position;
		
		if (trackIndex >= 0) {
			selectedIndex = trackIndex;
			Intent intent = new Intent(this, Podcast4761_Episode.class);
			// CLEAR_TOP returns to an existing episode screen in the task instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		
		super.onListItemClick(lv, v, position, id);
	}
	
	/**
	 * Handles this screen's own items. Anything not handled, including the shuffle and repeat
	 * items when there is no playlist, goes to ActivityUtils and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  boolean handled = true;
		
	  switch (item.getItemId()) {
	    case R.id.refresh: {
	    	// The scroll position is saved first, so restoreListState can return to it when the
	    	// expanded playlist arrives.
	    	saveListPosition();
	    	expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4761");
			Analytics.trackEvent("Podcast", "Refresh", null);
	    	break;
	    }
	    case R.id.preferences: {
	    	startActivity(new Intent(this, PodcastPreferences.class));
	    	break;
	    }
	    case R.id.share: {
	    	startActivity(createShareIntent());
	    	break;
	    }
	    case R.id.stop: {
	    	if (audioService != null) {
	    		startService(new Intent(audioService.getStopAction()));
	    	}
	    	break;
	    }
	    case R.id.shuffle_mode_on: { 
	    	ShuffleMode playbackOrder = ShuffleMode.SHUFFLE;
	    	if (playlist != null) {
	    		playlist.setShuffleMode(playbackOrder);
	    	} else {
	    		handled = false;
	    	}
	    	break;
	    }
	    case R.id.shuffle_mode_off: { 
	    	ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
	    	if (playlist != null) {
	    		playlist.setShuffleMode(playbackOrder);
	    	} else {
	    		handled = false;
	    	}
	    	break;
	    }
	    case R.id.repeat_mode_off: { 
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    	} else {
	    		handled = false;
	    	}
	    	break;
	    }
	    case R.id.repeat_mode_all: { 
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    	} else {
	    		handled = false;
	    	}
	    	break;
	    }
	    case R.id.repeat_mode_single: { 
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    	} else {
	    		handled = false;
	    	}
	    	break;
	    }
	    
	    // Works only while the service holds this playlist and it has a current index, the same
	    // test onPrepareOptionsMenu uses to show the item.
	    case R.id.goto_current_track: {
	    	if ((playlist != null) && (audioService != null)) {
	    		boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int trackIndex = playlist.getCurrentIndex();
	    		if (isPlayingThis && (trackIndex != -1)) {
					Intent intent = new Intent(this, Podcast4761_Episode.class);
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
	    	break;
	    }
	    
	    default: {
	      handled = false;
	      break;
	    }
	  }
	  
	  if (!handled) {
		  if (ActivityUtils.handleOptionsItemSelected(this, item)) {
			  handled = true;
		  } else {
			  handled = super.onOptionsItemSelected(item);
		  }
	  }
	  
	  return handled;
	}
	
	/**
	 * Saves the list position on every pause, so the next restoreListState returns to it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		saveListPosition();

		ActivityTracker.onPause();
		ActivityTracker.onPause();
		retainingConfig = false;
	}
	
	/**
	 * Fills the managed dialogs before each showing. The track-info dialog gets the saved field
	 * values, the progress dialog starts the lookup, and the about dialog gets its analytics
	 * notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case TRACK_INFO_DIALOG: {
				// Each field's heading, divider and text are shown only when the saved value is
				// non-empty, and are otherwise set to GONE. The title alone falls back to the
				// no-title string.
				if (showingTrackInfo && (trackInfoView != null)) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							
							// Posted to the scroll view's queue, so it runs after the description
							// text set above has been laid out.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionTask(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			// Picks the lookup by item type: live streams query the stream URI, local items read
			// the asset under the playlist folder, and other items read metadata from the URI. The
			// running task is kept in trackInfoTask so onDestroy can cancel it.
			case TRACK_INFO_PROGRESS_DIALOG: {
				// A null item here is reported with a toast below, not as a crash.
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null) {
					boolean isLiveStream = audioItem.getTrackType().isLiveStream();
					if (isLiveStream) {
						pendingTrackInfoItem = audioItem;
					    TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioItem);
					    RemoteTrackInfoTask infoTask = new RemoteTrackInfoTask(callback);
					    trackInfoTask = infoTask;
						infoTask.execute(audioItem.getUri());
					} else {
						pendingTrackInfoItem = audioItem;
					    TrackMetadataCallback callback = new TrackMetadataCallback(this, audioItem);
					    // Assets are opened from the APK through a file descriptor. Other
					    // non-stream items are read from their URI.
					    boolean isLocal = audioItem.isAsset();
					    if (isLocal) {
					    	MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
					    	trackInfoTask = metadataTask;
					    	try {
					    		String fromUri = audioItem.getUri();
					    		String path = playlist.getFolder();
					    		// A non-empty folder is put in front of the URI. For example,
					    		// folder "F" and URI "a.mp3" give the asset path "F/a.mp3".
					    		if ((path != null) && (!"".equals(path)))
					    			fromUri = path + "/" + fromUri;
						        metadataTask.execute(getAssets().openFd(fromUri));
					    	} catch (IOException e) {
					    		e.printStackTrace();
					    		trackInfoTask = null;
					    		pendingTrackInfoItem = null;
					    		if (uiHandler != null)
					    			uiHandler.post(new TrackInfoErrorTask(this, audioItem));
					    	} 
					    } else {
					    	MetadataTask metadataTask = new MetadataTask(callback);
					    	trackInfoTask = metadataTask;
					    	metadataTask.execute(audioItem.getUri());
					    }
					}
				} else {
					// With no pending item, a toast is posted and the failure is logged to
					// analytics instead of starting a lookup.
					if (uiHandler != null)
						uiHandler.post(new TrackInfoToastRunnable(this));
					Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
				}
				break;
			}
			case OK_DIALOG: {
				DialogHelper.updateAnalyticsNotice(dialog);
				break;
			}
		}
	}
	
	/**
	 * Go to current track is visible only when the service holds this playlist and that playlist
	 * has a current index. It is hidden when either the playlist or the service is missing.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean canGotoCurrentTrack = false;
				boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				canGotoCurrentTrack = isPlayingThis && (trackIndex != -1);
				gotoTrackItem.setVisible(canGotoCurrentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The list scroll state is held until onResume, where it is applied once and dropped.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * Applies the saved list scroll state, if any, after the list has been set up again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list scroll state, the pending track-info item, every track-info field, the menu
	 * flags and the title text, which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Also kept in the field, so a resume without recreation applies this same state in
		// onResume.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read from the live view only while it is showing.
		// Otherwise no offset is written, and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds both services and registers the four receivers. Each receiver is guarded by its field,
	 * so it is registered once per start. Broadcasts sent while this screen is stopped are not
	 * received here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart();
		
		ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);
		
		// The play mode preference is read again on each start.
		playMode = PodcastPreferences.getPlayMode(this);
		bindAudioService();
		
		// Guarded by the same bound/binding pair that onStop clears.
		if (!audioCacheBound) {
			if (!audioCacheBinding) {
				audioCacheBinding = true;
				bindService(new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START"), audioCacheConnection, Context.BIND_AUTO_CREATE); 
			}
		}
	 	
	 	// The receivers only reach this activity through the fields they are given, so they are
	 	// created fresh on each start and dropped in onStop.
	 	if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED"); 
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4761$AudioCacheServiceReceiver(this);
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
			audioServiceReceiver = new Podcast4761$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast4761$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		// Manager results arrive through this receiver, which sets playlist and fills the list
		// after LOAD or EXPAND.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4761.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4761$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		Analytics.trackPageView(this, "Podcast");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding it, cancels the cache sync task, unbinds both services, detaches the cache service
	 * from the adapter, unregisters all four receivers, and drops view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, so two writes to the playlist file are
		// not sent at once.
		if (playlistExpandable) {
			if (!Podcast4761_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Unbinds even while a bind is still pending, so the connection is released either way.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Detached before the cache service is unbound, so the adapter no longer refers to it.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		// Cleared so that the next start finds these views again instead of reusing old ones.
		progressBar = null;
		
		hideRefreshIndicator();
		
		ActivityTracker.onStop();
		
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Context menu group IDs.
	 */
	private static final int GROUP_SHARE = 4;
	/**
	 * These values must stay distinct from one another and from 1, 2, 3 and 6.
	 * onContextItemSelected uses those literals as the groups for ringtone, notification, alarm
	 * and track info.
	 */
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_STREAM = 14;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REWIND = 18;
	private static final int GROUP_DELETE = 19;
}
