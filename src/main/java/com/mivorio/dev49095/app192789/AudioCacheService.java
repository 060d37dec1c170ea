/*
 * Runs as both a started and a bound service that owns the audio cache map and drives three helper
 * services: FileDownloader fetches files, and AudioCacheSaver and AudioCacheLoader write the map
 * to a file and read it back. Requests arrive as start intents or as direct calls through the
 * binder and go out to the helpers as intents. The helpers' replies come back as broadcasts to the
 * three receivers registered in onCreate, which update the map and rebroadcast AudioCache events.
 * The fields savingFile, loadingFile and pendingFile are shared with those receivers and stop a
 * save or load of a file name already in flight from being started twice. Once onDestroy nulls the
 * map, the CacheManager methods fall back to fixed values.
 */
package com.mivorio.dev49095.app192789;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
  extends Service
  implements CacheManager
{
  private final Handler handler = new Handler();
  /**
   * Name of the file the current map came from, set by the loader receiver. It stays empty until
   * the first load completes, and while it is empty requestCache loads directly instead of saving
   * first.
   */
  String currentFile = "";
  /**
   * The loader receiver replaces this on each completed load, and onDestroy sets it to null, which
   * is why the delegate methods check it.
   */
  CacheManager cache;
  /**
   * A cache file to load once the save in progress ends. The saver receiver starts that load on
   * any save outcome, and an empty value means nothing is waiting.
   */
  String pendingFile = "";
  private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
  CacheListener listener;
  private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
  /**
   * File name handed to the saver. saveCache refuses a second request for the same name until a
   * saver reply resets this to empty.
   */
  String savingFile;
  boolean saving;
  private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
  /**
   * File name handed to the loader. It works like savingFile, and both the loader receiver and
   * loadCache compare against it.
   */
  String loadingFile;
  boolean loading;
  
  /**
   * Creating a map here lets the delegate methods work before onCreate runs. onCreate replaces it
   * only if it is null or the shared AudioCacheMap.EMPTY instance.
   */
  public AudioCacheService()
  {
    this.cache = new AudioCacheMap();
  }
  
  @Override
  public IBinder onBind(Intent paramIntent)
  {
    // Each bind gets a new binder wrapping this service.
    return new AudioCacheServiceBinder(this);
  }
  
  @Override
  public void onCreate()
  {
    if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY)) {
      this.cache = new AudioCacheMap();
    }
    // The listener goes on the map as it stands now. A map the loader receiver installs later gets
    // its own listener there.
    this.cache.addListener(new AudioCacheServiceListener(this));
    // Each receiver is built and registered only when its field is null, and onDestroy unregisters
    // and nulls it again.
    if (this.downloaderReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.DOWNLOADING");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.CANCELLED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.FileDownloader.broadcast.ERROR");
      // A filter with CATEGORY_DEFAULT still matches intents that carry no category, so the
      // helpers' replies match with or without it.
      localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null) {
        registerAppReceiver(this.downloaderReceiver, localIntentFilter);
      }
    }
    if (this.saverReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.SAVED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.CANCELLED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCacheSaver.broadcast.ERROR");
      localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerAppReceiver(this.saverReceiver, localIntentFilter);
        // A freshly registered saver receiver starts with no save in flight. The loader block
        // below does the same for loading.
        this.saving = false;
        this.savingFile = "";
      }
    }
    if (this.loaderReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.LOADED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.CANCELLED");
      localIntentFilter.addAction("com.mivorio.dev49095.app192789.AudioCacheLoader.broadcast.ERROR");
      localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerAppReceiver(this.loaderReceiver, localIntentFilter);
        this.loading = false;
        this.loadingFile = "";
      }
    }
  }
  
  private void registerAppReceiver(BroadcastReceiver paramReceiver, IntentFilter paramIntentFilter)
  {
    // The RECEIVER_NOT_EXPORTED flag exists from Android 13 on and stops other apps from
    // delivering these actions. Earlier releases use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(paramReceiver, paramIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(paramReceiver, paramIntentFilter);
    }
  }
  
  @Override
  public boolean onUnbind(Intent paramIntent)
  {
    // Returning true makes the system call onRebind when a client binds again after all clients
    // have unbound.
    return true;
  }
  
  @Override
  public void onDestroy()
  {
    // Receivers are unregistered first, so no helper reply can reach them while the map is being
    // released.
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null)
    {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      this.saving = false;
      this.savingFile = "";
    }
    if (this.loaderReceiver != null)
    {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loading = false;
      this.loadingFile = "";
    }
    // persist the current cache before the service goes away
    saveCache(this.currentFile);
    // When saveCache ran just above, the map was already placed in the saver intent. Nulling the
    // field afterwards does not change that map object.
    if (this.cache != null) {
      this.cache.addListener(null);
    }
    this.cache = null;
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // The action must be non-null, or equals throws. START needs no work beyond bringing the
    // service up.
    String str1 = paramIntent.getAction();
    if (!str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.START"))
    {
      if (str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.SAVE_CACHE"))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
        // A missing or empty FILENAME falls back to a fixed default cache file name, both here and
        // for LOAD_CACHE below.
        if ((str2 == null) || (str2.length() == 0)) {
          str2 = "com.mivorio.dev49095.app192789_cache.dat";
        }
        saveCache(str2);
      }
      else if (str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.LOAD_CACHE"))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FILENAME");
        if ((str2 == null) || (str2.length() == 0)) {
          str2 = "com.mivorio.dev49095.app192789_cache.dat";
        }
        loadCache(str2);
      }
      else if ((!str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.SET_ITEM")) && (str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.DOWNLOAD")))
      {
        // OVERWRITE and AUTOPLAY default to false, so a DOWNLOAD intent without extras is answered
        // from the cache when the file is already there.
        boolean bool1 = paramIntent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.OVERWRITE", false);
        boolean bool2 = paramIntent.getBooleanExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", false);
        download(paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI"), bool1, bool2);
      }
      else if (str1.equals("com.mivorio.dev49095.app192789.AudioCache.action.DELETE"))
      {
        // The boolean returned by deleteCachedFile is dropped, because a start intent cannot pass
        // a result back.
        deleteCachedFile(paramIntent.getStringExtra("com.mivorio.dev49095.app192789.extra.FROM_URI"));
      }
    }
    // If the process is killed, the service is not restarted until a new intent arrives.
    return START_NOT_STICKY;
  }
  
  /**
   * Returns true once the key is non-empty, external storage is available and isLoaded holds for
   * the item. It returns true even if the stored path is empty or the delete is still running, and
   * false means nothing was attempted. An existing file is removed off the calling thread by a
   * FileDeleteTask whose callback receives both the key and the path. If the file is already gone,
   * the item is reset at once with putBoolean(false) and the READY state.
   */
  public final boolean deleteCachedFile(String paramString)
  {
    boolean bool = false;
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0) && (StorageUtils.isExternalStorageAvailable()) && (this.cache.isLoaded(paramString)))
    {
      String str = this.cache.getPath(paramString);
      if ((str != null) && (str.length() > 0))
      {
        File localFile = new File(str);
        if (localFile.exists())
        {
          FileDeleteTask localFileDeleteTask = new FileDeleteTask(new AudioCacheDeleteCallback(this, paramString, str));
          localFileDeleteTask.execute(new String[] { str });
        }
        else
        {
          this.cache.putBoolean(paramString, false);
          this.cache.putItem(paramString, CacheState.READY);
        }
      }
      bool = true;
    }
    return bool;
  }
  
  public final void cancelDownload(String paramString)
  {
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0))
    {
      CacheState cacheState = this.cache.getState(paramString);
      // Only the DOWNLOADING state leads to a cancel request, and nothing is sent for any other
      // state.
      if ((cacheState != CacheState.QUEUED) && (cacheState == CacheState.DOWNLOADING))
      {
        Intent localIntent = new Intent("com.mivorio.dev49095.app192789.FileDownloader.action.CANCEL");
        localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString);
        startService(localIntent);
      }
    }
  }
  
  /**
   * Returns true when the file is already cached or a download request was sent. It returns false
   * for a null or empty URI, a nulled map or unavailable external storage.
   */
  public final boolean download(String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    boolean bool = false;
    if ((this.cache != null) && (paramString != null) && (paramString.length() > 0))
    {
      String localObject;
      // Without OVERWRITE, a loaded item whose file still exists is answered at once with
      // ALREADY_IN_CACHE and is not downloaded. A loaded item whose file is missing falls through
      // and is downloaded again.
      if ((!paramBoolean1) && (this.cache.isLoaded(paramString)))
      {
        localObject = this.cache.getPath(paramString);
        if (new File(localObject).exists())
        {
          this.cache.putItem(paramString, CacheState.READY);
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ALREADY_IN_CACHE");
          localIntent2.addCategory(Intent.CATEGORY_DEFAULT);
          localIntent2.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString);
          localIntent2.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", localObject);
          localIntent2.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", paramBoolean2);
          sendBroadcast(localIntent2);
          return true;
        }
      }
      if (StorageUtils.isExternalStorageAvailable())
      {
        // The item is marked QUEUED before the request goes out. The downloader receiver later
        // moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
        this.cache.putItem(paramString, CacheState.QUEUED);
        // The map's name is used as a directory path and created, together with any missing
        // parents, before the downloader is pointed at getPath.
        File localFile = new File(this.cache.getName());
        localFile.mkdirs();
        localObject = this.cache.getTitle(paramString);
        this.cache.putString(paramString, localObject);
        Intent localIntent1 = new Intent(this, FileDownloader.class);
        localIntent1.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString);
        localIntent1.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", this.cache.getPath(paramString));
        localIntent1.putExtra("com.mivorio.dev49095.app192789.extra.ACCEPT_HEADER", "audio/*");
        localIntent1.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", paramBoolean2);
        // The downloader is always told not to overwrite. The OVERWRITE argument only decides
        // whether the cache check above is made.
        localIntent1.putExtra("com.mivorio.dev49095.app192789.extra.OVERWRITE", false);
        ArrayList<String> localArrayList = new ArrayList<String>();
        localArrayList.add("text/html");
        localIntent1.putStringArrayListExtra("com.mivorio.dev49095.app192789.extra.UNACCEPTABLE_MIME_TYPES", localArrayList);
        startService(localIntent1);
        bool = true;
      }
    }
    return bool;
  }
  
  public final void requestCache(String paramString)
  {
    // With currentFile "a.dat", a request for "b.dat" stores "b.dat" in pendingFile and saves
    // "a.dat"; the saver receiver then loads "b.dat" whether the save succeeds, is cancelled or
    // fails. A second request for "a.dat" only clears any pending name, and a null or empty name
    // does nothing.
    if ((paramString != null) && (paramString.length() > 0)) {
      if ((this.currentFile == null) || (this.currentFile.length() == 0)) {
        loadCache(paramString);
      } else if (!paramString.equals(this.currentFile)) {
        // the requested file is loaded once the current cache has been saved
        this.pendingFile = paramString;
        saveCache(this.currentFile);
      } else {
        this.pendingFile = "";
      }
    }
  }
  
  /**
   * Skips null or empty names, a nulled map and a save of the name already in flight. A different
   * name replaces savingFile, after which the saver receiver ignores replies for the earlier name.
   * The map is put into the intent as an AudioCacheMap, so the cast throws if cache holds another
   * kind of CacheManager.
   */
  final void saveCache(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0) && (this.cache != null) && (!paramString.equals(this.savingFile)))
    {
      Intent localIntent = new Intent(this, AudioCacheSaver.class);
      localIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
      localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", paramString);
      this.saving = true;
      this.savingFile = paramString;
      startService(localIntent);
    }
  }
  
  /**
   * Uses the same guards as saveCache, keyed on loadingFile. Starting the load also clears
   * pendingFile when it names this file, so the saver receiver will not start the same load a
   * second time.
   */
  final void loadCache(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0) && (this.cache != null) && (!paramString.equals(this.loadingFile)))
    {
      Intent localIntent = new Intent(this, AudioCacheLoader.class);
      localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", paramString);
      this.loading = true;
      this.loadingFile = paramString;
      startService(localIntent);
      if (paramString.equals(this.pendingFile)) {
        this.pendingFile = "";
      }
    }
  }
  
  /**
   * The AudioCache broadcasts are implicit intents with CATEGORY_DEFAULT and no target package, so
   * receivers tell them apart by action and extras.
   */
  final void broadcastDownloading(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADING");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", paramString2);
    sendBroadcast(localIntent);
  }
  
  final void broadcastDownloaded(String paramString1, String paramString2, boolean paramBoolean)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DOWNLOADED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", paramString2);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.AUTOPLAY", paramBoolean);
    sendBroadcast(localIntent);
  }
  
  final void broadcastDeleted(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.DELETED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString1);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.TO_PATH", paramString2);
    sendBroadcast(localIntent);
  }
  
  final void broadcastStatusChange(String paramString, CacheState paramCacheState)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.STATUS_CHANGE");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The state travels as its enum name string rather than as the enum itself.
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.STATUS", paramCacheState.name());
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILE", paramString);
    sendBroadcast(localIntent);
  }
  
  /**
   * Three methods share the ERROR action. This one carries FROM_URI and ERROR_MESSAGE for a
   * download, broadcastFileError carries a FILE name, and broadcastError carries an empty FILE and
   * is what the saver and loader receivers call.
   */
  final void broadcastErrorMessage(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.ERROR_MESSAGE", paramString2);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString1);
    sendBroadcast(localIntent);
  }
  
  final void broadcastFileError(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILE", paramString);
    sendBroadcast(localIntent);
  }
  
  final void broadcastError()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.ERROR");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILE", "");
    sendBroadcast(localIntent);
  }
  
  final void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.SAVED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", paramString);
    sendBroadcast(localIntent);
  }
  
  final void broadcastLoaded(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.LOADED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FILENAME", paramString);
    sendBroadcast(localIntent);
  }
  
  final void broadcastCancelled(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.mivorio.dev49095.app192789.AudioCache.broadcast.CANCELLED");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    localIntent.putExtra("com.mivorio.dev49095.app192789.extra.FROM_URI", paramString);
    sendBroadcast(localIntent);
  }
  
  /**
   * Each CacheManager method delegates to the current map. After onDestroy nulls it, getters
   * return a fixed fallback (an empty item, NONE, an empty string, -1 or false) and put methods do
   * nothing.
   */
  @Override
  public final CacheItem getItem(String paramString)
  {
    return this.cache != null ? this.cache.getItem(paramString) : CacheItem.empty();
  }
  
  @Override
  public final CacheState getState(String paramString)
  {
    return this.cache != null ? this.cache.getState(paramString) : CacheState.NONE;
  }
  
  @Override
  public final String getName()
  {
    return this.cache != null ? this.cache.getName() : "";
  }
  
  @Override
  public final void addListener(CacheListener paramCacheListener)
  {
    // Unlike the other CacheManager methods, this only stores the listener on the service and does
    // not pass it to the map.
    this.listener = paramCacheListener;
  }
  
  @Override
  public final int getInt(String paramString)
  {
    return this.cache != null ? this.cache.getInt(paramString) : -1;
  }
  
  @Override
  public final void putInt(String paramString, int paramInt)
  {
    if (this.cache != null) {
      this.cache.putInt(paramString, paramInt);
    }
  }
  
  @Override
  public final String getPath(String paramString)
  {
    return this.cache != null ? this.cache.getPath(paramString) : "";
  }
  
  @Override
  public final String getUrl(String paramString)
  {
    return this.cache != null ? this.cache.getUrl(paramString) : "";
  }
  
  @Override
  public final String getTitle(String paramString)
  {
    return this.cache != null ? this.cache.getTitle(paramString) : "";
  }
  
  @Override
  public final boolean isCached(String paramString)
  {
    return this.cache != null ? this.cache.isCached(paramString) : false;
  }
  
  @Override
  public final boolean isLoaded(String paramString)
  {
    return this.cache != null ? this.cache.isLoaded(paramString) : false;
  }
  
  @Override
  public final void putItem(String paramString, CacheState paramCacheState)
  {
    if (this.cache != null) {
      this.cache.putItem(paramString, paramCacheState);
    }
  }
  
  @Override
  public final void putIntItem(String paramString, int paramInt, CacheState paramCacheState)
  {
    if (this.cache != null) {
      this.cache.putIntItem(paramString, paramInt, paramCacheState);
    }
  }
  
  @Override
  public final void putBoolean(String paramString, boolean paramBoolean)
  {
    if (this.cache != null) {
      this.cache.putBoolean(paramString, paramBoolean);
    }
  }
  
  @Override
  public final void putString(String paramString1, String paramString2)
  {
    if (this.cache != null) {
      this.cache.putString(paramString1, paramString2);
    }
  }
}
