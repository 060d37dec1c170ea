/*
 * Callback that receives a cache key and its new CacheState when an item changes.
 */
package com.mivorio.dev49095.app192789;

public interface CacheListener {
    public void onItemChanged(String key, CacheState state);
}
