/*
 * Copies the model's historical records while holding its lock, then writes the copy without the
 * lock as an XML file in the app's private storage, replacing any earlier file. Each record keeps
 * its component name, time and weight as attributes. An IOException is logged, and the stream is
 * closed either way.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of the model's historical records to its history file, one element per record.
 */
final class PersistHistoryTask implements Runnable
{
  static final String TAG_RECORDS = "historical-records";
  static final String TAG_RECORD = "historical-record";
  final ActivityChooserModel model;

  PersistHistoryTask(ActivityChooserModel model, byte unused)
  {
    this.model = model;
  }

  @Override
  public void run()
  {
    List records;
    synchronized(model.lock)
    {
      // Copying under model.lock means the list can change while the file is written without
      // affecting this snapshot.
      records = new ArrayList(model.historicalRecords);
    }
    FileOutputStream out = null;
    try
    {
      // MODE_PRIVATE truncates and rewrites the file, so it holds only this snapshot.
      out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(out, null);
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, TAG_RECORDS);
      for(int i = 0; i < records.size(); ++i)
      {
        ActivityTimeWeight record = (ActivityTimeWeight)records.get(i);
        serializer.startTag(null, TAG_RECORD);
        // flattenToString gives the package/class form that ComponentName.unflattenFromString can
        // read back.
        serializer.attribute(null, "activity", record.activity.flattenToString());
        serializer.attribute(null, "time", String.valueOf(record.time));
        serializer.attribute(null, "weight", String.valueOf(record.weight));
        serializer.endTag(null, TAG_RECORD);
      }
      serializer.endTag(null, TAG_RECORDS);
      serializer.endDocument();
    } catch(IOException e)
    {
      Log.e(ActivityChooserModel.TAG, "Error writing historical records file: " + model.historyFileName, e);
    } finally
    {
      if(out != null)
      {
        try
        {
          // A failure to close is ignored.
          out.close();
        } catch(IOException e)
        {
        }
      }
    }
  }
}
