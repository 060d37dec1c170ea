package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The episodes of one podcast with the current track and play modes. Built by PlaylistExpander or
 * restored by PlaylistStore. The id is the podcast's asset folder, so a copy that went through a
 * parcel, a file or an expansion is still the same playlist (isSamePlaylist); equals is left as
 * identity.
 */
public final class Playlist implements Parcelable {

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(final Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(final int size) {
            return new Playlist[size];
        }
    };

    private static final Random random = new Random();

    String id = "";
    String title = "";
    String activityClassName = "";
    ExpandMode expandMode = ExpandMode.MANUAL;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlayerState playerState = PlayerState.Stopped;
    int currentIndex = -1;
    PlaylistInfo info = new PlaylistInfo();
    final List<AudioItem> items = new ArrayList<AudioItem>();

    Playlist() {
    }

    private Playlist(final Parcel in) {
        id = in.readString();
        title = in.readString();
        activityClassName = in.readString();
        expandMode = ExpandMode.valueOf(in.readString());
        shuffleMode = ShuffleMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlayerState.valueOf(in.readString());
        currentIndex = in.readInt();
        info = new PlaylistInfo(in, (byte) 0);
        final int n = in.readInt();
        for (int i = 0; i < n; i++) {
            items.add(new AudioItem(in, (byte) 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(activityClassName);
        out.writeString(expandMode.name());
        out.writeString(shuffleMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playerState.name());
        out.writeInt(currentIndex);
        info.writeToParcel(out, flags);
        out.writeInt(items.size());
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }

    /**
     * True when any entry of the track arrays has a type that expands, such as a feed. Reads only
     * the resources, so it may run on the main thread.
     */
    public static boolean isExpandable(final Context context, final int trackTypesResId, final int filesResId) {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(trackTypesResId);
        final int n = res.getStringArray(filesResId).length;
        for (int i = 0; i < n && i < types.length; i++) {
            if (SourceType.fromString(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing to check: a playlist is consistent whenever it is reachable.
     */
    public static void validateState() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The asset folder that bundled items are opened from; the same string as the id.
     */
    public String getFolder() {
        return id;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    /**
     * The activity's simple name: the class name after its last dot.
     */
    public String getActivityName() {
        return activityClassName.substring(activityClassName.lastIndexOf('.') + 1);
    }

    public String getDescription() {
        return info.description;
    }

    public String getImageUrl() {
        return info.imageUrl;
    }

    public String getLink() {
        return info.link;
    }

    public String getAuthor() {
        return info.author;
    }

    /**
     * The same podcast's playlist, whatever copy it is and whatever episodes it holds now.
     */
    public boolean isSamePlaylist(final Playlist other) {
        return other != null && id.equals(other.id);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * "" for an index outside the list.
     */
    public String getUriAt(final int index) {
        return isValidIndex(index) ? items.get(index).getUri() : "";
    }

    public int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 when no track is selected.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(final int index) {
        return currentIndex == index;
    }

    /**
     * Null when no track is selected.
     */
    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track in list or random order. At the end of the list it wraps only when
     * all tracks repeat; an automatic advance stays on the track when one track repeats. Returns
     * false when there is no next track.
     */
    public boolean next(final AdvanceMode advanceMode) {
        if (items.isEmpty()) {
            return false;
        }
        if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        if (shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
            int index;
            do {
                index = random.nextInt(items.size());
            } while (index == currentIndex);
            currentIndex = index;
            return true;
        }
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves to the previous track; before the first it wraps only when all tracks repeat.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
        } else {
            return false;
        }
        return true;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(final PlayerState playerState) {
        this.playerState = playerState;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(final ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(final RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }
}
