/*
 * Runs the podcast episode list: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and drives playback and downloads through a bound audio service and audio cache
 * service. onStart binds both services and registers four broadcast receivers that call back into
 * package-visible fields and methods here. onStop unbinds and unregisters them all, so callbacks
 * arrive only between those two calls. An expandable playlist is loaded or expanded in the
 * background by Podcast4770_PlaylistManager and arrives later by broadcast, while a fixed one is
 * built synchronously in onCreate.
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

public class Podcast4770 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * The file name under which the playlist manager saves and loads this screen's playlist;
	 * onCreate, expandPlaylist and savePlaylist all pass it.
	 */
	static final String PLAYLIST_FILENAME = "Podcast4770_playlist.json";
	/**
	 * This is passed to PlaylistExpander as the playlist folder, which onPrepareDialog and
	 * setAsSound later read back through getFolder.
	 */
	static final String PLAYLIST_ASSET_FOLDER = "Podcast4770/podcast_playlist_192789_49095_4770";

	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_AGREE_TO_STREAMING_ID = 0;
	private final static int DIALOG_TRACK_INFO_ID = 2;
	private final static int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * The running cache cleanup task; onStop cancels and clears it.
	 */
	PodcastCacheCleanupTask cacheLoadTask;
	private View trackInfoView;
	/**
	 * The scroll offset of the track info text, saved and restored with the instance state.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info strings rendered by onPrepareDialog, where a null or empty value hides that
	 * field's heading, line and text; all of them survive a restart through the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; it is saved in the instance state so onCreate can tell
	 * that a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the playlist comes from the playlist manager instead of being built from
	 * resources; it decides whether onStop saves the list.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * The list scroll state captured in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action-bar item; it is null until the options menu is built, and stays null when
	 * no refresh action is needed.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when a spinner was requested before refreshItem existed; onCreateOptionsMenu shows the
	 * spinner once the item is found.
	 */
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * The offset added to each list position to turn it into a playlist index.
	 */
	private int playlistOffset;
	Playlist playlist;
	CacheManager cacheManager;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private String statusText;
	/**
	 * The bound audio service, or null before binding and after onDestroy; most callers check it
	 * for null first.
	 */
	AudioService audioService;
	private Podcast4770$AudioServiceReceiver audioServiceReceiver;
	/**
	 * The bound and binding flags for the cache service. binding stays true from bindService until
	 * onStop, so a second onStart does not bind again.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	private Podcast4770$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4770$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast4770$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * -1 means not yet resolved. onCreate fills it from ActivityUtils, and both the navigation
	 * list and the fallback share text use it.
	 */
	int activityIndex = -1;

	private PlayMode playMode = PlayMode.STREAM;

	/**
	 * A single toast, reused so repeated repeat-mode taps replace the text instead of stacking
	 * toasts.
	 */
	private Toast toast = null;

	boolean serviceBound = false;
	private boolean serviceBinding = false; // Waiting for onServiceConnected
											// (to avoid rebinding)
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;
	/**
	 * Chooses between a ShareActionProvider on the share item and removing that item from the
	 * options menu.
	 */
	private boolean shareActionEnabled = false;

	boolean blinkVisible = false;

	/**
	 * Posts track-info error and toast tasks back onto the thread that created the activity.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioServiceConnection = new PodcastAudioServiceConnection(this);

	private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection3(this);

	private ProgressTimer timeBlinker = new ProgressTimer(
			new PodcastVisibilityBlinker(this));

	Runnable progressUpdater = new PodcastProgressUpdater4(this);

	/**
	 * Builds share text as "<listening_to> <title> (<artist>, <album>, <date>) <uri>". Any detail
	 * that is null or empty is left out, and the parentheses are dropped when all details are
	 * missing. Without a title it falls back to "<listening_to> <uri>". It returns "" for a null
	 * item, or when both title and uri are empty. Example: title "Ep 1", no artist, album "Show",
	 * no date and uri "ep1.mp3" give "<listening_to> Ep 1 (Show) ep1.mp3".
	 */
	private String buildTrackDescription(AudioItem trackItem) {
		String trackText = "";
		if (trackItem != null) {
			String listeningTo = getString(R.string.listening_to);
			String itemTitle = trackItem.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String titleText = listeningTo + " " + itemTitle;
				String itemArtist = trackItem.getArtist();
				String itemAlbum = trackItem.getAlbum();
				String itemDate = trackItem.getPubDate();
				boolean haveArtist = itemArtist != null
						&& itemArtist.length() > 0;
				boolean haveAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean haveDate = itemDate != null && itemDate.length() > 0;
				if (haveArtist || haveAlbum || haveDate) {
					String trackDetails = titleText + " (";
					if (haveArtist) {
						trackDetails += itemArtist;
						if (haveAlbum) {
							trackDetails += ", " + itemAlbum;
						}
						if (haveDate) {
							// Dates are parsed by DateParser and shown as an abbreviated date
							// only, without a time.
							trackDetails += ", "
									+ DateUtils.formatDateTime(
											Podcast4770.this,
											DateParser.parse(itemDate).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else {
						if (haveAlbum) {
							trackDetails += itemAlbum;
							if (haveDate) {
								trackDetails += ", "
										+ DateUtils.formatDateTime(
												Podcast4770.this,
												DateParser.parse(itemDate)
														.getTime(),
												DateUtils.FORMAT_SHOW_DATE
														| DateUtils.FORMAT_ABBREV_ALL);
							}
						} else if (haveDate) {
							trackDetails += DateUtils
									.formatDateTime(Podcast4770.this,
											DateParser.parse(itemDate).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					titleText = trackDetails + ")";
				}
				// titleText always holds at least the prefix and a space, so the uri is always
				// joined with a single space.
				trackText = (titleText.length() > 0 ? titleText + " "
						: titleText) + trackItem.getUri();
			} else {
				String trackUri = trackItem.getUri();
				if (trackUri != null && trackUri.length() > 0) {
					trackText = listeningTo + " " + trackItem.getUri();
				}
			}
		}
		return trackText;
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
	 * Transport buttons and the shuffle and repeat indicators. Play, pause and stop need a bound
	 * service and otherwise do nothing; prev and next fall back to moving the local playlist.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the activity's playlist to the service and starts its current index, or 0
			// when there is no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent nextAudio = new Intent(audioService.getPlayAction());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					nextAudio.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
							trackIndex);
					nextAudio.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(nextAudio);
					Analytics.trackEvent("Podcast", "Play", "Podcast4770");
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
				// While the service plays this playlist, prev goes to the service. Otherwise only
				// the local current index moves and the rows redraw, so nothing starts playing.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast4770.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getSkipAction()));
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Podcast4770.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				ShuffleMode playbackOrder;
				// This toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
				// becomes SEQUENTIAL.
				if (((playlist != null) ? playlist.getShuffleMode() : getPlayOrder()) == ShuffleMode.SEQUENTIAL) {
					playbackOrder = ShuffleMode.SHUFFLE;
				} else {
					playbackOrder = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(playbackOrder);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it reads
				// as OFF, and setRepeatMode still updates the service and the preferences.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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

	/**
	 * Applies a repeat mode to the service and to the playlist, and stores its enum name under
	 * REPEAT_MODE in shared preferences. It shows statusText as a short toast unless statusText is
	 * null or empty; the options menu passes null to stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev49095.app192789.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor prefsEdit = sharedPreferences.edit();
			if (prefsEdit != null) {
				prefsEdit.putString("REPEAT_MODE",
						repeatMode.name());
				prefsEdit.commit();
			}
		}
		if (statusText != null && statusText.length() > 0) {
			if (statusText != null && statusText.length() > 0) {
				// The toast is created on first use and reused afterwards, so rapid taps update
				// its text instead of queuing several toasts.
				if (toast == null) {
					toast = Toast.makeText(Podcast4770.this, "",
							Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(statusText);
					toast.show();
				}
			}
		}
	}

	/**
	 * Item ids carry the row position and group ids carry the action, both set in
	 * onCreateContextMenu. The position is shifted by playlistOffset to get the playlist index,
	 * and unknown groups, or an item id of -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean wasActionProcessed = true;
		int listIndex = menuItem.getItemId();
		if (listIndex != -1) {
			int groupId = menuItem.getGroupId();
			listIndex += playlistOffset;
			switch (groupId) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationMenuEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmMenuEnabled) {
					setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareMenuEnabled) {
					// Share text comes from the row's item; if that gives "", the listening_to
					// text plus the screen title is used, so the shared text is never empty.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(listIndex);
						if (trackItem != null) {
							String trackText = buildTrackDescription(trackItem);
							if (trackText.length() == 0) {
								String appTitle = ActivityUtils
										.getActivityTitle(this, activityIndex);
								trackText = getString(R.string.listening_to) + " "
										+ appTitle;
							}
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											trackText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog reads
						// pendingTrackItem to start the fetch.
						pendingTrackItem = item;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						// Group 11 downloads and plays. Without a bound cache service the request
						// goes out as a DOWNLOAD intent with AUTOPLAY true. The cache receiver
						// starts playback when a DOWNLOADED or ALREADY_IN_CACHE broadcast carries
						// AUTOPLAY true.
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(),
									false, true);
						} else {
							Intent cacheDownload = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							cacheDownload.putExtra(
									"com.mivorio.dev49095.app192789.extra.FROM_URI",
									item.getUri());
							cacheDownload.putExtra(
									"com.mivorio.dev49095.app192789.extra.AUTOPLAY",
									true);
							startService(cacheDownload);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast4770");
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null && item.isDownloadable()
							&& !item.getTrackType().isLiveStream()) {
						// This is the same as group 11, except that AUTOPLAY is false.
						if (audioCacheService != null) {
							audioCacheService.download(item.getUri(),
									false, false);
						} else {
							Intent cacheDownload = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
							cacheDownload.putExtra(
									"com.mivorio.dev49095.app192789.extra.FROM_URI",
									item.getUri());
							cacheDownload
									.putExtra(
											"com.mivorio.dev49095.app192789.extra.AUTOPLAY",
											false);
							startService(cacheDownload);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; with none bound the selection is
				// ignored.
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;

			// Stream (14) and play (15) both start the row through playTrack.
			case 14:
				// fall through
			case 15:
				playTrack(listIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast4770");
				break;

			case 16:
				if (audioService != null) {
					boolean playing = false;
					// Pause and stop act only when the service holds this same playlist and the
					// row is its current track. refreshPlaylist and setActive run before the
					// intent is sent.
					if (playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex)) {
						playing = true;
					}
					if (playing) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						startService(new Intent(audioService.getPauseAction()));
					}
				}
				break;

			case 17:
				if (audioService != null) {
					boolean playing = false;
					if (playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex)) {
						playing = true;
					}
					if (playing) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						startService(new Intent(audioService.getStopAction()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean stateWasChanged = false;
					// Rewind on the playing row seeks the service to 0 and resets the saved
					// position. On any other row only the position stored for the item's uri in
					// the cache service is reset to 0, and playTrack later sends that value as
					// SEEK_TO.
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listIndex);
					if (playing) {
						audioService.refreshPlaylist();
						audioService.setActive(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(
									playlist.getUriAt(listIndex),
									0);
						}
						stateWasChanged = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.putInt(
									playlist.getUriAt(listIndex), 0);
							stateWasChanged = true;
						}
					}
					if (stateWasChanged) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(listIndex);
					if (item != null) {
						// Deletion goes through the bound service when there is one, otherwise
						// through a DELETE intent. The DELETED broadcast then shows a toast if the
						// uri belongs to this playlist.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(item
									.getUri());
						} else {
							Intent cacheDeleteIntent = new Intent(
									"com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
							cacheDeleteIntent.putExtra(
									"com.mivorio.dev49095.app192789.extra.FROM_URI",
									item.getUri());
							startService(cacheDeleteIntent);
						}
					}
				}
				break;

			default:
				wasActionProcessed = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			wasActionProcessed = super.onContextItemSelected(menuItem);
		}
		return wasActionProcessed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// The index is resolved once; a value that is already set is kept.
		if (this.activityIndex == -1) {
			this.activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// Note: First two digits are alpha, last 6 are rgb color values.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when either the info dialog was open or a fetch was pending when the state was
			// saved.
			restoringTrackInfo = showingTrackInfo
					|| pendingTrackItem != null;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				// Puts the last status or error text back into the title view.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// If the playlist manager is already loading, its result arrives later by broadcast, so
		// only the refresh flags and the spinner are set up here. Otherwise this call either
		// starts a load or builds the list itself.
		if (!Podcast4770_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast4770_track_types, R.array.Podcast4770_track_files);
			if (playlistExpandable) {
				// needRefreshAction keeps the refresh item in the options menu for expandable
				// playlists.
				needRefreshAction = true;
				long maxAge = 0;
				// A restored track info dialog loads the saved playlist regardless of its age.
				if (!showingTrackInfo && !restoringTrackInfo) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				}
				Intent playlistLoadIntent = new Intent(
						"com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.LOAD", null,
						this,
						Podcast4770_PlaylistManager.class);
				playlistLoadIntent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
						PLAYLIST_FILENAME);
				playlistLoadIntent.putExtra(
						"com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(playlistLoadIntent);
			} else {
				// A non-expandable playlist is built synchronously from the four resource arrays,
				// so the adapter can be set right away.
				playlist = new PlaylistExpander(this)
						.setFolder(PLAYLIST_ASSET_FOLDER)
						.setTracks(this,
								R.array.Podcast4770_track_files,
								R.array.Podcast4770_track_titles,
								R.array.Podcast4770_track_descriptions,
								R.array.Podcast4770_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(
										getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4770_Episode").build();
				updateListAdapter(listView);
			}
		} else {
			// Expandability is recomputed only on a fresh start; after a restart the flags
			// restored above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast4770_track_types, R.array.Podcast4770_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast4770_PlaylistManager.isExpanding(this)) {
				// Here showRefreshProgress can only set startProgressWhenReady unless the options
				// menu has already produced refreshItem.
				showRefreshProgress();
			}
		}

		// The hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		findViewById(R.id.contentLayout);

		ActivityTracker.onCreate();

		StartupHelper.showAds(this);
	}

	/**
	 * Creates the PlaylistAdapter on first use; later calls only swap in the current playlist and,
	 * if bound, the cache service. It then scrolls to the position savePlaybackState stored. A
	 * null listView skips everything, including the scroll.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast4770));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						listAdapter.setCacheManager(audioCacheService);
					}
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Both values default to 0, so with nothing saved the list shows its top.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * statusText is kept even when the view is missing, so onSaveInstanceState can carry it across
	 * a restart. The view is looked up lazily and is cleared in onStop and playTrack.
	 */
	void setTrackTitle(String titleText)
	{
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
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
	static void refreshList(Podcast4770 podcast) {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// Drops the cache service after it has disconnected.
	static void clearCacheService(Podcast4770 podcast) {
		podcast.audioCacheService = null;
	}

	/**
	 * True only for a non-empty uri whose path, as given by the bound cache service, exists on
	 * disk; false while no cache service is bound.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Keeps the track the service is playing selected when the same playlist is reloaded.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// If the service has no playlist yet, the new list is only handed over and refreshed;
			// its current index and player state are left alone.
			if (oldPlaylist != null) {
				Playlist.validateState();
				// When the service's playlist equals the activity's current one, only the player
				// state is copied. A different list that is not isSamePlaylist ends the sync, and
				// the service keeps its own list.
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currTrackIndex = oldPlaylist.getCurrentIndex();
					// The service's index is trusted only while its item still matches
					// getCurrentItem. Otherwise the current item is looked up in the new list,
					// first by item and then by uri. Example: if the service sits on index 3 but
					// its current item is at 5 in the new list, 5 is used. A missing item gives
					// -1, and the index is left unchanged.
					if (currTrackIndex == -1
							|| !AudioItem.isSameItem(oldPlaylist.getItem(currTrackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currTrackIndex = newPlaylist.indexOf(currentItem);
							if (currTrackIndex == -1) {
								currTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currTrackIndex)) {
						newPlaylist.setCurrentIndex(currTrackIndex);
					}
				}
				// The player state is copied whenever the service had a playlist, so the rows
				// reflect the service's state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Starts a new cleanup task on every call; onStop cancels only the one stored last.
	 */
	void startCacheLoadTask() {
		cacheLoadTask = new PodcastCacheCleanupTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items use the unshifted info.position as their id, and onContextItemSelected adds
		// playlistOffset again.
		int listIndex = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			int groupId;

			AudioItem item = playlist.getItem(listIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Without a bound cache service only share and track info are offered.
			if (audioCacheService != null) {
				// Downloadable items that are not assets and not yet loaded get download, cancel
				// and stream choices. Every other item takes the else branch, with play, pause,
				// stop, rewind and delete choices.
				if (item != null && item.isDownloadable()
						&& !item.isAsset()
						&& !audioCacheService.isLoaded(item.getUri())) {
					String uri = item.getUri();
					boolean isDownloadable = false;
					if (audioCacheService != null) {
						CacheState itemState = audioCacheService.getState(uri);
						// Downloadable means not queued, downloading, downloaded or playing;
						// download-and-play is hidden as well while the item streams.
						isDownloadable = itemState != CacheState.QUEUED
								&& itemState != CacheState.DOWNLOADING
								&& itemState != CacheState.DOWNLOADED
								&& itemState != CacheState.PLAYING;
					}
					if (isDownloadable) {
						CacheState currentState = audioCacheService
								.getState(item.getUri());
						if (currentState != CacheState.STREAMING) {
							groupId = 11;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_download_and_play);
						}
						groupId = 12;
						menu.add(groupId, info.position, 0,
								R.string.podcast_context_menu_download);
					}
					String uri2 = item.getUri();
					boolean isDownloading = false;
					if (audioCacheService != null) {
						CacheState itemState2 = audioCacheService.getState(uri2);
						isDownloading = itemState2 == CacheState.DOWNLOADING;
					}
					if (isDownloading) {
						groupId = 13;
						menu.add(groupId, info.position, 0,
								R.string.podcast_context_menu_cancel_download);
					}
					String uri3 = item.getUri();
					boolean isStreamable = false;
					if (audioCacheService != null) {
						CacheState itemState3 = audioCacheService.getState(uri3);
						// Stream is offered only when the item is not streaming, downloading,
						// downloaded or playing.
						isStreamable = itemState3 != CacheState.STREAMING
								&& itemState3 != CacheState.DOWNLOADING
								&& itemState3 != CacheState.DOWNLOADED
								&& itemState3 != CacheState.PLAYING;
					}
					if (isStreamable) {
						groupId = 14;
						menu.add(groupId, info.position, 0,
								R.string.podcast_context_menu_stream);
					}
					boolean playing = false;
					if (audioService != null) {
						playing = playlist.isSamePlaylist(audioService.getPlaylist());
					}
					// playing means the service holds this playlist and this row is its current
					// track; the pause, stop and rewind choices depend on it.
					playing = playing && playlist.isCurrentIndex(listIndex);
					if (playing) {
						if (audioService.isPlaying()) {
							groupId = 16;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
					}
					if (playing
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						groupId = 17;
						menu.add(groupId, info.position, 0,
								R.string.podcast_context_menu_stop);
						if (audioService != null) {
							int seekPos = audioService.getPosition();
							if (seekPos > 0) {
								groupId = 18;
								menu.add(
										groupId,
										info.position,
										0,
										R.string.podcast_context_menu_rewind);
							}
						}
					} else {
						// For a row that is not playing, rewind appears only when the cache
						// service holds a saved position above 0 for its uri.
						int seekPos = audioCacheService
								.getInt(item.getUri());
						if (seekPos > 0) {
							groupId = 18;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
				} else {
					boolean playing = false;
					if (audioService != null) {
						playing = playlist.isSamePlaylist(audioService.getPlaylist());
					}
					playing = playing
							&& playlist.isCurrentIndex(listIndex);
					// This branch takes the player state from the playlist, which
					// syncServicePlaylist copies from the service.
					PlayerState playerState = playlist.getPlayerState();
					if (!playing || playerState != PlayerState.Playing) {
						groupId = 15;
						menu.add(groupId, info.position, 0,
								R.string.podcast_context_menu_play);
					}
					if (playing) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							groupId = 16;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							groupId = 17;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_stop);
						}
						if (audioService != null) {
							int seekPos = audioService.getPosition();
							if (seekPos > 0) {
								groupId = 18;
								menu.add(
										groupId,
										info.position,
										0,
										R.string.podcast_context_menu_rewind);
							}
						}
					} else {
						int seekPos = audioCacheService
								.getInt(item.getUri());
						if (seekPos > 0) {
							groupId = 18;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_rewind);
						}
					}
					if (item != null) {
						if (audioCacheService.isLoaded(item
								.getUri())) {
							// Show delete downloaded file option
							groupId = 19;
							menu.add(groupId, info.position, 0,
									R.string.podcast_context_menu_delete);
						}
					}
				}
			}
			if (shareMenuEnabled) {
				groupId = 4;
				menu.add(groupId, info.position, 0,
						R.string.audio_context_menu_share);
			}
			// Track info is added for every valid row.
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog newDialog = null;
		switch (id) {
		case DIALOG_AGREE_TO_STREAMING_ID:
			newDialog = DialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
					null);

			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
							R.string.ok,
							new PodcastOkClickListener(this))
					.setOnCancelListener(
							new PodcastCancelListener2(this))
					.create();
			newDialog = trackInfoDialog;
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			// An indeterminate spinner stays up while onPrepareDialog runs the fetch; its cancel
			// listener handles a user abort.
			ProgressDialog progressDialog = new ProgressDialog(Podcast4770.this);
			newDialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new PodcastDialogCancelListener2(this));
			break;
		default:
			newDialog = super.onCreateDialog(id);
			break;
		}
		return newDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = ((ShareActionProvider) shareItem
						.getActionProvider());
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.inflateOptionsMenu(inflater, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * While the service is active, the text is its now-playing text, skipped when empty or equal
	 * to no_track, followed by the current item's uri. Otherwise the playlist's current item goes
	 * through buildTrackDescription. If both give "", the text falls back to listening_to plus the
	 * screen title.
	 */
	private Intent createShareIntent() {
		String trackText;
		trackText = "";
		if (audioService != null && audioService.isActive()) {
			String appTitle = audioService.getNowPlayingText();
			if (appTitle != null
					&& appTitle.length() > 0
					&& !appTitle.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to) + " " + appTitle;
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null) {
				if (trackText.length() > 0) {
					trackText += " ";
				}
				trackText += trackItem.getUri();
			}
		}
		else if (playlist != null) {
			int currentTrack = playlist.getCurrentIndex();
			if (currentTrack != -1) {
				trackText = buildTrackDescription(playlist.getCurrentItem());
			}
		}

		if (trackText.length() == 0) {
			String appTitle = ActivityUtils.getActivityTitle(this,
					activityIndex);
			trackText = getString(R.string.listening_to) + " " + appTitle;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackText);
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The fetch task is cancelled with interruption and forgotten, and the pending item is
		// cleared along with the service reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Opens the episode screen for the tapped row with the whole playlist attached. CLEAR_TOP
		// returns to an existing episode screen in the task instead of stacking another one.
		int listIndex = position + playlistOffset;
		if (listIndex >= 0) {
			Intent playlistIntent = new Intent(this, Podcast4770_Episode.class);
			playlistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			playlistIntent.putExtra("TRACK_INDEX",
					listIndex);
			playlistIntent.putExtra(
					"PLAYLIST",
					playlist);
			startActivity(playlistIntent);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean knownAction;
		switch (menuItem.getItemId()) {
		case R.id.preferences:
			Intent prefsIntent = new Intent(this,
					PodcastPreferences.class);
			startActivity(prefsIntent);
			knownAction = true;
			break;

		// Shuffle and repeat items report unhandled when there is no playlist, which passes them
		// on to ActivityUtils and then to the superclass.
		case R.id.shuffle_mode_on: {
			ShuffleMode playbackOrder = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(playbackOrder);
				knownAction = true;
			}
			else {
				knownAction = false;
			}
			break;
		}

		case R.id.shuffle_mode_off: {
			ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(playbackOrder);
				knownAction = true;
			}
			else {
				knownAction = false;
			}
			break;
		}

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				knownAction = true;
			}
			else {
				knownAction = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				knownAction = true;
			}
			else {
				knownAction = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				knownAction = true;
			}
			else {
				knownAction = false;
			}
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			knownAction = true;
			break;

		case R.id.refresh:
			// The list position is saved first because the expanded playlist comes back through
			// updateListAdapter, which scrolls to the saved position.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4770");
			Analytics.trackEvent("Podcast", "Refresh", null);
			knownAction = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playing = false;
				// Going to the current track needs the service on this playlist and a current
				// index other than -1; otherwise a toast says none is available.
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if (playing && currentTrack != -1) {
					Intent activityIntent = new Intent(
							this,
							Podcast4770_Episode.class);
					activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activityIntent
							.putExtra("TRACK_INDEX",
									currentTrack);
					activityIntent
							.putExtra(
									"PLAYLIST",
									playlist);
					startActivity(activityIntent);
				} else {
					Toast.makeText(Podcast4770.this,
							R.string.no_current_track_available,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast4770.this,
						R.string.no_current_track_available, Toast.LENGTH_LONG)
						.show();
			}
			knownAction = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction());
				startService(stopIntent);
			}
			knownAction = true;
			break;

		default:
			knownAction = false;
			break;
		}
		// Unknown items go to ActivityUtils first and only then to the superclass.
		if (!knownAction) {
			knownAction = ActivityUtils
					.handleOptionsItemSelected(this, menuItem);
		}

		boolean wasHandled = knownAction || super.onOptionsItemSelected(menuItem);

		return wasHandled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePlaybackState();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
		// Reset on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and its top pixel offset, which updateListAdapter passes to
	 * setSelectionFromTop. It also stores the playlist's player state name and its current index.
	 * An empty list stores an offset of 0.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO_ID:
			// Each info field toggles its heading, line and text together, so a missing value
			// leaves no empty row behind.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						trackText.setText(trackInfoTitle);
					} else {
						trackText.setText(getString(R.string.no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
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

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView trackInfoScrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (trackInfoScrollView != null) {
							// The scroll is posted to the scroll view so it runs after the new
							// text has been laid out.
							trackInfoScrollView.post(new ScrollToPositionTask4(
									this, trackInfoScrollView));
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
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			// Live streams get their info remotely from the uri. Asset tracks are read from the
			// bundled file at folder/uri through an asset file descriptor, and other tracks from
			// their uri. The task that starts is stored in trackInfoTask so onDestroy can cancel
			// it.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getTrackType().isLiveStream()) {
					pendingTrackItem = trackItem;
					PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(
							Podcast4770.this, trackItem);
					RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(trackItem.getUri());
				} else {
					pendingTrackItem = trackItem;
					PodcastMetadataCallback callback = new PodcastMetadataCallback(
							Podcast4770.this, trackItem);
					if (trackItem.isAsset()) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						trackInfoTask = metadataTask;
						try {
							String trackUri = trackItem.getUri();
							String trackPath = playlist.getFolder();
							if (trackPath != null && !"".equals(trackPath)) {
								trackUri = trackPath + "/" + trackUri;
							}
							metadataTask.execute(getAssets().openFd(trackUri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new PodcastTrackInfoErrorTask(
										Podcast4770.this, trackItem));
							}
						}
					} else {
						MetadataTask streamTrackInfoTask = new MetadataTask(callback);
						trackInfoTask = streamTrackInfoTask;
						streamTrackInfoTask.execute(trackItem.getUri());
					}
				}
			} else {
				// With no pending item, a toast task is posted and an analytics error is recorded
				// instead of starting a fetch.
				if (handler != null) {
					handler.post(new PodcastTrackInfoToastTask(
							Podcast4770.this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		case DIALOG_AGREE_TO_STREAMING_ID:
			DialogHelper.updateAnalyticsNotice(dialog);
			break;
		default:
			break;
		}

	}

	/**
	 * Go to current track is visible only under the same condition its handler checks: the service
	 * holds this playlist and the playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				item.setVisible(playing && currentTrack != -1);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows the spinner in the refresh item if it exists; otherwise the request is remembered for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears a remembered request, so a menu built later starts without the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state captured before a restart is applied once and dropped, so later resumes
		// keep the user's scroll.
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
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is shown; otherwise nothing is stored
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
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

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart();

		final ActionBar actionBar = getSupportActionBar();
		ActivityUtils.selectNavigationItem(actionBar, activityIndex);

		playMode = PodcastPreferences.getPlayMode(this);

		// Both services are bound on every start and released in onStop; the binding flags stop a
		// second start before connection from binding again.
		bindAudioService();

		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(serviceIntent, audioCacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only after onStop has cleared it, so a start never registers
		// the same receiver twice.
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4770$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4770$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4770$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast4770$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		Analytics.trackPageView(this, "Podcast");
	}

	/**
	 * Binds with action START and player type 2. serviceBinding stays true until onStop, so a
	 * later call from the cache receiver does not bind a second time.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent(
					"com.mivorio.dev49095.app192789.audio.action.START");
			serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE",
					2);
			bindService(serviceIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving.
		if (playlistExpandable && !Podcast4770_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The adapter drops its cache manager before the cache service is unbound.
		PlaylistAdapter podcastAdapter = (PlaylistAdapter) getListAdapter();
		if (podcastAdapter != null) {
			podcastAdapter.setCacheManager(null);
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
		// The cached views are dropped so the next use looks them up again.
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
	 * True when the service holds a playlist that isSamePlaylist matches with this one, whether or
	 * not audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The local starts as SEQUENTIAL and is never null, so this returns SEQUENTIAL in every case.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode playbackOrder = ShuffleMode.SEQUENTIAL;
		if (playbackOrder == null) {
			if (playlist != null) {
				playbackOrder = playlist.getShuffleMode();
			} else if (audioService != null) {
				playbackOrder = audioService.getShuffleMode();
			} else {
				playbackOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playbackOrder;
	}

	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the ringtone type when
	 * external storage is mounted. Live streams, a missing item or a missing playlist produce
	 * toasts instead.
	 */
	private void setAsSound(int listIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Playlist currentPlaylist = playlist;
			AudioItem item = null;
			if (currentPlaylist != null) {
				if (currentPlaylist.isValidIndex(listIndex)) {
					item = currentPlaylist.getItem(listIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtone = new Intent(this,
								SetRingtoneService.class);
						setRingtone
								.putExtra(
										"com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM",
										item);
						setRingtone
								.putExtra(
										"com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER",
										currentPlaylist.getFolder());
						setRingtone.putExtra(
								"com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Podcast4770.this,
						R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Podcast4770.this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundTypeName;
	}

	/**
	 * Makes listIndex current, then plays that row through the service. When the cache service has
	 * a saved position of 0 or more for the uri, that position is sent as SEEK_TO.
	 */
	private void playTrack(int listIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			Intent playIntent = new Intent(audioService.getPlayAction());
			playIntent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX",
					listIndex);
			if (audioCacheService != null) {
				int seekPos = audioCacheService.getInt(item.getUri());
				if (seekPos >= 0) {
					playIntent.putExtra(
							"com.mivorio.dev49095.app192789.extra.SEEK_TO", seekPos);
				}
			}
			startService(playIntent);

			trackTitleView = null;
			// When the service is not yet bound, binding with the play intent itself connects it.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Sends the manager an EXPAND request with a playlist built from folder and modes but no
	 * tracks, plus the four track resource arrays and SAVE_AFTER_EXPANDING. The spinner stays
	 * until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If no playlist could be built, the
	 * current list is redrawn instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.EXPAND", null,
				this, Podcast4770_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setFolder(PLAYLIST_ASSET_FOLDER)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName("com.mivorio.dev49095.app192789.Podcast4770_Episode")
				.build();

		if (expandedPlaylist != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast4770_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast4770_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast4770_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast4770_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Asks the manager to write the current playlist under PLAYLIST_FILENAME; onStop and a plain
	 * load both call it.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4770.PlaylistManager.action.SAVE", null,
				this, Podcast4770_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

}
