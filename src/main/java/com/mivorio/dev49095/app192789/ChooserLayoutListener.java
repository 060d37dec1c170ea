package com.mivorio.dev49095.app192789;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView chooserView;

	ChooserLayoutListener(ActivityChooserView chooserView)
	{
		this.chooserView = chooserView;
	}

	@Override
	public void onGlobalLayout()
	{
		// Runs on every layout pass, but acts only when isShowingPopup() returns true.
		if (chooserView.isShowingPopup())
		{
			// Dismiss the popup when the listener list is hidden
			if (!chooserView.isShown())
			{
				chooserView.getListPopupWindow().dismiss();
			}
			// Re-anchor the popup to update its position when the
			// list is shown and the view position may have changed
			else
			{
				chooserView.getListPopupWindow().show();
				// If provider is null, the visibility notice is skipped.
				if (chooserView.provider != null)
				{
					chooserView.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
