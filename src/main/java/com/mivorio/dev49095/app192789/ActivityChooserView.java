/*
 * A share widget with two buttons: one launches the model's default activity, the other opens a
 * modal popup with every activity the adapter lists. ChooserAdapter reads the current
 * ActivityChooserModel on each call, so each model change has to be followed by
 * notifyDataSetChanged. setActivityChooserModel and onAttachedToWindow both call it, and the model
 * observer is registered only while the view is attached. Both buttons end in launch, which gets
 * the intent to start from the model. The provider is told when the popup shows and when it is
 * dismissed.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button of the action bar: a button for the most used activity of the model, and one
 * that opens a popup list of all the activities that answer the model's intent.
 */
final class ActivityChooserView extends FrameLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
  /**
   * The provider that made this view; told when the popup shows and hides.
   */
  ActionProvider provider;
  /**
   * Holds no copy of the activities; count and items come from the model on each call.
   */
  final ChooserAdapter adapter = new ChooserAdapter();
  /**
   * Registered on the model in onAttachedToWindow and removed in onDetachedFromWindow, so a
   * detached view gets no model updates.
   */
  private final DataSetObserver modelObserver = new AdapterDataObserver(this);
  /**
   * Added just before the popup shows and removed in onDismiss, so each add is paired with one
   * removal.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
  private final View content;
  /**
   * Kept so that updateAppearance can restore the background after clearing it while the default
   * button is hidden.
   */
  private final Drawable contentBackground;
  private final View defaultButton;
  private final ImageView defaultImage;
  private final View expandButton;
  private ActivityChooserModel model;
  private IcsListPopupWindow popup;

  ActivityChooserView(Context context)
  {
    super(context);
    // attachToRoot is true, so the layout becomes this FrameLayout's child, and the findViewById
    // calls below depend on that.
    LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
    content = findViewById(R.id.abs__activity_chooser_view_content);
    contentBackground = content.getBackground();
    defaultButton = findViewById(R.id.abs__default_activity_button);
    defaultButton.setOnClickListener(this);
    defaultImage = (ImageView)defaultButton.findViewById(R.id.abs__image);
    expandButton = findViewById(R.id.abs__expand_activities_button);
    expandButton.setOnClickListener(this);
    expandButton.setContentDescription(context.getString(R.string.abs__shareactionprovider_share_with));
    TypedValue shareDrawable = new TypedValue();
    // The share icon comes from the theme; if the attribute is unset, resourceId stays 0 and the
    // layout's own image is kept.
    context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
    if(shareDrawable.resourceId != 0)
    {
      ((ImageView)expandButton.findViewById(R.id.abs__image)).setImageResource(shareDrawable.resourceId);
    }
    // Each notifyDataSetChanged on the adapter reaches this observer.
    adapter.registerDataSetObserver(new ActivityChooserDataObserver(this));
  }

  void setActivityChooserModel(ActivityChooserModel model)
  {
    this.model = model;
    // Refreshes the adapter so that its count and items now come from the new model.
    adapter.notifyDataSetChanged();
  }

  /**
   * Shows the default button once a choice has been recorded, and enables the list button while
   * there is anything to list.
   */
  void updateAppearance()
  {
    expandButton.setEnabled(adapter.getCount() > 0);
    // The model is read only after getCount is above 0, and getCount returns 0 when there is no
    // model, so model cannot be null here.
    if(adapter.getCount() > 0 && !model.historicalRecords.isEmpty())
    {
      PackageManager packageManager = getContext().getPackageManager();
      ResolveInfo activity = model.getDefaultActivity();
      defaultImage.setImageDrawable(activity.loadIcon(packageManager));
      defaultButton.setContentDescription(getContext().getString(R.string.abs__shareactionprovider_share_with_application, activity.loadLabel(packageManager)));
      defaultButton.setVisibility(VISIBLE);
      content.setBackgroundDrawable(contentBackground);
    } else
    {
      // With no choice recorded or nothing to list, the default button is hidden and the shared
      // background is cleared.
      defaultButton.setVisibility(GONE);
      content.setBackgroundDrawable(null);
    }
  }

  /**
   * Whether the popup list is showing.
   */
  boolean isShowingPopup()
  {
    return popup != null && popup.isShowing();
  }

  /**
   * The popup list, made on first use.
   */
  IcsListPopupWindow getListPopupWindow()
  {
    if(popup == null)
    {
      popup = new IcsListPopupWindow(getContext());
      popup.setAdapter(adapter);
      popup.setAnchorView(this);
      popup.setModal(true);
      popup.setOnItemClickListener(this);
      popup.setOnDismissListener(this);
      Resources resources = getResources();
      // Width is the larger of half the screen width and the preference dialog width; for example,
      // a 720 px screen and a 560 px dimen give max(360, 560) = 560.
      popup.setContentWidth(Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth)));
    }
    return popup;
  }

  @Override
  public void onClick(View view)
  {
    if(view == defaultButton)
    {
      // The default activity is launched through its index, so it goes through the same
      // chooseActivity path as a choice from the list.
      launch(model.getActivityIndex(model.getDefaultActivity()));
    } else if(!isShowingPopup() && adapter.getCount() > 0)
    {
      // Any other click comes from the expand button. It does nothing while the popup is already
      // showing or when the list is empty.
      getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      getListPopupWindow().show();
      if(provider != null)
      {
        provider.subUiVisibilityChanged(true);
      }
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // Dismissing calls onDismiss, which removes the layout listener and tells the provider, before
    // the chosen activity starts.
    getListPopupWindow().dismiss();
    launch(position);
  }

  @Override
  public void onDismiss()
  {
    // Also runs when the modal popup is dismissed by a touch outside it or on detach, not only
    // after a choice.
    getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    if(provider != null)
    {
      provider.subUiVisibilityChanged(false);
    }
  }

  /**
   * Records the choice and starts the chosen activity with the model's intent.
   */
  private void launch(int index)
  {
    Intent launchIntent = model.chooseActivity(index);
    // A null intent from the model starts nothing.
    if(launchIntent != null)
    {
      // The launched activity is cleared from this task when the task is reset from the launcher.
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      getContext().startActivity(launchIntent);
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if(model != null)
    {
      model.registerObserver(modelObserver);
      // Refreshing on attach picks up any model changes made while detached, which no observer
      // saw.
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if(model != null)
    {
      model.unregisterObserver(modelObserver);
    }
    // A popup still showing is dismissed on detach; through onDismiss this also removes the layout
    // listener.
    if(isShowingPopup())
    {
      getListPopupWindow().dismiss();
    }
  }

  /**
   * Lists the model's activities, icon and label each.
   */
  final class ChooserAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      // 0 without a model, which keeps updateAppearance and onClick away from a null model.
      return model != null ? model.getActivityCount() : 0;
    }

    @Override
    public Object getItem(int position)
    {
      // Only called for positions below getCount, so a model is set whenever this runs.
      return model.getActivity(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if(convertView == null)
      {
        // A recycled row is reused as it is; its icon and label are set again on every call.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
      }
      PackageManager packageManager = getContext().getPackageManager();
      ResolveInfo activity = (ResolveInfo)getItem(position);
      ((ImageView)convertView.findViewById(R.id.abs__icon)).setImageDrawable(activity.loadIcon(packageManager));
      ((TextView)convertView.findViewById(R.id.abs__title)).setText(activity.loadLabel(packageManager));
      return convertView;
    }
  }
}
