/*
 * Shows one track of a podcast playlist and lets the user play, pause, stop, rewind, stream,
 * download, cancel or delete it. The playlist and track index come from the PLAYLIST and
 * TRACK_INDEX intent extras. loadTrack fills the views and sets trackIndex, which the rest of the
 * class reads through getCurrentPath. onStart binds the audio and cache services and registers
 * three receivers, which call back into the package-visible methods and fields here. onStop saves
 * the cache, unbinds and unregisters, and clears the service references. While the cache service
 * is not bound, download and delete fall back to intents started with startService.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4894_Episode extends SherlockActivity {
	/**
	 * Written by saveCache in onStop, and matched by the cache receiver's LOADED branch.
	 */
	static final String CACHE_FILENAME = "Podcast4894_cache.dat";

	/**
	 * Delay in milliseconds before syncSeekBar posts progressUpdater to the seek bar.
	 */
	private static final int PROGRESS_UPDATE_RATE = 1000;

	// Context menu item ids.
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Ids 11 to 19 are added through addMenuItem in onCreateContextMenu and dispatched in
	 * onContextItemSelected.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Started and paused from loadTrack and the audio receiver. showTimeSteadily stops it only once
	 * currentTimeText has been looked up.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeVisibilityToggleTask2(this));
	/**
	 * Posted on the seek bar by syncSeekBar while the service is playing this track.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater8(this);
	/**
	 * Created with the activity, so its callbacks run on that thread's looper; the cache receiver
	 * schedules the deleted-status reset through it.
	 */
	final Handler handler = new Handler();

	/**
	 * Replaced from PodcastPreferences on each onStart; the play button and the MENU_PLAY item use
	 * it.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Constant identifier for this activity for tracking and recording purposes.
	 */
	private static final String TRACKING_NAME = "Podcast Episode";

	/**
	 * The index used by ActivityHelper to get details about a particular feed (e.g. name, url,
	 * etc).
	 */
	int activityIndex = -1;

	/**
	 * The currently shown track's index. This field is saved using
	 * <code>onSaveInstanceState</code>. It can be passed to the activity using the TRACK_INDEX
	 * intent extra parameter.
	 */
	int trackIndex = -1;

	/**
	 * The playlist for this activity, passed in using the PLAYLIST intent extra parameter.
	 */
	Playlist playlist;
	/**
	 * Stays false unless changed here; while false, onCreateOptionsMenu removes the share item
	 * instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * Both listeners are reused: setPlaybackControls swaps them on buttonsView whenever the
	 * playing state changes.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private ImageView frostingView;
	/**
	 * The status textview that indicates whether this podcast is being downloaded, playing, etc.
	 */
	private TextView statusText;

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Pointer to the association audio service.
	 */
	AudioService audioService;
	/**
	 * Pointer to the association audio cache service.
	 */
	AudioCacheService cacheService;

	/**
	 * serviceBound and cacheBound are read here and cleared in onStop. audioBinding and
	 * cacheBinding mark a bindService call made by onStart or sendToService. onStart binds only
	 * when both flags of a pair are false, and onStop unbinds when either one is true.
	 */
	boolean serviceBound;
	boolean cacheBound;
	private boolean audioBinding;
	private boolean cacheBinding;

	/**
	 * Looked up lazily by getSeekBar and resetProgress, always looked up again by syncSeekBar, and
	 * set to null in onStop.
	 */
	SeekBar seekBar;
	private TextView totalTimeText;
	TextView currentTimeText;

	/**
	 * Looked up lazily by the cache and downloader receivers, which show, fill and hide it.
	 */
	ProgressBar downloadProgress;

	/**
	 * Service connection used to bind to the audio service.
	 */
	private ServiceConnection audioConnection = new EpisodeServiceConnection9(this);

	/**
	 * Service connection used to bind to the audio cache service.
	 */
	private ServiceConnection cacheConnection
	= new EpisodeCacheServiceConnection8(this);

	/**
	 * Plays with the play mode of the preferences.
	 */
	private final class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses the play mode read from preferences in onStart, unlike MENU_STREAM, which
			// always streams.
			playTrack(playMode);
			Analytics.trackEvent(TRACKING_NAME, "Play", "Podcast4894");
		}
	}

	private final class PauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Pause applies only when the audio service is on this playlist and track; otherwise
			// the click does nothing.
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
		}
	}

	/**
	 * Receiver used to receive broadcasts from the audio service.
	 */
	private Podcast4894_Episode$AudioServiceReceiver audioReceiver;

	/**
	 * Receiver used to receive broadcasts from the audio cache service.
	 */
	private Podcast4894_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Receiver used to receive broadcasts from the file downloader service.
	 */
	private Podcast4894_Episode$FileDownloaderReceiver downloadReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.podcast_episode_podcast4894);
		Analytics.init(this);

		// Configure the play button
		if (playButton == null) {
			// Buttons are found once and kept in fields; setPlaybackControls repeats the lookup if
			// they are still null.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// A long press on the play button, the pause button or the buttons area opens the menu
			// built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}


		// activityIndex starts at -1, so the lookup runs on first creation; a negative result
		// makes the action bar show the app name instead of a feed title.
		if (activityIndex == -1) {
			// Set the activity's ActivityHelper index. This index is used by ActivityHelper to
			// access information about the feed (e.g. name, url, etc).
			activityIndex = ActivityUtils.getActivityIndex(this, "com.mivorio.dev49095.app192789.Podcast4894");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, true);
			if (activityIndex >= 0) {
				ActivityUtils.setActionBarTitle(actionBar, ActivityUtils.getActivityTitle(this, activityIndex));
			} else {
				ActivityUtils.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// The restored index stays in trackIndex, and onStart loads it once the playlist has been
		// read from the intent.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null) {
				if (trackIndex != -1) {
					loadTrack(trackIndex);
				}
			}
		}

		// Without a playlist at this point, onStart reads PLAYLIST and TRACK_INDEX from the intent
		// instead.
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(index);
			}
		}
		ActivityTracker.onCreate();
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Handles menu item selections from the context menu shown when a user long presses on
	 * the play or pause button.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// MENU_STREAM streams whatever the preference says, while MENU_PLAY follows the
			// preference mode.
			case MENU_STREAM:
				playTrack(PlayMode.STREAM);
				Analytics.trackEvent(TRACKING_NAME, "Play", "Podcast4894");
				break;
			case MENU_PLAY:
				playTrack(playMode);
				Analytics.trackEvent(TRACKING_NAME, "Play", "Podcast4894");
				break;
			case MENU_DOWNLOAD_AND_PLAY:
				// When the cache service is bound, download is called with autoplay true.
				// Otherwise a DOWNLOAD intent with AUTOPLAY true is started, and the cache
				// receiver begins playback when a DOWNLOADED broadcast carries AUTOPLAY.
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentPath());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent(TRACKING_NAME, "Play", "Podcast4894");
				break;
			case MENU_DOWNLOAD:
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentPath());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case MENU_CANCEL_DOWNLOAD:
				// Cancel needs a bound cache service; there is no intent fallback, so the item
				// does nothing while the service is unbound.
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentPath());
				}
				break;
			case MENU_DELETE:
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentPath());
				} else {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentPath());
					startService(intent);
				}
				break;

			case MENU_PAUSE:
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case MENU_STOP:
				// STOP is sent only when the service holds this playlist, even if it is on another
				// track of it.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
					startService(intent);
				}
				break;
			case MENU_REWIND:
				if (isPlaylistPlaying()) {
					// audioService is non-null here because isPlaylistPlaying checked it. The
					// saved position of the playlist's current item is set to 0, and the seek bar
					// is reset only when the shown track is the active one.
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							cacheService.putInt(current.getUri(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			default:
				// Unknown ids return the superclass result instead of handled.
				return super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Opportunity to handle any dialogs that are created through
	 * the onCreateDialog handlers.
	 *
	 * @param id     The identification number of the dialog.
	 * @param dialog The dialog object.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			// Dialog 0 is the about dialog built in onCreateDialog; its analytics notice is
			// refreshed each time the dialog is shown.
			case 0:
				DialogHelper.updateAnalyticsNotice(dialog);
				break;
		}
	}


	/**
	 * Inflates the options menu and sets up the share item.
	 *
	 * @param menu The menu in which items are placed.
	 * @return true if the menu should be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept so that updateMenu, updateCacheMenu and onPrepareOptionsMenu can
		// change their visibility later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			// Get the ShareActionProvider
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");

				String text;

				// The share text is the listening_to string, the track title, an optional part in
				// parentheses and the URI. Inside the parentheses artist, album and date are
				// joined with commas; with artist A, no album and a parsable date D it reads "(A,
				// D)". A date that cannot be parsed is left out, which leaves "()" when the date
				// was the only part.
				String extra = getString(R.string.listening_to);
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem current = playlist.getItem(trackIndex);
					if (current != null) {
						extra = extra + " " + current.getTitle();
						String artist = current.getArtist();
						String album = current.getAlbum();
						String pubDate = current.getPubDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = pubDate != null && pubDate.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							extra = extra + " (";
							if (hasArtist) {
								extra = extra + artist;
								if (hasAlbum) {
									extra = extra + ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										extra = extra + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								extra = extra + album;
								if (hasDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										extra = extra + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									extra = extra + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							extra = extra + ")";
						}
						extra = extra + " ";
						extra = extra + current.getUri();
						text = extra;
					} else {
						// With a playlist but no item at trackIndex, the share text is empty.
						text = "";
					}
				} else {
					// Without a playlist, the activity title follows the listening_to text.
					text = extra + " " + title;
				}
				// Populate the share intent with data
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				provider.setShareIntent(intent);
			}
		} else {
			// Remove the Share item
			menu.removeItem(R.id.share);
		}

		// Shared option items are added after this screen's own menu.
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when a new dialog needs to generate its display.
	 *
	 * @param id The identification number of the dialog.
	 * @return The new dialog object.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			case 0:
				result = DialogHelper.createAboutDialog(this);
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the image and background drawables and the view reference, so the destroyed
		// activity no longer holds them.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces getIntent, so a later onStart reads the same extras. A
			// missing PLAYLIST keeps the current playlist, and a missing TRACK_INDEX leaves the
			// shown track as it is.
			setIntent(intent);
			Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	/**
	 * Opportunity for the main menu or sub-menus to configure themselves
	 * dynamically before they are opened for user interaction.
	 *
	 * @param menu The menu that is preparing to open.
	 * @return true if the menu is prepared properly for display.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// Goto-track shows when the service holds this playlist and the playlist's current
			// index is set and differs from the shown track.
			if (playlist != null && audioService != null) {
				boolean selected = playlist.isSamePlaylist(audioService.getPlaylist());
				int displayedTrack = playlist.getCurrentIndex();
				boolean enabled = (displayedTrack != -1) && (displayedTrack != trackIndex);
				gotoTrackItem.setVisible(selected && enabled);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Download shows for a downloadable, uncached track whose cache state allows it. Cancel
		// shows while that track is queued or downloading, and delete shows for any cached path.
		// Without the cache service or a playlist all three are hidden.
		if (cacheService != null && playlist != null) {
			String path = getCurrentPath();
			AudioItem currentTrack = playlist.getItem(trackIndex);
			boolean downloadPossible = currentTrack != null && currentTrack.isDownloadable() && !cacheService.isLoaded(path);
			if (downloadItem != null) {
				downloadItem.setVisible(downloadPossible && canDownload(path));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadPossible && isDownloading(path));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(cacheService.isLoaded(path));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Creates the context menu shown when a user long presses on the play or pause button. The context
	 * menu items are added dynamically
	 * based on the current state of the item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Items are added only when both the cache service and a playlist are available;
			// otherwise the menu has only its header.
			if (cacheService != null && playlist != null) {
				AudioItem currentTrack = playlist.getItem(trackIndex);
				// remote means downloadable and not yet cached. Cached or non-downloadable tracks
				// get the plain play controls in the later branches.
				boolean remote = currentTrack != null && currentTrack.isDownloadable() && !cacheService.isLoaded(getCurrentPath());
				if (remote) {
					if (canDownload(getCurrentPath())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.podcast_context_menu_download);
					}
					if (isDownloading(getCurrentPath())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
					}
					String currentPath = getCurrentPath();
					boolean streamable = false;
					if (cacheService != null) {
						CacheState state = cacheService.getState(currentPath);
						// Streaming is offered only when the track is not streaming, downloading,
						// downloaded, playing or paused; a NONE or CANCELLED state allows it, for
						// example.
						streamable = state != CacheState.STREAMING && state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING
								&& state != CacheState.PAUSED;
					}
					if (streamable) {
						addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
					}
					// isCurrentTrackActive is false when audioService is null, so isPlaying is
					// reached only with a bound service.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
					}
				} else {
					// audioService is null here, so isCurrentTrackActive is false and isPlaying is
					// never called; Play is always added.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
					}
				}
				// Rewind appears once the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
				}
				if (cacheService.isLoaded(getCurrentPath())) {
					addMenuItem(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Configures whether a menu item is absent or present. If it is absent it adds it.
	 *
	 * @param menu         the menu
	 * @param menuId       menu ID
	 * @param nameResource the menu item name
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int nameResource) {
		// An id that is already in the menu is not added a second time.
		if (menu.findItem(menuId) == null) {
			menu.add(0, menuId, 0, nameResource);
		}
	}

	/**
	 * Handles menu item selections and invokes the appropriate services.
	 *
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow menu processing to proceed, or true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle item selection
		Intent intent;
		switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				// The option items follow the context menu. Download runs without autoplay, cancel
				// needs a bound service, and delete has an intent fallback.
				if (cacheService != null) {
					cacheService.download(getCurrentPath(), false, false);
				} else {
					intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentPath());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentPath());
				}
				break;
			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteCachedFile(getCurrentPath());
				} else {
					intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", getCurrentPath());
					startService(intent);
				}
				break;
			case R.id.rewind:
				// Same steps as the MENU_REWIND context item.
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							cacheService.putInt(current.getUri(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			case R.id.stop:
				if (isPlaylistPlaying()) {
					intent = new Intent("com.mivorio.dev49095.app192789.audio.action.STOP");
					startService(intent);
				}
				break;
			case R.id.goto_current_track:
				// Load currently playing song
				if (playlist != null) {
					// Shows the playlist's current track; -1 means there is none, and a toast is
					// shown instead.
					int current = playlist.getCurrentIndex();
					if (current != -1) {
						loadTrack(current);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				// Unhandled items go to ActivityUtils first, then to the superclass; handled stays
				// true when ActivityUtils consumes the item.
				if (!ActivityUtils.handleOptionsItemSelected(this, item)) {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause();
		ActivityTracker.onPause();
	}

	/**
	 * Creates and returns an Object that stores any state necessary to the
	 * configuration such that it can be reused in the future to quickly
	 * restore the activity.
	 *
	 * @return Object containing current configuration state, or null
	 * if no state is to be saved.
	 * @see #getLastNonConfigurationInstance
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed so that the state can be restored in {@link #onCreate(Bundle)} or
	 * {@link
	 * #onRestoreInstanceState(Bundle)} (the {@link android.os.Bundle} populated by this method will
	 * be passed to both).
	 *
	 * @param outState Bundle in which to place your saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the track index is saved; the playlist is read again from the intent in onStart.
		outState.putInt("Track", trackIndex);
	}

	/**
	 * This method is called after onStart() when the activity is being re-initialized from a previously saved state, given here in savedInstanceState.
	 *
	 * @param savedInstanceState Bundle containing states saved by onSaveInstanceState().
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	/**
	 * Loads the track, binds to the audio and cache services and registers the broadcast
	 * receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart();
		// The playlist is read from the intent only while the field is null. A playlist set
		// earlier, including one from onNewIntent, is kept.
		if (playlist == null) {
			// Retrieve the playlist from the intent.
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}

		// A track chosen earlier, from saved state, onNewIntent or a previous start, is reloaded
		// so its views and status are current. Otherwise TRACK_INDEX from the intent is used if
		// present.
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				// See if the intent specified a track to load.
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		// The play mode is read again on each start, so changes made in PodcastPreferences apply
		// on return.
		PlayMode playMode = PodcastPreferences.getPlayMode(this);
		this.playMode = playMode;

		// Bind to Local Service if necessary.
		if (!serviceBound && !audioBinding) {
			// The flag is set before bindService, so a repeated onStart does not bind a second
			// time before onStop clears it.
			audioBinding = true;

			Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.START");
			// The START intent carries player type 2, the value the audio receiver filters on.
			intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;

			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start; onStop unregisters it and sets the field to
		// null, so the next start registers a fresh one.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			// With CATEGORY_DEFAULT in the filter, a broadcast matches only if it carries no
			// category or only that one.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4894_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}

		if (downloadReceiver == null) {
			// The filter includes DOWNLOADED, but the receiver handles only PROGRESS, CANCELLED
			// and ERROR.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast4894_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, intentFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4894_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}
		// While the audio service is still unbound, syncSeekBar only looks up the seek bar.
		syncSeekBar();

		// Add an analytics event
		Analytics.trackPageView(this, TRACKING_NAME);
	}

	/**
	 * Called when this activity is being stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved before the unbind below: directly while bound, or through a
		// SAVE_CACHE intent otherwise.
		if (cacheService != null) {
			cacheService.saveCache(CACHE_FILENAME);
		} else {
			// Without a bound cache service, ask the service to save the cache file.
			Intent saveIntent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE");
			saveIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", CACHE_FILENAME);
			startService(saveIntent);
		}

		// The services are unbound when connected or while their bind is pending. Both flags are
		// cleared so the next onStart binds again.
		if (serviceBound || audioBinding) {
			// Unbinding happens whenever a bind was requested, even if no connection has arrived
			// yet; the flags and the service reference are reset so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		// Receivers are removed so that they stop calling into this activity while it is stopped.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Views are dropped so the lazy lookups find them again after the next start.
		seekBar = null;
		statusText = null;

		// Record the end of the session.
		ActivityTracker.onStop();
		Analytics.endSession(this);
	}

	/**
	 * Configure the seek bar so that time changes are displayed and the user
	 * can interact.
	 */
	final void syncSeekBar() {
		// The seek bar is always looked up again here, unlike getSeekBar, which reuses the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean servicePlaylistTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			// Live values are used only when the service is prepared and on this playlist and
			// track. Otherwise the position saved in the cache service for the shown track is
			// shown.
			boolean currentTrack = servicePlaylistTrack && audioService.getTrackIndex() == trackIndex;
			if (audioService.isPrepared() && currentTrack) {
				// The seek bar works in milliseconds. Service values go in directly, while
				// loadTrack multiplies the item's duration by 1000, so 90 becomes 90000.
				seekBar.setMax(audioService.getDuration());
				int seekPos = audioService.getPosition();
				if (seekPos > 0) {
					seekBar.setProgress(seekPos);
					setCurrentTime(FormatUtils.formatMillis(seekPos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(FormatUtils.formatMillis(total));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// The updater is posted only while the service is playing, after
					// PROGRESS_UPDATE_RATE ms.
					seekBar.postDelayed(progressUpdater, PROGRESS_UPDATE_RATE);
				}
			} else {
				AudioItem currentTrack2 = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && currentTrack2 != null) {
					int seekPos = cacheService.getInt(currentTrack2.getUri());
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTime(FormatUtils.formatMillis(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on every sync.
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

			// Pause shows only when the service is playing this very track.
			boolean playing = audioService.isPlaying() && currentTrack;
			setPlaybackControls(playing);
		}

	}

	final void setCurrentTime(String timeText) {
		// The text view is found once and kept; in a layout without it the call does nothing.
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}

	private void setTotalTime(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}

	/**
	 * Set the play/pause controls: the pause button is shown while playing, the play button
	 * otherwise.
	 */
	void setPlaybackControls(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			// The whole buttons area works as pause while playing and as play otherwise, matching
			// whichever button is visible.
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adds or updates the specified track to the service and then starts playing the track.
	 *
	 * @param mode stream mode
	 */
	private void playTrack(PlayMode mode) {
		// Nothing happens without a playlist, or when isValidIndex rejects trackIndex.
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				if (audioService != null) {
					// The bound service is given this playlist, refreshed and made active before
					// the PLAY intent, so the TRACK_INDEX it carries refers to this playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					audioService.setActive(true);
				}
				Intent intent;
				AudioItem current = playlist.getItem(trackIndex);
				if (current != null) {
					// Local files and assets play straight away, with no cache check.
					if (current.isLocalFile() || current.isAsset()) {
						intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
						intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
						intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
						// Playback starts from the seek bar's position, which is also stored as
						// the track's saved position.
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
						if (cacheService != null) {
							cacheService.putInt(current.getUri(), seekTo);
						}
						setStatus(CacheState.PLAYING);
						sendToService(intent);
					} else if (!current.isLiveStream() && current.isDownloadable()) {
						if (cacheService != null) {
							if (cacheService.isLoaded(current.getUri())) {
								intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
								cacheService.putInt(current.getUri(), seekTo);
								if (audioService != null
										&& isCurrentFile(audioService.getCurrentItem().getUri())
										&& audioService.isStreaming()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}
								sendToService(intent);
							} else {
								// For an uncached track, STREAM plays it remotely at once. Any
								// other mode stores the seek position, which syncSeekBar and
								// updateProgress read back, and starts a download with autoplay.
								if (mode == PlayMode.STREAM) {
									intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PLAY");
									intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
									int seekTo = getSeekPosition();
									intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
									cacheService.putInt(current.getUri(), seekTo);
									if (audioService != null
											&& isCurrentFile(audioService.getCurrentItem().getUri())
											&& audioService.isPlayingCached()) {
										setStatus(CacheState.PLAYING);
									} else {
										setStatus(CacheState.STREAMING);
									}
									sendToService(intent);
								} else {
									// canDownload refuses a track that is queued, downloading,
									// downloaded or playing, so repeated presses do not start a
									// second download.
									if (canDownload(current.getUri())) {
										String uri = current.getUri();
										if (uri != null && uri.length() > 0) {
											// External storage must be available before a download
											// is requested; a false return from download is
											// reported with a toast.
											if (StorageUtils.isExternalStorageAvailable()) {
												int seekTo = getSeekPosition();
												cacheService.putInt(current.getUri(), seekTo);
												if (!cacheService.download(uri, false, true)) {
													Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						} else {
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	private int getSeekPosition() {
		// Falls back to 0 when the layout has no seek bar.
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		return 0;
	}

	/**
	 * Pause the service or download.
	 */
	final void pausePlayback() {
		// Pause is sent only when the service is on this playlist and track. PAUSED is stored in
		// the cache first, so updateState shows it when the track is reloaded.
		if (audioService != null && playlist != null) {
			boolean servicePlaylistTrack = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean currentTrack = servicePlaylistTrack && audioService.getTrackIndex() == trackIndex;
			if (currentTrack) {
				if (cacheService != null) {
					cacheService.putItem(getCurrentPath(), CacheState.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev49095.app192789.audio.action.PAUSE");
				startService(intent);
			}
		}
	}

	/**
	 * Retrieves the seek bar specified by the content view.
	 */
	final SeekBar getSeekBar() {
		// Looks the seek bar up lazily and keeps it in the field, which onStop clears.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	void loadTrack(int index) {
		// Does nothing if there is no playlist or no item at index, and trackIndex then keeps its
		// old value. Otherwise trackIndex is set first, because getCurrentPath and the state
		// helpers below read it.
		if (playlist != null) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				trackIndex = index;
				String currentTitle = track.getTitle();
				String currentDescription = track.getDescription();

				String dateText = "";
				if (track.getPubDate() != null && track.getPubDate().length() > 0) {
					Date pubDate = DateParser.parse(track.getPubDate());
					Date currentDate = new Date();
					if (pubDate != null) {
						// The publication date is shown as a span relative to now, counted in
						// minutes or larger units; a date string that cannot be parsed is shown as
						// it is.
						CharSequence ago = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
						dateText = ago.toString();
					} else {
						dateText = track.getPubDate();
					}
				}

				TextView titleTextView = (TextView) findViewById(R.id.title_text);
				if (titleTextView != null) {
					titleTextView.setText(currentTitle);
				}


				TextView trackTextView = (TextView) findViewById(R.id.track_text);
				if (trackTextView != null) {
					if (trackIndex == -1 || playlist == null) {
						trackTextView.setVisibility(View.GONE);
					} else {
						// The position is shown from 1: index 0 in a playlist of 12 passes 1 and
						// 12 to x_of_y.
						String track2 = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
						trackTextView.setText(track2);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}

				TextView dateTextView = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				}

				TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
				if (descriptionTextView != null) {
					if (currentDescription != null) {
						descriptionTextView.setText(currentDescription);
					} else {
						String noDescription = getString(R.string.no_description);
						descriptionTextView.setText(noDescription);
					}
				}


				TextView artistHeadingTextView = (TextView) findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);

				String currentArtist = "";
				boolean showArtist = currentArtist.length() > 0;

				if (showArtist) {
					if (artistHeadingTextView != null) {
						artistHeadingTextView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(currentArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingTextView != null) {
						artistHeadingTextView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Status and saved position come from the cache service and are skipped while it
				// is unbound.
				updateState(track.getUri());
				updateProgress(track.getUri());

				int duration = track.getDuration();
				if (duration > 0) {
					setTotalTime(FormatUtils.formatTime(duration));
					if (getSeekBar() != null) {
						// The item duration is multiplied by 1000 to match the millisecond seek
						// bar.
						seekBar.setMax(duration * 1000);
					}
				}
				// A different track can change which menu items apply, so both menus are
				// rechecked.
				updateMenu();
				updateCacheMenu();

				// With a bound service, controls and status follow its overall state with the same
				// steps as the audio receiver's applyState.
				if (audioService != null) {
					setPlaybackControls(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						syncSeekBar();
						showTimeSteadily();
						setStatus(getStateOr(getCurrentPath(), CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						blinkTime();
						setStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						showTimeSteadily();
						setStatus(getStateOr(getCurrentPath(), CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						showTimeSteadily();
						if (playlist != null) {
							AudioItem newCurrent = playlist.getItem(trackIndex);
							if (newCurrent != null && newCurrent.isDownloadable()) {
								if (cacheService == null || !cacheService.isLoaded(newCurrent.getUri())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				// The analytics category includes the feed title for activityIndex.
				Analytics.trackEvent("Podcast (" + ActivityUtils.getActivityTitle(this, activityIndex) + ")", "Show Track", currentTitle);
			}
		}
	}

	/**
	 * Forwards the intent to the audio service, binding to it if not yet bound.
	 */
	void sendToService(Intent intent) {
		// startService delivers the intent whether or not the service is bound. When unbound, a
		// bind with the same intent follows; when bound, the seek bar is synced at once.
		startService(intent);
		if (!serviceBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}

	final void updateMenu() {
		if (gotoTrackItem != null) {
			// The item is changed and the menu invalidated only when visibility actually flips,
			// which avoids rebuilding the menu for nothing.
			boolean show = gotoTrackItem.isVisible();
			boolean shouldShow = audioService != null && trackIndex != -1 && isPlaylistPlaying()
					&& !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			if (show != shouldShow) {
				gotoTrackItem.setVisible(shouldShow);
				invalidateOptionsMenu();
			}
		}
	}

	final void updateCacheMenu() {
		boolean optionsMenuInvalidated = false;

		String path;
		if (cacheService != null && playlist != null) {
			path = getCurrentPath();

			AudioItem currentTrack = playlist.getItem(trackIndex);
			boolean remote = currentTrack != null && currentTrack.isDownloadable() && !cacheService.isLoaded(path);
			if (downloadItem != null) {
				boolean show = downloadItem.isVisible();
				boolean shouldShow = remote && canDownload(path);
				if (show != shouldShow) {
					downloadItem.setVisible(shouldShow);
					optionsMenuInvalidated = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean show = cancelDownloadItem.isVisible();
				// Unlike onPrepareOptionsMenu, this shows cancel only for DOWNLOADING, not for
				// QUEUED.
				boolean shouldShow = remote && cacheService != null && cacheService.getState(path) == CacheState.DOWNLOADING;
				if (show != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					optionsMenuInvalidated = true;
				}
			}
			if (deleteItem != null) {
				boolean show = deleteItem.isVisible();
				boolean shouldShow = cacheService.isLoaded(path);
				if (show != shouldShow) {
					deleteItem.setVisible(shouldShow);
					optionsMenuInvalidated = true;
				}
			}
		} else {
			//Remove all download cache items.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					optionsMenuInvalidated = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					optionsMenuInvalidated = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					optionsMenuInvalidated = true;
				}
			}
		}
		// invalidateOptionsMenu is called at most once, after all three items have been compared.
		if (optionsMenuInvalidated) {
			invalidateOptionsMenu();
		}
	}

	final void updateState(String path) {
		if (cacheService != null) {
			setStatus(cacheService.getState(path));
		}
	}

	final String getCurrentPath() {
		String path;
		if (playlist != null) {
			// Requires playlist.getItem(trackIndex) to return an item whenever a playlist is set.
			path = playlist.getItem(trackIndex).getUri();
		} else {
			path = "";
		}
		return path;
	}

	final boolean isCurrentFile(String path) {
		// Null or empty paths never match, so the empty path returned without a playlist is never
		// the current file.
		return path != null && path.length() > 0 && path.equals(getCurrentPath());
	}

	final boolean isPlaylistPlaying() {
		// True when the service holds this playlist on any track; isCurrentTrackActive also
		// requires the shown track.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	private boolean canDownload(String path) {
		boolean canDownload = false;
		if (cacheService != null) {
			CacheState state = cacheService.getState(path);
			// Any state other than these four allows a download, NONE or CANCELLED for example;
			// without a bound cache service no download is allowed.
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}

	private boolean isDownloading(String path) {
		boolean isDownloading = false;
		if (cacheService != null) {
			CacheState state = cacheService.getState(path);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				isDownloading = true;
			}
		}
		return isDownloading;
	}

	final CacheState getStateOr(String currentPath, CacheState fallback) {
		CacheState status = cacheService != null ? cacheService.getState(currentPath) : CacheState.NONE;
		// A NONE result, or an unbound cache service, gives the fallback. getStateOr(path,
		// PLAYING) returns DOWNLOADED when the cache reports DOWNLOADED, and PLAYING when it
		// reports NONE.
		return status == CacheState.NONE ? fallback : status;
	}

	void setStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status text instead of showing a label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Free text replaces the state label until the next setStatus or setStatusMessage call.
	 */
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	final void updateProgress(String path) {
		if (cacheService != null) {
			int progress = cacheService.getInt(path);
			// Only a positive saved position moves the seek bar; 0 leaves whatever the bar already
			// shows.
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(FormatUtils.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * Moves the seek bar and time text back to the start without changing saved positions in the
	 * cache.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Stops any blinking and leaves the time visible; the playing, stopped and preparing states
	 * use it.
	 */
	final void showTimeSteadily() {
		if (timeBlinker != null) {
			if (currentTimeText != null) {
				timeBlinker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Makes the current time blink, as shown for the paused state.
	 */
	final void blinkTime() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back notifies ActivityTracker and then finishes this activity.
		ActivityTracker.onBackPressed(this);
		finish();
	}
}
