package com.mivorio.dev49095.app192789;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per episode URL, and the directory that downloads go to.
 * Every state change is passed to the listener.
 */
public final class AudioCacheMap implements CacheManager, Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final String name;
    private final Map<String, CacheItem> map;
    private CacheListener listener;

    public AudioCacheMap() {
        name = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.mivorio.dev49095.app192789/files";
        map = new HashMap<String, CacheItem>();
    }

    AudioCacheMap(Parcel in, byte unused) {
        name = in.readString();
        map = ParcelableMaps.readMap(in, CacheItem.class);
    }

    private CacheItem entry(final String key) {
        CacheItem item = map.get(key);
        if (item == null) {
            item = new CacheItem();
            map.put(key, item);
        }
        return item;
    }

    public CacheItem getItem(final String key) {
        final CacheItem item = map.get(key);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The download directory.
     */
    public String getName() {
        return name;
    }

    /**
     * One listener; null detaches it.
     */
    public void addListener(final CacheListener listener) {
        this.listener = listener;
    }

    public void putInt(final String key, final int value) {
        entry(key).value = value;
    }

    public void putIntItem(final String key, final int value, final CacheState state) {
        entry(key).value = value;
        putItem(key, state);
    }

    public void putItem(final String key, final CacheState state) {
        entry(key).state = state;
        if (listener != null) {
            listener.onItemChanged(key, state);
        }
    }

    public void putString(final String key, final String value) {
        entry(key).title = value;
    }

    public void putBoolean(final String key, final boolean value) {
        entry(key).downloaded = value;
    }

    public boolean isCached(final String key) {
        return map.containsKey(key);
    }

    public boolean isLoaded(final String key) {
        return getItem(key).downloaded;
    }

    /**
     * -1 for an unknown key.
     */
    public int getInt(final String key) {
        return getItem(key).value;
    }

    public CacheState getState(final String key) {
        return getItem(key).state;
    }

    public String getPath(final String key) {
        return name + "/" + getTitle(key);
    }

    public String getUrl(final String key) {
        return key;
    }

    /**
     * The stored file name, or else the URL's host and path with every other sign turned into '_',
     * so that episodes of one file name at different URLs get different files.
     */
    public String getTitle(final String key) {
        final String title = getItem(key).title;
        return title.length() > 0 ? title : key.replaceFirst("^\\w+://", "").replaceAll("[^\\w.-]", "_");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(name);
        ParcelableMaps.writeMap(map, out);
    }
}
