/*
 * Shows a podcast's tracks in a list and drives playback, caching, ringtone and playlist jobs by
 * starting and binding services. onStart binds the audio and cache services and registers four
 * broadcast receivers. Those receivers call back into this screen's package-visible fields and
 * methods, such as playlist, audioService, seekBar, restoreListState and hideRefreshProgress.
 * onStop saves the playlist, unbinds both services and unregisters every receiver. The playlist
 * comes from the playlist manager service (loaded, or expanded when loading fails) or is built
 * directly from resource arrays when it cannot be expanded. Button, menu and context actions turn
 * a list position plus playlistOffset into a playlist index and send intents to the services.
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

public class Podcast4772 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Track details shown in the track-info browser dialog by onPrepareDialog; all six are written
	 * to the saved bundle and read back in onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Vertical scroll of the track-info dialog, taken from its scroll view when state is saved,
	 * restored with the bundle and reset to 0 by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	private View trackInfoView;

	/**
	 * List view state captured when instance state is saved or restored; onResume applies it once
	 * and then clears it.
	 */
	private Parcelable listState;
	
	/**
	 * Added to an adapter position to get a playlist index in the click, context-menu and
	 * selection handlers; with an offset of 0, row 3 is track 3.
	 */
	private int playlistOffset;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Whether the playlist can be expanded. It decides whether onCreate asks the manager to load
	 * or builds the list from arrays, and whether onStop saves.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Whether the options menu keeps its refresh item; kept across recreation through the saved
	 * bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * start the progress once the item is found.
	 */
	private boolean startProgressWhenActionReady;
	
	private MenuItem refreshMenuItem;
	
	private String statusText;

	private ImageView albumArtView;

	private TextView trackTitleView;

	/**
	 * Navigation index of this screen; -1 means onCreate has not looked it up yet.
	 */
	int activityIndex = -1;

	private PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * One toast reused by setRepeatMode, so repeated taps replace its text instead of queuing new
	 * toasts.
	 */
	private Toast toast = null;
	
	/**
	 * True once bound. Together with serviceBinding it keeps bindAudioService and playTrack from
	 * binding twice, and onStop clears both when it unbinds.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * The three sound flags gate the ringtone, notification and alarm actions in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	
	private boolean notificationEnabled = false;
	
	private boolean alarmEnabled = false;

	/**
	 * Gates the share entry of the context menu and its handler; shareOptionEnabled decides
	 * whether the options menu keeps its share action.
	 */
	private boolean shareContextEnabled = true;
	
	private boolean shareOptionEnabled = false;
	
	/**
	 * Whether the track-info browser dialog is showing; it decides whether the dialog's scroll is
	 * saved and is restored in onCreate.
	 */
	boolean showingTrackInfo;

	boolean blinkVisible = false;
	
	TrackInfoTask trackInfoTask;
	
	/**
	 * Track whose info was requested. A non-null value in the saved bundle makes onCreate treat
	 * track info as showing.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * Playlist shown by the list, shared with the receivers, which replace it when the manager
	 * broadcasts a loaded or expanded playlist.
	 */
	Playlist playlist;
	
	CacheManager cacheManager;
	
	/**
	 * Task started by startCacheLoad; onStop cancels it and drops the reference.
	 */
	CacheCleanupTask cacheLoadTask;
	
	/**
	 * Posts track-info fallbacks and error toasts to the main thread's queue from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	
	AudioService audioService;
	
	private ServiceConnection audioServiceConnection = 
			new Podcast4772ServiceConnection(this);
	
	/**
	 * Cache service binding state, with the same pairing as serviceBound and serviceBinding;
	 * onStart sets audioCacheBinding before binding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	
	private Podcast4772$AudioCacheServiceReceiver audioCacheReceiver;
	
	private ServiceConnection audioCacheServiceConnection =
			new PodcastCacheConnection3(this);
	
	private Podcast4772$SetRingtoneReceiver setRingtoneReceiver;
	
	private Podcast4772$PlaylistManagerReceiver playlistManagerReceiver;

	private ProgressTimer timeBlinker =
			new ProgressTimer(new VisibilityToggler(this));
	
	private Podcast4772$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Dialog ids passed to showDialog and routed by onCreateDialog and onPrepareDialog.
	 */
	private static final int PREPARE_TRACK_INFO_DIALOG = 3;
	private static final int PREPARE_WARNING_DIALOG = 0;
	private static final int PREPARE_TRACK_INFO_BROWSER_DIALOG = 2;

	Runnable updateRunnable = new PlaybackProgressUpdater(this);
	
	/**
	 * Set outside these methods and cleared in onStop; the audio receiver checks it for null
	 * before moving it.
	 */
	SeekBar seekBar;
	
	TextView currentTimeView;

	/**
	 * Builds share text as the listening_to string, the title, an optional bracket of artist,
	 * album and date, then the URI. For title "T", artist "A", no album and a date d, it gives
	 * "<listening_to> T (A, <d formatted>) <uri>". With no title it gives "<listening_to> <uri>",
	 * or an empty string when the URI is empty too. Callers treat an empty result as a cue to use
	 * the activity title.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String description = "";
		if (audioItem != null) {
			String listeningTo = getString(R.string.listening_to);
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				description = listeningTo + " " + title;
				/* Append artist, album and date in brackets if present. */
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String date = audioItem.getPubDate();
				boolean hasArtist = 
						artist != null && artist.length() > 0;
				boolean hasAlbum = 
						album != null && album.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				// The bracket is added only when at least one part is present, and parts are
				// joined by ", " in artist, album, date order.
				if (hasArtist || hasAlbum || hasDate) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasDate) {
							// The date text is parsed by DateParser and shown as an abbreviated
							// date without a time.
							description += ", " + android.text.format.
									DateUtils.formatDateTime(this, 
											DateParser.parse(date).getTime(), 
											DateUtils.FORMAT_SHOW_DATE | 
											DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasAlbum) {
						description += album;
						if (hasDate) {
							description += ", " + android.text.format.
									DateUtils.formatDateTime(this, 
											DateParser.parse(date).getTime(), 
											DateUtils.FORMAT_SHOW_DATE | 
											DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						description += android.text.format.
								DateUtils.formatDateTime(this, 
										DateParser.parse(date).getTime(), 
										DateUtils.FORMAT_SHOW_DATE | 
										DateUtils.FORMAT_ABBREV_ALL);
					}
					description += ")";
				}
				/* Append the track's URI. */
				description = (description.length() > 0 ? description + " " : description) + 
						audioItem.getUri();
			} else {
				/* If there is no title fall back on the URI. */
				String audioName = audioItem.getUri();
				// When neither a title nor a URI exists, the description stays empty.
				if (audioName != null && audioName.length() > 0) {
					description = listeningTo + " " + audioItem.getUri();
				}
			}
		}
		return description;
	}
	
	/**
	 * Applies the mode to the service and the playlist separately, since either may be null, and
	 * then persists it. The options menu passes a null description to stay silent, while the
	 * repeat button passes text that is shown in the shared toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String desc) {
		AudioService service = audioService;
		Playlist pl = playlist;
		
		if (service != null) {
			/* Update service's repeat mode if available. */
			service.setRepeatMode(repeatMode);
		}
		if (pl != null) {
			/* Update repeat mode at playlist level. */
			pl.setRepeatMode(repeatMode);
		}
		
		/* Save new repeat mode in local preferences. */
		SharedPreferences prefs = 
				getSharedPreferences("com.mivorio.dev49095.app192789.SoundBoardActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// The mode is stored by its enum name; commit writes synchronously before the
				// toast is shown.
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		/* Optionally tell the user what repeat action was performed. */
		if (desc != null && desc.length() > 0) {
			if (desc != null && desc.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(desc);
					toast.show();
				}
			}
		}
	}

	/**
	 * Starts the ringtone service only when external storage is mounted, the index holds an item
	 * and that item is not a live stream. The service gets the item, the playlist folder and the
	 * RingtoneManager type. Each failed check shows a long toast instead. Results come back as
	 * broadcasts to setRingtoneReceiver.
	 */
	private void setRingtone(int index, int type) {
    	String state = Environment.getExternalStorageState();
    	
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
    		Toast toast = Toast.makeText(this, 
    				getString(R.string.unable_to_set_no_external_storage, 
    						ringtoneTypeName(type)), 
    						Toast.LENGTH_LONG);
    		toast.show();
    	} else {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range index leaves the item null, which leads to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast toast = Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										ringtoneTypeName(type)), 
										Toast.LENGTH_LONG);
						toast.show();
					} else {
						Intent intent = new Intent(this, 
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_ITEM", 
								audioItem);
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_TYPE", 
								type);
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
						R.string.error_no_attached_playlist, 
						Toast.LENGTH_LONG);
				toast.show();
			}
    	}
    }

	/**
	 * Maps the three RingtoneManager types to display labels. Any other value throws
	 * IllegalArgumentException, so callers must pass only those three, as onContextItemSelected
	 * does.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * The first call creates the playlist adapter with the current playlist and cache service.
	 * Later calls reuse that adapter, swap in the playlist and attach the cache service only when
	 * it is connected. In both cases the list then scrolls to the position written by
	 * saveListPosition, defaulting to the top. A null list view does nothing.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			PlaylistAdapter playlistAdapter;
			
    		if (adapter == null) {
    			playlistAdapter = new PlaylistAdapter(this, // context
    					playlist, // playlist 
    					audioCacheService, // cache service
    					R.layout.podcast_list_row_podcast4772); // layout resource
    			setListAdapter(playlistAdapter);
    		} else {
    			// This cast relies on this method being the one that sets the adapter.
    			playlistAdapter = (PlaylistAdapter) adapter;
    			if (playlistAdapter != null) {
    				playlistAdapter.setPlaylist(playlist);
    				if (audioCacheService != null) {
    					playlistAdapter.setCacheManager(audioCacheService);
    				}
    			}
    		}
    		
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
			    int listTop = prefs.getInt("listTop", 0);
			    // Scrolls the activity's own list view, whichever view was passed in; e.g. stored
			    // values 5 and -20 put row 5 twenty pixels above the top.
			    getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Keeps the text in statusText so onSaveInstanceState preserves it. The view is looked up on
	 * first use; onStop and playTrack clear the cached view so it is found again in a new layout.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			 trackTitleView.setText(title);
		 }
	}

	/* Whether the cached copy of the given track exists on disk. */
	boolean isCachedFileAvailable(String uri) {
		// False without a cache service or with an empty URI; otherwise it checks the file at the
		// path the cache service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && 
				new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks the index current and hands the playlist to the service. It then starts the play
	 * action with the index and, when the cache service has one, a saved position. It binds with
	 * that same intent if not yet bound. Without a service only the current index changes.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setActive(true);
			
			Intent intent = new Intent(audioService.getPlayAction());
			intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				int seekTo = audioCacheService.getInt(
						audioItem.getUri());
				// A negative stored value means no saved position. A rewind stores 0, so the track
				// then starts from its beginning.
				if (seekTo >= 0) {
					intent.putExtra("com.mivorio.dev49095.app192789.extra.SEEK_TO", seekTo);
				}
			}
			startService(intent);
			
			// Dropped so setTrackTitle looks up the title view again.
			trackTitleView = null;
			
	   		if (!serviceBound) {
	   			serviceBinding = true;
	   			bindService(intent, audioServiceConnection, 
	   					Context.BIND_AUTO_CREATE);
	   		}
		}
	}
	
	/**
	 * Updates the attached audio service so it is playing or has
	 * access to the supplied playlist.  
	 */
	void syncServicePlaylist(Playlist playlist) {
		// If the service plays nothing, it just receives the playlist. If the service's playlist
		// is another object with the same tracks, the track the service is on is selected in the
		// new one: its own current index when that item is still its current item, otherwise a
		// search by item and then by URI. A playlist with different tracks leaves the service
		// alone. Player state is copied from the service before the playlist is handed over.
		if (audioService != null && playlist != null) {
	    	Playlist playing = audioService.getPlaylist();
	    	
	    	if (playing != null) {
	    		Playlist.validateState();
		    	if (!playing.equals(this.playlist)) {
		    		if (!playing.isSamePlaylist(playlist)) {
		    			/* The service plays a different playlist; leave 
		    			 * it alone. */
		    			return;
		    		}
		    		/* Select the track in the new playlist that 
		    		 * corresponds to the one the service is on. */
		    		int selectedTrack = playing.getCurrentIndex();
		    		// For example, if the service's index is 4 but its current item is not item 4,
		    		// the search below decides the index, and -1 results when nothing matches.
		    		if (selectedTrack == -1 || 
		    				!AudioItem.isSameItem(playing.getItem(selectedTrack), 
		    						audioService.getCurrentItem())) {
		    			AudioItem currentItem = audioService.getCurrentItem();
		    			if (currentItem != null) {
		    				selectedTrack = playlist.indexOf(currentItem);
		    				if (selectedTrack == -1) {
		    					/* Try again matching the URI. */
		    					selectedTrack = playlist.indexOfUri(
		    							currentItem.getUri());
		    				}
		    			} else {
		    				selectedTrack = -1;
		    			}
		    		}
		    		// Only a valid index is applied, so a failed match keeps the playlist's own
		    		// current index.
		    		if (playlist.isValidIndex(selectedTrack)) {
		    			playlist.setCurrentIndex(selectedTrack);
		    		}
		    	}
				
				// The playlist carries the service's state so rows and context menus reflect what
				// is playing.
				playlist.setPlayerState(audioService.getState());
	    	}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Asks the playlist manager service to write the current playlist to its file; the manager
	 * reports back through a PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.action.SAVE", 
				null, // data uri, 
				this, // context
				Podcast4772_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", 
				"Podcast4772_playlist.json");
		intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling may finish the screen.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play pushes the playlist and plays its current index, or 0 with
	 * no playlist. Previous and next send service actions while the service plays this playlist,
	 * and otherwise move the playlist's own cursor and redraw. The shuffle box toggles SEQUENTIAL
	 * and SHUFFLE on the playlist only. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
					intent.putExtra("com.mivorio.dev49095.app192789.extra.TRACK_INDEX", 
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast4772");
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
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction()));
				} else {
					if (playlist != null) {
			    		playlist.previous();
			    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
					} else {
						Toast toast = Toast.makeText(this, 
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getSkipAction()));
				} else {
					if (playlist != null) {
			    		playlist.next(AdvanceMode.MANUAL);
			    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
					} else {
						Toast toast = Toast.makeText(this, 
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {	
				ShuffleMode shuffleMode;
				// With no playlist the comparison uses getPlaybackOrder, but the new mode is
				// stored only when a playlist exists.
				if (ShuffleMode.SEQUENTIAL == ((playlist != null) ? playlist.getShuffleMode() : getPlaybackOrder())) {
					shuffleMode = ShuffleMode.SHUFFLE;
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
			} else if (id == R.id.indicator_repeat_box) {
				String repeatModeDesc;
				RepeatMode newMode;
				
				// With no playlist the cycle starts from OFF, so a connected service is moved to
				// ONE_TRACK.
				switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					repeatModeDesc = "Repeating current song.";
					newMode = RepeatMode.ONE_TRACK;
					setRepeatMode(newMode, repeatModeDesc);
					break;
					
				case ONE_TRACK:
					repeatModeDesc = "Repeating all songs.";
					newMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(newMode, repeatModeDesc);
					break;
					
				case ALL_TRACKS:
					repeatModeDesc = "Repeat is off.";
					newMode = RepeatMode.OFF;
					setRepeatMode(newMode, repeatModeDesc);
					break;
					
				default:
					break;
				}
			}
		}
	}

	/**
	 * Context items carry their action as group id and the list position as item id, so the offset
	 * is added here to get the playlist index. An item id of -1 and unknown groups go to the
	 * default handler. Cache actions call the bound cache service, or send intents when it is not
	 * connected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
	    
	    int index = item.getItemId();
	    
	    if (index != -1) {  
	    	int offset_index = index + playlistOffset;
	    	Intent intent;
	    	
	        int groupId = item.getGroupId();
	        
	        switch (groupId) {
	    	// Each sound action runs only when its flag is set; the type passed to setRingtone is
	    	// always one ringtoneTypeName accepts.
	    	case 1: case 2: case 3: // ringtone, notification, alarm
	    		boolean enabled;
	    		int type;
	    		
	    		if (groupId == 1) {
	    			enabled = ringtoneEnabled;
	    			type = RingtoneManager.TYPE_RINGTONE;
	    		} else if (groupId == 2) {
	    			enabled = notificationEnabled;
	    			type = RingtoneManager.TYPE_NOTIFICATION;
	    		} else {
	    			enabled = alarmEnabled;
	    			type = RingtoneManager.TYPE_ALARM;
	    		}
	    		
	    		if (enabled) {
	    			setRingtone(offset_index, type);
	    		}
	    		break;
	    		
			case 4: // share
				if (shareContextEnabled) {
					intent = null;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(offset_index);
						if (audioItem != null) {
							String description = buildNowPlayingText(audioItem);
							// An empty text, from a track with no title and no URI, is replaced by
							// the listening_to string and the activity title.
							if (description.length() == 0) {
								String activityTitle = 
										ActivityUtils.getActivityTitle(this, 
												activityIndex);
								description = 
										getString(R.string.listening_to) + 
										" " + activityTitle;
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast toast = Toast.makeText(this, 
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
				
	    	case 6: // show_track_info
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(offset_index);
	    			if (audioItem != null) {
	    				audioItem.getTrackType().isLiveStream();
	    				// The item is remembered before showDialog, because onPrepareDialog reads
	    				// trackInfoItem to start the fetch.
	    				trackInfoItem = audioItem;
	    				showDialog(PREPARE_TRACK_INFO_DIALOG);
	    			}
	    		}
	    		break;
				
	    		case 11: // download and play
	    	        if (playlist != null) {
	    	            AudioItem ac = playlist.getItem(offset_index);
	    	            if (ac != null) {
	    	            	// Only downloadable tracks that are not live streams are queued. When
	    	            	// the cache service is not connected, a DOWNLOAD intent with AUTOPLAY
	    	            	// true is sent instead. The cache receiver then starts playback when
	    	            	// DOWNLOADED or ALREADY_IN_CACHE arrives for this URI.
	    	            	boolean remote = ac.isDownloadable();
	    	            	if (remote) {
	    	            		remote = !ac.getTrackType().isLiveStream();
	    	            		if (remote) {
	    				            if (audioCacheService != null) {
						            	audioCacheService.download(ac.getUri(), 
						            			false, 
						            			true); // autoplay
	    				            } else {
	    				            	intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
	    								intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", ac.getUri());
	    								intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", true);
	    								startService(intent);
	    				            }
	    	            			Analytics.trackEvent("Podcast", "Play", "Podcast4772");
	    	            		}
	    	            	}
				        }
	    			}
	        		break;
	    			
	    		// Same checks as download and play, but autoplay is false, so the finished
	    		// download only changes cache state.
	    		case 12: // download_track
	    	        if (playlist != null) {
	    	            AudioItem ac = playlist.getItem(offset_index);
	    	            if (ac != null) {
	    	            	boolean remote = ac.isDownloadable();
	    	            	if (remote) {
	    	            		remote = !ac.getTrackType().isLiveStream();
	    	            		if (remote) {
	    				            if (audioCacheService != null) {
						            	audioCacheService.download(ac.getUri(), 
						            			false, 
						            			false); // autoplay
	    				            } else {
	    				            	intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD");
	    								intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", ac.getUri());
	    								intent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
	    								startService(intent);
	    				            }
	    	            		}
	    	            	}
				        }
	    			}
	        		break;
	        		
	    		// Cancelling needs the connected cache service; no intent is sent without it.
	    		case 13: // cancel download
	    	        if (playlist != null) {
	    	        	if (audioCacheService != null) {
		    	            AudioItem ac = playlist.getItem(offset_index);
		    	            if (ac != null) {
			                	audioCacheService.cancelDownload(ac.getUri());
					        }
	    	        	}
	    			}
	        		break;
	    			
	    		case 14: // stream_track
		        	playTrack(offset_index);
        			Analytics.trackEvent("Podcast", "Play", "Podcast4772");
	        		break;
	        		
	    		case 15: // play_track
		        	playTrack(offset_index);
        			Analytics.trackEvent("Podcast", "Play", "Podcast4772");
	        		break;
	        		
	    		// Pauses only when the service holds the same tracks and this row is the current
	    		// index, so choosing pause on another row does nothing.
	    		case 16: // pause_track
	    			if (audioService != null) {
	    				boolean apply = false;
	    				
						if (playlist != null) {
							Playlist pl = audioService.getPlaylist();
							if (playlist.isSamePlaylist(pl)) {
								/* Verify the track being paused is 
								 * actually the one that is playing. */
								if (playlist.isCurrentIndex(offset_index)) {
									apply = true;
								}
							}
						}
						if (apply) {
		    				audioService.refreshPlaylist();
		    				audioService.setActive(true);
		    				startService(new Intent(audioService.getPauseAction()));
						}
	    			}
	        		break;
		        		
	    		// Stops only under the same current-track check as pause.
	    		case 17: // stop_playing_track
	    			if (audioService != null) {
	    				boolean apply = false;
	    				
						if (playlist != null) {
							Playlist pl = audioService.getPlaylist();
							if (playlist.isSamePlaylist(pl)) {
								/* Verify the track being stopped is 
								 * actually the one that is playing. */
								if (playlist.isCurrentIndex(offset_index)) {
									apply = true;
								}
							}
						}
						if (apply) {
		    				audioService.refreshPlaylist();
		    				audioService.setActive(true);
	    					startService(new Intent(audioService.getStopAction()));
						}
	    			}
	        		break;
	        		
	    		// For the track the service is on, this seeks to 0 and clears the stored position.
	    		// For any other track it only clears the stored position, which playTrack reads as
	    		// SEEK_TO. The rows are redrawn only when something changed.
	    		case 18: // rewind_track
	    			if (audioService != null && playlist != null) {
	    				boolean dirty = false;
	    				boolean apply = false;
	    				
						Playlist pl = audioService.getPlaylist();
						if (playlist.isSamePlaylist(pl)) {
							/* Verify the track being reset is 
							 * actually the one that is playing. */
							if (playlist.isCurrentIndex(offset_index)) {
								apply = true;
							}
						}
						if (apply) {
		    				audioService.refreshPlaylist();
		    				audioService.setActive(true);
		    				audioService.seekTo(0); // set position to start
		    				
		    		    	if (audioCacheService != null) {
		    		    		audioCacheService.putInt(
		    		    				playlist.getUriAt(offset_index), 0);
		    		    	}
		    		    	dirty = true;
						} else {
			    			if (audioCacheService != null) {
			    				audioCacheService.putInt(
			    						playlist.getUriAt(offset_index), 0);
			    				dirty = true;
			    			}
						}
						if (dirty) {
					    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
					    	if (adapter != null) {
					    		adapter.notifyDataSetChanged();
					    	}
						}
					}
	        		break;
	        		
	    		// Deletes through the cache service, or through a DELETE intent when it is not
	    		// connected; the resulting DELETED broadcast makes the cache receiver show a
	    		// toast.
	    		case 19: // delete_track
	    	        if (playlist != null) {
	                	AudioItem ac = playlist.getItem(offset_index);
	    	        	if (ac != null) {
				            if (audioCacheService != null) {
				            	/* Delete the selected track. */
		                		audioCacheService.deleteCachedFile(ac.getUri());
		                    } else {
						        intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.DELETE");
						    	intent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", ac.getUri());
		                	    startService(intent);
				            }
	    	            }
	    			}
	        		break;
	        		
	            default:
	            	handled = super.onContextItemSelected(item);
	            }
	    } else {
	        handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

	/**
	 * Restores saved fields first, then picks where the playlist comes from. If the manager is
	 * idle, an expandable playlist is requested with LOAD and any other playlist is built from
	 * arrays at once. If the manager is busy, its broadcast will bring the playlist, and refresh
	 * progress is shown while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);
		
		// Looked up only when still -1.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.getCurrentActivityIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.configureHomeButton(actionBar, false);
			ActivityUtils.setupNavigationList(actionBar, activityIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frostingView = this.findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean showTrackInfo = false;
		
		if (savedInstanceState != null) {
	    	/* Restore track info. */
			showingTrackInfo = savedInstanceState.
					getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.
					getParcelable("GettingTrackInfo");
			// A saved item means a track-info request was in progress, so track info counts as
			// showing even if the flag was false.
			if (trackInfoItem != null) {
				showTrackInfo = true;
			} else {
				showTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = 
					savedInstanceState.
					getString("TrackInfoTitle");
			trackInfoAlbum = 
					savedInstanceState.
					getString("TrackInfoAlbum");
			trackInfoArtist = 
					savedInstanceState.
					getString("TrackInfoArtist");
			trackInfoYear = 
					savedInstanceState.
					getString("TrackInfoYear");
			trackInfoShoutcast = 
					savedInstanceState.
					getString("TrackInfoShoutcast");
			trackInfoDescription = 
					savedInstanceState.
					getString("TrackInfoDescription");
			trackInfoScrollY = 
					savedInstanceState.
					getInt("TrackInfoScrollY", 0);
			
	    	/* Restore status text. */
			statusText = 
					savedInstanceState.
					getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// These flags are restored before the branch below, which may overwrite
			// playlistIsExpandable and needRefreshAction.
			startProgressWhenActionReady = savedInstanceState.
					getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.
					getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.
					getBoolean("PlaylistIsExpandable");
		}

		/* If the playlist manager service is busy, wait until it 
		 * broadcasts the playlist. */
		if (!Podcast4772_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistIsExpandable = Playlist.isExpandable(this, 
	    			R.array.Podcast4772_track_types, 
	    			R.array.Podcast4772_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge;
				// While track info is showing the load is asked with a maximum age of 0; otherwise
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				if (showingTrackInfo || showTrackInfo) {
					maxAge = 0;
				} else {
					maxAge = 24 * 60 * 60 * 1000;
				}
		        Intent intent = new Intent("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.action.LOAD", 
						null, // data uri, 
						this, // context
						Podcast4772_PlaylistManager.class);
		        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", 
		        		"Podcast4772_playlist.json");
		        intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// A fixed playlist from the resource arrays with manual expansion and repeat off;
				// the list is filled at once instead of waiting for a broadcast.
				playlist = new PlaylistExpander(this).
						setFolder("Podcast4772/podcast_playlist_192789_49095_4772").
		    			setTracks(this, 
		    					R.array.Podcast4772_track_files, 
		    					R.array.Podcast4772_track_titles, 
		    					R.array.Podcast4772_track_descriptions, 
		    					R.array.Podcast4772_track_types).
		    			setExpandMode(ExpandMode.MANUAL).
		    			setShuffleMode(getPlaybackOrder()).
		    			setRepeatMode(RepeatMode.OFF).
		    			setActivityClassName("com.mivorio.dev49095.app192789.Podcast4772_Episode").
		    			build();
				restoreListState(listView);
			}
		} else {
			// On recreation the flags restored above stand; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, 
						R.array.Podcast4772_track_types, 
		    			R.array.Podcast4772_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Podcast4772_PlaylistManager.isExpanding(this)) {
				// If the menu is not built yet, showRefreshProgress only records the request.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.findViewById(R.id.contentLayout);
		
		ActivityTracker.onCreate();
		
		StartupHelper.showAds(this);
	}

	/**
	 * Builds the menu for one row, and only when its playlist index is valid. Item ids are the
	 * list position, so onContextItemSelected adds the offset again. Remote, downloadable tracks
	 * not yet cached get download, cancel and stream entries. Other tracks get play and delete
	 * entries. Both kinds get pause, stop and rewind entries depending on state. Share and track
	 * info are added for every valid row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
	   
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				/* Remote tracks that are not cached get download and 
				 * stream options. */
				if (audioItem != null && audioItem.isDownloadable() && 
						!audioItem.isLocalFile() && 
						!audioCacheService.isCached(
								audioItem.getUri())) {
					String uri = audioItem.getUri();
        			boolean downloadable = false;
        			if (audioCacheService != null) {
        				CacheState downloadState = audioCacheService.getState(uri);
        				// Download is offered unless the track is queued, downloading, downloaded
        				// or playing; download-and-play is hidden while it streams.
        				downloadable = downloadState != CacheState.QUEUED && 
        						downloadState != CacheState.DOWNLOADING && 
        						downloadState != CacheState.DOWNLOADED && 
        						downloadState != CacheState.PLAYING;
        			}
        			
        			if (downloadable) {
        				if (audioCacheService.getState(audioItem.getUri()) != 
                				CacheState.STREAMING) {
                			menu.add(11, // groupId
                					info.position, // itemId
                					0, // order
                					R.string.podcast_context_menu_download_and_play);
        				}
            			menu.add(12, // groupId
            					info.position, // itemId
            					0, // order
            					R.string.podcast_context_menu_download);
        			}
        			
	                /* Add a cancel option while the track is downloading. */
        			boolean showCancelDownload = 
        					audioCacheService != null && 
    								(audioCacheService.getState(audioItem.getUri()) == 
    										CacheState.DOWNLOADING);
        			// Cancel appears only while the cache reports DOWNLOADING.
        			if (showCancelDownload) {
            			menu.add(13, // groupId
            					info.position, // itemId
            					0, // order
            					R.string.podcast_context_menu_cancel_download);
        			}

        			boolean streamable = false;
        			if (audioCacheService != null) {
        				CacheState streamState = audioCacheService.getState(audioItem.getUri());
        				// Stream is offered unless the track is streaming, downloading, downloaded
        				// or playing.
        				streamable = streamState != CacheState.STREAMING && 
        						streamState != CacheState.DOWNLOADING && 
        						streamState != CacheState.DOWNLOADED && 
        						streamState != CacheState.PLAYING;
        			}
        			if (streamable) {
	                	menu.add(14, 
	                			info.position, 
	                            0, 
	                            R.string.podcast_context_menu_stream);
        			}
                    
        			// The track counts as current only when the service holds the same tracks and
        			// this index is current. Then pause appears while playing, stop while playing
        			// or paused, and rewind when the position is above 0. Any other track gets
        			// rewind only when a positive position is stored.
        			boolean playing = audioService != null && 
        					playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playing && playlist.isCurrentIndex(index);
					
					if (isCurrentTrack && audioService.isPlaying()) {
						menu.add(16, 
								info.position, // itemId
								0, // order
								R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrack && 
							(audioService.isPlaying() || audioService.isPaused())) {
                    	menu.add(17, 
                    			info.position, // itemId,
                    			0, // order
                    			R.string.podcast_context_menu_stop);
	                    if (audioService != null && audioService.getPosition() > 0) {
	                    	menu.add(18, 
	                    			info.position,
	                    			0, 
	                    			R.string.podcast_context_menu_rewind);
	                    }
					} else if (audioCacheService.getInt(
							audioItem.getUri()) > 0) {
                    	menu.add(18, 
                    			info.position, // itemId
                    			0, // order
                    			R.string.podcast_context_menu_rewind);
					}
				} else {
        			boolean playing = audioService != null && 
        					playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentTrack = playing && playlist.isCurrentIndex(index);
				    /* Include a play option if the track is not currently 
				     * playing. */
				    PlayerState playerState = playlist.getPlayerState();
    				// This branch reads the playlist's own player state, which syncServicePlaylist
    				// copies from the service. Play is offered unless this track is current and
    				// Playing.
    				if (!isCurrentTrack || 
    						playerState != PlayerState.Playing) {
    					menu.add(15, // groupId 
		                		info.position, // itemId
		                        0, // order
		                        R.string.podcast_context_menu_play);
    				}
    				
    				if (isCurrentTrack) {
    					if (playerState == PlayerState.Playing || 
    							playerState == PlayerState.Preparing) {
    						menu.add(16, 
    								info.position, // itemId
    								0, // order
    								R.string.podcast_context_menu_pause);
    					}
    					// Stop is offered in every state except Stopped.
    					if (playerState != PlayerState.Stopped) {
	                    	menu.add(17, 
	                    			info.position, // itemId,
	                    			0, // order
	                    			R.string.podcast_context_menu_stop);
    					}
	                    
	                    if (audioService != null && audioService.getPosition() > 0) {
	                    	menu.add(18, 
	                    			info.position,
	                    			0, 
	                    			R.string.podcast_context_menu_rewind);
	                    }
			        } else {						
                    	if (audioCacheService.getInt(
                    			audioItem.getUri()) > 0) {
                        	menu.add(18, 
                        			info.position, // itemId
                        			0, // order
                        			R.string.podcast_context_menu_rewind);
                    	}
    				}
    				
					if (audioItem != null) {
    					// Delete appears only for tracks the cache holds.
    					if (audioCacheService.isCached(
    							audioItem.getUri())) {
    						menu.add(19, 
    								info.position, // itemId
    								0, // order
    								R.string.podcast_context_menu_delete);
    					}
					}
				}
			}
			if (shareContextEnabled) {
				// share_track option
				menu.add(4, 
						info.position,
						0,
						R.string.audio_context_menu_share); 
			}
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
		}
	}

	/**
	 * Creates the three managed dialogs; their contents are filled in onPrepareDialog each time
	 * one is shown. The browser dialog keeps its inflated view in trackInfoView, where
	 * onPrepareDialog and onSaveInstanceState find it. The progress dialog's cancel listener is
	 * given this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	LayoutInflater factory;

    	switch (id) {
    	case PREPARE_WARNING_DIALOG:
    		dialog = DialogHelper.createAboutDialog(this);
    		break;
    		
    	case PREPARE_TRACK_INFO_BROWSER_DIALOG:
    		factory = LayoutInflater.from(this);
        	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        	
        	dialog = new AlertDialog.Builder(this).
        			setTitle(R.string.track_info_dialog_title).
        			setView(trackInfoView).
        			setPositiveButton(R.string.ok, new ClearFlagOnClick(this)).
        			setOnCancelListener(new ClearFlagOnCancel(this)).
        			create();
    		break;
    		
    	case PREPARE_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
	    	break;
    		
    	default:
    		dialog = super.onCreateDialog(id);
    	}
		return dialog;
	}

    /**
     * Removes the share action unless it is enabled, and otherwise gives its provider a history
     * file and the current share intent. The refresh item is kept only when needRefreshAction is
     * set, and progress requested earlier is started now that the item exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_list_options_menu, menu);
	    if (shareOptionEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
    	    	provider.setShareHistoryFileName("share_history.xml");
    	    	provider.setShareIntent(createShareIntent());
	    	}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
		ActivityUtils.inflateOptionsMenu(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null; 
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * While the service is active, the text is the listening_to string plus the service's
	 * now-playing text, skipped when it equals the no_track string, then the current item's URI.
	 * For text "E" and URI u that gives "<listening_to> E u". Otherwise the playlist's current
	 * item is described. An empty result falls back to the listening_to string and the activity
	 * title.
	 */
	private Intent createShareIntent() {
		String description = "";
	
	    AudioService as = audioService;
	    if (as != null && as.isActive()) {
	    	String trackTitle = as.getNowPlayingText();
		    if (trackTitle != null && trackTitle.length() > 0 && 
		    		!trackTitle.equals(getString(R.string.no_track))) {
		    	description = getString(R.string.listening_to) + " " + 
		    			trackTitle;
		    }
		    AudioItem ai = as.getCurrentItem();
		    if (ai != null) {
		    	if (description.length() > 0) {
		    		description += " ";
		    	}
		    	description += ai.getUri();
		    } 
	    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
	        description = buildNowPlayingText(playlist.getCurrentItem());
	    }
	    if (description.length() == 0) {
	    	String activityTitle = ActivityUtils.getActivityTitle(this, 
	    			activityIndex);
	    	description = getString(R.string.listening_to) + " " + 
	    			activityTitle;
	    }
	    Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * Cancels any running track-info task and drops the service and album art references; the art
	 * view's drawables are cleared first.
	 */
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

	/**
	 * Opens the episode screen with the playlist index and the whole playlist. CLEAR_TOP closes
	 * screens above an existing episode screen in the task.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int playlistIndex = playlistOffset + position;
		if (playlistIndex >= 0) {
			Intent intent = new Intent(this, Podcast4772_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", playlistIndex);
       		intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}
		super.onListItemClick(l, v, 
				position, 
				id);
	}

	/**
	 * Items not handled here go to ActivityUtils and then to the default handler. Shuffle and
	 * repeat items count as handled only when a playlist exists, so otherwise they fall through.
	 * Refresh saves the list position first so restoreListState can return to it after the new
	 * playlist arrives.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction()));
			}
			handled = true;
			break;

		case R.id.preferences:
			Intent prefsIntent = new Intent(this, 
					PodcastPreferences.class);
			startActivity(prefsIntent);
			handled = true;
			break;

		case R.id.refresh:
	        /* Save the current list position. */
	        saveListPosition();
			/* Expand the playlist again. */
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast4772");
			Analytics.trackEvent("Podcast", "Refresh", null);
			handled = true;
			break;
			
		case R.id.share: {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
		}
			break;

		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
				handled = true;
			}
		}
			break;
					
		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				playlist.setShuffleMode(shuffleMode);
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

		// Opens the current track only when the service holds the same tracks and a current index
		// exists, the same test onPrepareOptionsMenu uses to show the item.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				Playlist pl = audioService.getPlaylist();
				boolean playing = playlist.isSamePlaylist(pl);
				int selectedTrack = (playlist != null) ? playlist.getCurrentIndex() : -1;
				if (!playing || selectedTrack == -1) {
					Toast.makeText(this, 
							R.string.no_current_track_available, 
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, Podcast4772_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", selectedTrack);
		       		intent.putExtra("PLAYLIST", playlist);
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, 
						R.string.no_current_track_available, 
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;

		default:
			break;
		}
		if (!handled) {
			handled = ActivityUtils.handleOptionsItemSelected(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	    	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The position saved here is read back by restoreListState when a playlist next arrives.
		saveListPosition();
		
		ActivityTracker.onPause();
		
		ActivityTracker.onPause();
		
		retainingInstance = false;
	}
	
	/**
	 * For the browser dialog each of five sections is shown or hidden with its heading and
	 * divider, and the title falls back to no_title. For the progress dialog it picks a fetcher:
	 * live streams use the remote task on the URI, assets the extractor on an asset descriptor,
	 * and other files the metadata task on the URI. A failed asset open clears the task and item
	 * and posts a fallback. A null item posts an error toast.
	 */
	@Override
	protected void onPrepareDialog(int dialogType, Dialog dialog) {
		super.onPrepareDialog(dialogType, dialog);
		if (dialogType == PREPARE_TRACK_INFO_BROWSER_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					String noTitle;
					/* Remove or add sections dependent on whether there is 
					 * content to display. */
					TextView textView = (TextView) trackInfoView.
							findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && 
								trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							/* There is no title.  Fall back on 
							 * default string. */
							noTitle = getString(R.string.no_title);
							textView.setText(noTitle);
						}
					}
					View artistHeading = trackInfoView.
							findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.
							findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.
							findViewById(R.id.artist_text);
					if (trackInfoArtist != null && 
							trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.
							findViewById(R.id.album_heading);
					View albumLine = trackInfoView.
							findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.
							findViewById(R.id.album_text);
					if (trackInfoAlbum != null && 
							trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.
							findViewById(R.id.year_heading);
					View yearLine = trackInfoView.
							findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.
							findViewById(R.id.year_text);
					if (trackInfoYear != null && 
							trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.
							findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.
							findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.
							findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && 
							trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.
							findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.
							findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.
							findViewById(R.id.description_text);
					if (trackInfoDescription != null && 
							trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							
							/* Restore the scroll position once laid out. */
							final ScrollView scrollview = (ScrollView) 
									trackInfoView.findViewById(
									R.id.scrollview);
						    if (scrollview != null) {
						    	// Posted so the saved scroll is applied after the dialog's layout
						    	// pass.
						    	scrollview.post(new ScrollToPosition(this, scrollview));
						    }
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (dialogType == PREPARE_TRACK_INFO_DIALOG) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallback task = 
							new StreamInfoCallback(this, audioItem);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(task);
					trackInfoTask = remoteTask;
					remoteTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback9 listener = 
							new TrackInfoCallback9(this, audioItem);
					boolean isAsset = audioItem.isAsset();
					if (!isAsset) {
						MetadataTask task = null;
						task = new MetadataTask(listener);
						trackInfoTask = task;
    					task.execute(audioItem.getUri());
					} else {
						/* Asset files are opened through the asset 
						 * manager. */
						MetadataExtractTask task = null;
						task = new MetadataExtractTask(listener);
						trackInfoTask = task;
						try {
							String uri = audioItem.getUri();
							String folder = playlist.getFolder();
							// A non-empty folder prefixes the asset path; folder "f" and URI
							// "a.mp3" open "f/a.mp3".
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
	    					task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
	    					trackInfoTask = null;
	    					trackInfoItem = null;
	    					if (handler != null) {
	    						handler.post(new TrackInfoFallback(this, audioItem));
	    					}
						}
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToast2(this));
				}
				Analytics.trackEvent("Podcast", 
						"Show Track Info", 
						"Error (AudioItem null)");
			}
		} else if (dialogType == PREPARE_WARNING_DIALOG) {
			DialogHelper.updateAnalyticsNotice(dialog);
		}
	}
	
	/**
	 * Shows the go-to-current item only when the service holds the same tracks and the playlist
	 * has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			Playlist pl = (playlist != null && audioService != null) ? audioService.getPlaylist(): null;
	
			item.setVisible(playlist != null && 
					audioService != null &&
					playlist.isSamePlaylist(pl) && 
					playlist.getCurrentIndex() != -1);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Picked up and cleared by onResume.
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
		// onPause sets this back to false.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The scroll of the track-info dialog is read only while it is showing and its view exists;
	 * otherwise the earlier value is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
    	/* Save track information. */
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.
					findViewById(R.id.scrollview);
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
    	
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	
    	outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
    	/* Save status text. */
    	outState.putString("StatusText", statusText);
	}
	
	/**
	 * Reads the play mode preference, binds the audio and cache services, and registers each
	 * receiver whose field is null. onStop nulls those fields, so a later start registers them
	 * again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart();
		
		ActivityUtils.selectNavigationItem(getSupportActionBar(), activityIndex);
		
		/* Get the user's player preference. */
		playMode = PodcastPreferences.getPlayMode(this);
		
		/* Bind to the audio service. */
   		bindAudioService();
   		
   		/* Bind to the audio cache service. */
   		if (!audioCacheBound && !audioCacheBinding) {
   			// Set before bindService so a second onStart before the connection does not bind
   			// again.
   			audioCacheBinding = true;
   			Intent intent = new Intent("com.mivorio.dev49095.app192789.AudioCache.action.START");
   			bindService(intent, audioCacheServiceConnection, 
   					Context.BIND_AUTO_CREATE);
   		}
   		
		/* Set up a receiver for audio cache events. */
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = 
					new Podcast4772$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		/* Set up a receiver for audio service events. */
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev49095.app192789.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4772$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, filter);
	       }
		}
   		
   		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev49095.app192789.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Podcast4772$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
   		}
   		
   		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = 
					new Podcast4772$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
				
   		}
   		
		Analytics.trackPageView(this, "Podcast");
	}
	
	/**
	 * Saves the playlist unless the manager is already saving or expanding. It cancels the cache
	 * load and unbinds both services even while a bind is still pending. It detaches the cache
	 * service from the adapter, unregisters and nulls every receiver so onStart can register
	 * again, drops cached views and hides refresh progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();
			
   		/* Save the playlist if it can be expanded. */
   		if (playlistIsExpandable && 
   				!Podcast4772_PlaylistManager.isSavingOrExpanding(this)) {
   	   		savePlaylist();
   	   	}
		
   		/* Stop any pending loader tasks. */
   		if (cacheLoadTask != null) {
   			cacheLoadTask.cancel(true);
   			cacheLoadTask = null;
   		}
		
		/* Unbind from the audio service. */
		if (serviceBound || serviceBinding) {
			// Unbinding is done for a pending bind too, because bindService has already been
			// called.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		PlaylistAdapter playlistAdapter = 
				(PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null) {
			/* Stop listening for track status changes. */
			playlistAdapter.setCacheManager(null);
		}
		
		/* Unbind from the audio cache service. */
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheServiceConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		
		/* Clean up receiver registrations. */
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
		
		/* Clear references to views that may be recreated. */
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
	 * Shows the progress in the refresh item, or defers it through startProgressWhenActionReady
	 * until onCreateOptionsMenu finds the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			/* Defer the progress start until the action is available. */
			startProgressWhenActionReady = true;
		}
	}
	
	/**
	 * Also clears any deferred request, so a later menu build shows no progress.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/* Called by the connections and the progress runnable; this screen keeps no static state to update. */
	static void onServiceReady() {
	}

	/* After a service connects, the rows are redrawn with its state. */
	static void refreshList(Podcast4772 podcast) {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/* The cache service is gone: its reference is dropped. */
	static void clearCacheService(Podcast4772 podcast) {
		podcast.audioCacheService = null;
	}

	/* Downloaded files are played from the cache whenever the service holds this playlist. */
	static boolean isServiceActive() {
		return true;
	}

	/* The track-info task has ended. */
	void trackInfoTaskEnded() {
		trackInfoTask = null;
	}

	/* The status line shows the track now playing again once track info is done. */
	void showNowPlaying() {
		if (audioService != null && audioService.isActive()) {
			setTrackTitle(audioService.getNowPlayingText());
		}
	}

	/* New track info opens at its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}
	
	/**
	 * A new task is started for each cache LOADED broadcast; the reference lets onStop cancel it.
	 */
	void startCacheLoad() {
    	cacheLoadTask = new CacheCleanupTask(this);
    	if (cacheLoadTask != null) {
        	cacheLoadTask.execute();
    	}
	}
	  
	/**
	 * Shuffle mode used when a playlist is built or received here; the local starts as SEQUENTIAL
	 * and that is the value returned.
	 */
	final ShuffleMode getPlaybackOrder() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		
		if (mode == null) {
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
	 * True only when both the service and the playlist exist and hold the same tracks. It gates
	 * the audio receiver and the previous and next buttons.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel top, which restoreListState reads back. If row 5
	 * is scrolled 20 pixels up, it stores 5 and -20. An empty list stores a top of 0. The player
	 * state and current index are stored too when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
        // This is the offset in pixels from the top of the ListView to the top
        // of the first visible view.
        View targetView = getListView().getChildAt(0);
        int listTop = (targetView == null) ? 0 : targetView.getTop();
        
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
	    		edit.putInt("listIndex", listIndex);
	    		edit.putInt("listTop", listTop);
	    		if (playlist != null) {
	            	edit.putString("playerState", 
	            			playlist.getPlayerState().name());
		    		edit.putInt("currentTrack", 
		    				playlist.getCurrentIndex());
	            }
	    		edit.commit();
			}
		}
	}

	/**
	 * Looks up the time view on first use and ignores the call when the layout has none.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time); 
		}
	}

	/**
	 * Builds a playlist that holds the folder and modes but no tracks; the track resource ids
	 * travel as extras. It sends EXPAND with SAVE_AFTER_EXPANDING set and shows refresh progress.
	 * The manager's PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it again. If building
	 * fails, a toast appears and the current list is shown.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev49095.app192789.Podcast4772.PlaylistManager.action.EXPAND", 
				null, // data uri, 
				this, // context
				Podcast4772_PlaylistManager.class);
		Playlist p = new PlaylistExpander(this).
				setFolder("Podcast4772/podcast_playlist_192789_49095_4772").
    			setExpandMode(ExpandMode.MANUAL).
    			setShuffleMode(getPlaybackOrder()).
    			setRepeatMode(RepeatMode.OFF).
    			setActivityClassName("com.mivorio.dev49095.app192789.Podcast4772_Episode").
    			build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Podcast4772_track_files);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Podcast4772_track_titles);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Podcast4772_track_descriptions);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Podcast4772_track_types);
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.FILENAME", 
					"Podcast4772_playlist.json");
			intent.putExtra("com.mivorio.dev49095.app192789.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist." ,
					Toast.LENGTH_LONG).show();
			/* Fall back on showing the current list. */
			restoreListState(getListView());
		}
	}

	/**
	 * Requests the bind once. serviceBinding stays set until onStop clears it, so later calls
	 * during a pending bind do nothing.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
	   		serviceBinding = true;
	   		Intent serviceIntent = 
	   				new Intent("com.mivorio.dev49095.app192789.audio.action.START");
	   		serviceIntent.putExtra("com.mivorio.dev49095.app192789.extra.PLAYER_TYPE", 
	   				2);
	   		bindService(serviceIntent, audioServiceConnection, 
	   				Context.BIND_AUTO_CREATE);
		}
	}
}
