/*
 * Keeps one list of activities that can handle an intent for each history file name, ranks that
 * list by a policy that reads past choices, and notifies DataSetObservable observers when the
 * order may have changed. getInstance caches a model per name in a static map and queues one
 * history read on a single-thread executor. setIntent fills the activity list from the package
 * manager and sorts it. chooseActivity and setDefaultActivity add weighted history records; each
 * add prunes the history to historySize, queues a persist task and re-sorts. The lists and flags
 * are guarded by lock, and the read and persist tasks run one at a time in the order they were
 * submitted.
 */
package com.mivorio.dev49095.app192789;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{
  static final String TAG = ActivityChooserModel.class
          .getSimpleName();
  /**
   * sLock guards sDataModels, which maps the name exactly as passed to getInstance (before .xml is
   * appended) to its model; the single-thread executor makes read and persist tasks run strictly
   * in submission order.
   */
  private static final Object sLock = new Object();
  private static final Map sDataModels = new HashMap();
  private static final Executor sSerialExecutor = Executors.newSingleThreadExecutor();
  final Context context;
  final String historyFileName;
  final Object lock = new Object();
  private final List activities = new ArrayList();
  final List historicalRecords = new ArrayList();
  private PairListListener policy = new ItemRanker(this, (byte)0);
  private Intent intent;
  private Availability listener;
  /**
   * Upper bound on stored history records; pruneHistoricalRecords drops the oldest records beyond
   * this count.
   */
  private int historySize = 50;
  /**
   * historyReadPending and historyChanged together decide whether getInstance queues a read;
   * historyRead must be true before addHistoricalRecord may persist; historyChanged marks history
   * not yet handed to a persist task.
   */
  private boolean historyReadPending = true;
  private boolean historyRead = false;
  boolean historyChanged = true;
  /**
   * Handler() binds to the Looper of the thread that first calls getInstance for this name,
   * because that call creates the model.
   */
  final Handler handler = new Handler();

  private ActivityChooserModel(Context context,
                               String historyFileName)
  {
    // The application context is stored because the model lives on in the static map after the
    // caller is gone.
    this.context = context.getApplicationContext();
    // "picks" becomes "picks.xml" and "picks.xml" stays as it is; null or empty names are kept,
    // and then no read or persist task is ever queued.
    if(!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml"))
    {
      this.historyFileName = historyFileName + ".xml";
    } else
    {
      this.historyFileName = historyFileName;
    }
  }

  public static ActivityChooserModel getInstance(Context context,
                                                 String historyFileName)
  {
    synchronized(sLock)
    {
      ActivityChooserModel dataModel = (ActivityChooserModel)sDataModels.get(historyFileName);
      if(dataModel == null)
      {
        dataModel = new ActivityChooserModel(context, historyFileName);
        sDataModels.put(historyFileName, dataModel);
      }
      synchronized(dataModel.lock)
      {
        // The first call queues the read and clears historyReadPending. A persist sets it back to
        // true but also clears historyChanged, so a later read is queued only if history changes
        // again before the next getInstance call.
        if(dataModel.historyReadPending && dataModel.historyChanged)
        {
          dataModel.historyReadPending = false;
          dataModel.historyRead = true;
          if(!TextUtils.isEmpty(dataModel.historyFileName))
          {
            sSerialExecutor.execute(new ReadHistoryTask(dataModel, (byte) 0));
          }
        }
      }

      return dataModel;
    }
  }

  /**
   * Order matters: prune first so the persisted history never exceeds historySize, then persist,
   * then re-sort with the new record. Throws IllegalStateException if getInstance has not yet
   * queued a read, because only getInstance sets historyRead.
   */
  private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord)
  {
    synchronized(this.lock)
    {
      boolean added = this.historicalRecords.add(historicalRecord);
      if(added)
      {
        this.historyChanged = true;
        this.pruneHistoricalRecords();
        synchronized(this.lock)
        {
          if(!this.historyRead)
          {
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          }
          // historyChanged was set just above, so this branch is taken whenever a record was
          // added; it hands the change to a persist task and re-arms historyReadPending.
          if(this.historyChanged)
          {
            this.historyChanged = false;
            this.historyReadPending = true;
            if(!TextUtils.isEmpty(this.historyFileName))
            {
              sSerialExecutor.execute(new PersistHistoryTask(this, (byte)0));
            }
          }
        }
        this.sortActivities();
      }

      return added;
    }
  }

  /**
   * The policy receives the live activities list and a read-only view of the history; observers
   * are notified only when there is a policy and at least one activity.
   */
  final void sortActivities()
  {
    synchronized(this.lock)
    {
      if((this.policy != null) && (!this.activities.isEmpty()))
      {
        this.policy.onListsReceived(this.activities, Collections.unmodifiableList(this.historicalRecords));
        this.notifyChanged();
      }
    }
  }

  /**
   * Removes from the front, so the earliest-added records go first; for example 53 records with
   * historySize 50 give pruneCount 3, and index 0 is removed three times. Callers hold lock.
   */
  final void pruneHistoricalRecords()
  {
    List historicalRecords = this.historicalRecords;
    int pruneCount = historicalRecords.size() - this.historySize;
    if(pruneCount > 0)
    {
      this.historyChanged = true;

      for(int i = 0; i < pruneCount; ++i)
      {
        historicalRecords.remove(0);
      }
    }
  }

  public final int getActivityCount()
  {
    synchronized(this.lock)
    {
      return this.activities.size();
    }
  }

  /**
   * Matches by object identity, not by equals, so only the exact ResolveInfo instance held in the
   * list, such as one from getActivity, is found; otherwise returns -1. Reads without taking lock.
   */
  public final int getActivityIndex(ResolveInfo activity)
  {
    List activities = this.activities;
    int count = activities.size();
    for(int i = 0; i < count; ++i)
    {
      ResolveInfoWeight candidate = (ResolveInfoWeight)activities.get(i);
      if(candidate.resolveInfo == activity)
      {
        return i;
      }
    }

    return -1;
  }

  /**
   * An index outside 0..getActivityCount()-1 throws IndexOutOfBoundsException from the list.
   */
  public final ResolveInfo getActivity(int index)
  {
    synchronized(this.lock)
    {
      return ((ResolveInfoWeight)this.activities.get(index)).resolveInfo;
    }
  }

  /**
   * Passing the same Intent instance again does nothing. A new intent re-queries matching
   * activities with flags 0 and sorts them; null just empties the list and notifies observers.
   */
  public final void setIntent(Intent intent)
  {
    synchronized(this.lock)
    {
      if(this.intent != intent)
      {
        this.intent = intent;
        this.activities.clear();
        if(this.intent != null)
        {
          List resolveInfos = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
          int resolveInfoCount = resolveInfos.size();

          for(int i = 0; i < resolveInfoCount; ++i)
          {
            ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
            this.activities.add(new ResolveInfoWeight(this, resolveInfo));
          }

          this.sortActivities();
        } else
        {
          this.notifyChanged();
        }
      }
    }
  }

  public final void setListener(Availability listener)
  {
    this.listener = listener;
  }

  /**
   * Builds an explicit copy of the current intent aimed at the chosen activity. When a listener is
   * set and isAvailable() returns true, null is returned and no history is recorded; otherwise a
   * record of weight 1.0 is added and the intent is returned.
   */
  public final Intent chooseActivity(int index)
  {
    ResolveInfoWeight activity = (ResolveInfoWeight)this.activities.get(index);
    ComponentName chosenName = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
    Intent choiceIntent = new Intent(this.intent);
    choiceIntent.setComponent(chosenName);
    if(this.listener != null)
    {
      Intent choice = new Intent(choiceIntent);
      if(this.listener.isAvailable())
      {
        return null;
      }
    }

    this.addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0F));
    return choiceIntent;
  }

  /**
   * The activity at index 0 is treated as the default; null when the list is empty.
   */
  public final ResolveInfo getDefaultActivity()
  {
    synchronized(this.lock)
    {
      return !this.activities.isEmpty() ? ((ResolveInfoWeight)this.activities.get(0)).resolveInfo : null;
    }
  }

  /**
   * The weight is chosen to lift the new default above the current one: if the default at index 0
   * weighs 7 and the chosen one weighs 3, a record of 7 - 3 + 5 = 9 is added for the chosen
   * component before re-sorting.
   */
  public final void setDefaultActivity(int index) {
    ResolveInfoWeight newDefault = (ResolveInfoWeight)this.activities.get(index);
    ResolveInfoWeight oldDefault = (ResolveInfoWeight)this.activities.get(0);
    float weight = oldDefault != null ?
            oldDefault.weight - newDefault.weight + 5.0F : 1.0F;
    ComponentName defaultName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName, newDefault.resolveInfo.activityInfo.name);
    this.addHistoricalRecord(new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight));
  }
}
