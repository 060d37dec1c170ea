/*
 * Contract for a named cache of items keyed by string, each with a CacheState. It also stores
 * typed int, string and boolean values and offers path, url and title lookups per key. Listeners
 * are registered through addListener.
 */
package com.mivorio.dev49095.app192789;

public interface CacheManager {
    public CacheItem getItem(String key);

    public String getName();

    public void addListener(CacheListener listener);

    public void putInt(String key, int value);

    public void putIntItem(String key, int value, CacheState state);

    public void putItem(String key, CacheState state);

    public void putString(String key, String value);

    public void putBoolean(String key, boolean value);

    public boolean isCached(String key);

    public boolean isLoaded(String key);

    public int getInt(String key);

    public CacheState getState(String key);

    public String getPath(String key);

    public String getUrl(String key);

    public String getTitle(String key);
}
