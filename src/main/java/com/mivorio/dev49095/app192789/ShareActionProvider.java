package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Action provider of the share menu item. It offers the activities that answer the share intent,
 * most used first, from the ActivityChooserModel of its history file: as an ActivityChooserView in
 * the action bar, or as a sub menu in the overflow menu.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener
{
  private final Context context;
  private String historyFileName = "share_history.xml";

  public ShareActionProvider(Context context)
  {
    super(context);
    this.context = context;
  }

  @Override
  public View onCreateActionView()
  {
    ActivityChooserView view = new ActivityChooserView(context);
    view.setActivityChooserModel(ActivityChooserModel.getInstance(context, historyFileName));
    view.provider = this;
    return view;
  }

  @Override
  public boolean hasSubMenu()
  {
    return true;
  }

  @Override
  public void onPrepareSubMenu(SubMenu subMenu)
  {
    subMenu.clear();
    ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
    PackageManager packageManager = context.getPackageManager();
    for(int i = 0; i < model.getActivityCount(); ++i)
    {
      ResolveInfo activity = model.getActivity(i);
      subMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(activity.loadIcon(packageManager))
              .setOnMenuItemClickListener(this);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    Intent launchIntent = ActivityChooserModel.getInstance(context, historyFileName).chooseActivity(item.getItemId());
    if(launchIntent != null)
    {
      context.startActivity(launchIntent);
    }
    return true;
  }

  /**
   * Sets the file that keeps the share history; set it before the share intent.
   */
  public void setShareHistoryFileName(String historyFileName)
  {
    this.historyFileName = historyFileName;
  }

  /**
   * Sets the intent whose activities are offered.
   */
  public void setShareIntent(Intent shareIntent)
  {
    ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
  }
}
