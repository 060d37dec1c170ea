/*
 * Loads saved chooser history. It opens the model's history file and collects an activity, time
 * and weight from each record element. Under the model's lock it merges the in-memory records
 * after those read. Only when the merge changes the list does it post pruning and sorting to the
 * model's handler.
 */
package com.mivorio.dev49095.app192789;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the model's history file, written by PersistHistoryTask, into its historical records.
 * Records already in memory come after the ones read, each kept once.
 */
final class ReadHistoryTask implements Runnable
{
  final ActivityChooserModel model;

  ReadHistoryTask(ActivityChooserModel model, byte unused)
  {
    this.model = model;
  }

  @Override
  public void run()
  {
    FileInputStream in;
    try
    {
      in = model.context.openFileInput(model.historyFileName);
    } catch(FileNotFoundException e)
    {
      // No choice has been saved yet.
      return;
    }
    try
    {
      XmlPullParser parser = Xml.newPullParser();
      // A null encoding lets the pull parser detect the encoding from the document itself.
      parser.setInput(in, null);
      List records = new ArrayList();
      for(int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
      {
        if(type == XmlPullParser.START_TAG && PersistHistoryTask.TAG_RECORD.equals(parser.getName()))
        {
          // A missing or malformed time or weight throws here. The catch below logs it, and no
          // record from the file is merged.
          records.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                  Long.parseLong(parser.getAttributeValue(null, "time")),
                  Float.parseFloat(parser.getAttributeValue(null, "weight"))));
        }
      }
      synchronized(model.lock)
      {
        // LinkedHashSet keeps first-insertion order and drops equal records. For example, 3 read
        // records plus 2 in memory, one equal to a read one, give 4 entries.
        Set unique = new LinkedHashSet(records);
        unique.addAll(model.historicalRecords);
        // A merged set the same size as the current list leaves the list, the flag and the
        // observers untouched.
        if(model.historicalRecords.size() == unique.size())
        {
          return;
        }
        model.historicalRecords.clear();
        model.historicalRecords.addAll(unique);
        model.historyChanged = true;
      }
      // Sorting notifies the observers, so it runs on the model's thread.
      model.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          synchronized(model.lock)
          {
            // Pruning runs under the lock, but sorting runs outside it.
            model.pruneHistoricalRecords();
          }
          model.sortActivities();
        }
      });
    } catch(Exception e)
    {
      Log.e(ActivityChooserModel.TAG, "Error reading historical records file: " + model.historyFileName, e);
    } finally
    {
      try
      {
        // The stream is closed on every path after opening, and a failure to close is ignored.
        in.close();
      } catch(IOException e)
      {
      }
    }
  }
}
