/*
 * Static helpers shared by the app's screens. They resolve activity classes from the
 * activity_classes and activity_titles string arrays and the activity_launcher_name string, each
 * name prefixed with the package name and a dot, and start a section by reflection. They also set
 * up the ActionBarSherlock action bar, its list navigation and its options menu. Lookups that find
 * nothing return "", -1, null or a target-less Intent. handleOptionsItemSelected relies on
 * getHomeIntent to reach the launcher screen.
 */
package com.mivorio.dev49095.app192789;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActivityUtils {
  /**
   * Builds an explicit Intent for package + "." + activity_launcher_name. An empty name, a class
   * that is not an Activity, or a class that cannot be loaded each yield a bare new Intent() with
   * no target.
   */
  static final Intent getLauncherIntent(Context paramContext) {
	String str1 = paramContext.getPackageName();
	String str2 = paramContext.getClass().getName();

	String str3 = paramContext.getResources().getString(R.string.activity_launcher_name);
	if (str3.equals("")) {
	  return new Intent();
	}
	// For example, package "com.mivorio.dev49095.app192789" and name "Main" give
	// "com.mivorio.dev49095.app192789.Main".
	str1 = str1 + "." + str3;
	try {
	  Class<Activity> localClass1 = Activity.class;
	  Class<?> localClass2 = Class.forName(str1);
	  // Only an Activity subclass is passed to the Intent constructor; any other loaded class gets
	  // an empty Intent.
	  if (localClass1.isAssignableFrom(localClass2)) {
		Intent localIntent = new Intent(paramContext, localClass2);
		return localIntent;
	  }
	  return new Intent();
	} catch (ClassNotFoundException localClassNotFoundException) {
	  localClassNotFoundException.printStackTrace();
	  return new Intent();
	}
  }

  /**
   * Returns the title stored at this index in activity_titles, or "" for an index outside the
   * array, such as the -1 from getCurrentActivityIndex.
   */
  static final String getActivityTitle(Context paramContext, int paramInt) {
	Resources localResources = paramContext.getResources();
	String[] arrayOfString = localResources.getStringArray(R.array.activity_titles);
	if ((arrayOfString == null) || (paramInt < 0) || (paramInt >= arrayOfString.length)) {
	  return "";
	}
	return arrayOfString[paramInt];
  }

  /**
   * Compares the short name case-insensitively against each activity_classes entry and returns
   * package + "." + the entry. It returns "" when nothing matches.
   */
  static final String getActivityClassName(Context paramContext, String paramString) {
	Resources localResources = paramContext.getResources();
	String[] arrayOfString = localResources.getStringArray(R.array.activity_classes);
	String str = paramContext.getPackageName();
	str = str + ".";
	String result = "";

	int i = 0;
	for (int j = arrayOfString.length; i < j; i++) {
	  if (!paramString.equalsIgnoreCase(arrayOfString[i])) {
		continue;
	  }
	  // The array's spelling is used, not the caller's. The loop never stops early, so a later
	  // matching entry overwrites an earlier one.
	  result = str + arrayOfString[i];
	}
	return result;
  }

  /**
   * Starts the section at this index of activity_classes: an Activity is started, any other class
   * is created and its runIntent(Context) is called.
   */
  static final void startSection(Context paramContext, int paramInt) {
	String[] arrayOfString = paramContext.getResources().getStringArray(R.array.activity_classes);
	try {
	  // An index outside activity_classes throws ArrayIndexOutOfBoundsException, and an unmatched
	  // name makes Class.forName("") fail; the catch below prints both.
	  Class<?> localClass = Class.forName(getActivityClassName(paramContext, arrayOfString[paramInt]));
	  if (Activity.class.isAssignableFrom(localClass)) {
		paramContext.startActivity(new Intent(paramContext, localClass));
	  } else {
		// The class needs a public no-argument constructor and a runIntent(Context) method;
		// otherwise the reflection exception is caught and printed.
		localClass.getMethod("runIntent", Context.class).invoke(localClass.newInstance(), paramContext);
	  }
	} catch (Exception localException) {
	  localException.printStackTrace();
	}
  }

  /**
   * A null action bar is ignored here and in the setters below.
   */
  static final void selectNavigationItem(ActionBar paramActionBar, int paramInt) {
	if (paramActionBar == null)
	  return;
	paramActionBar.setSelectedNavigationItem(paramInt);
  }

  static final void setActionBarTitle(ActionBar paramActionBar, String paramString) {
	if (paramActionBar == null)
	  return;
	paramActionBar.setTitle(paramString);
  }

  /**
   * Makes the home icon visible and clickable and hides any custom view; the title shows only when
   * paramBoolean is true.
   */
  static final void configureHomeButton(ActionBar paramActionBar, boolean paramBoolean) {
	if (paramActionBar == null)
	  return;
	paramActionBar.setDisplayShowHomeEnabled(true);
	paramActionBar.setHomeButtonEnabled(true);
	paramActionBar.setDisplayShowCustomEnabled(false);
	paramActionBar.setDisplayHomeAsUpEnabled(true);
	// This later call wins, so the up indicator ends hidden while the home button stays clickable.
	paramActionBar.setDisplayHomeAsUpEnabled(false);
	paramActionBar.setDisplayShowTitleEnabled(paramBoolean);
  }

  /**
   * Both menus go into the same Menu, so the preferences items come first and the default items
   * follow.
   */
  static final void inflateOptionsMenu(MenuInflater paramMenuInflater, Menu paramMenu) {
	paramMenuInflater.inflate(R.menu.mivorio_preferences_options_menu, paramMenu);
	paramMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
  }

  /**
   * Returns true when the item is handled. Home opens the launcher screen, about shows dialog 0
   * and preferences opens PodcastPreferences. Unknown ids return false, and so does home when
   * getHomeIntent gives null.
   */
  static final boolean handleOptionsItemSelected(Activity paramActivity, MenuItem paramMenuItem) {
	Intent localIntent;
	switch (paramMenuItem.getItemId()) {
	case android.R.id.home:
	  localIntent = getHomeIntent(paramActivity);
	  if (localIntent == null)
		return false;
	  paramActivity.startActivity(localIntent);
	  break;
	case R.id.about:
	  paramActivity.showDialog(0);
	  break;
	case R.id.preferences:
	  localIntent = new Intent(paramActivity, PodcastPreferences.class);
	  // Activities above an existing preferences instance are cleared instead of stacking
	  // another one.
	  localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  paramActivity.startActivity(localIntent);
	  break;
	default:
	  return false;
	}

	return true;
  }

  /**
   * Finds the calling context's own class in activity_classes by exact, case-sensitive full-name
   * comparison; the first match wins and -1 means absent.
   */
  static final int getCurrentActivityIndex(Context paramContext) {
	String[] arrayOfString = paramContext.getResources().getStringArray(R.array.activity_classes);
	String str1 = paramContext.getClass().getName();
	String str2 = paramContext.getPackageName();
	str2 = str2 + ".";
	int i = 0;
	for (int j = arrayOfString.length; i < j; i++) {
	  if (str1.equals(str2 + arrayOfString[i])) {
		return i;
	  }
	}
	return -1;
  }

  /**
   * Same search as above, but for a fully qualified name passed in.
   */
  static final int getActivityIndex(Context paramContext, String paramString) {
	String[] arrayOfString = paramContext.getResources().getStringArray(R.array.activity_classes);
	String str = paramContext.getPackageName();
	str = str + ".";

	for (int i = 0; i < arrayOfString.length; i++) {
	  if (!paramString.equals(str + arrayOfString[i]))
		continue;
	  return i;
	}

	return -1;
  }

  static final void setupNavigationList(ActionBar paramActionBar, int selectedIndex) {
	// The assertion runs before the null check, so a -1 index throws junit's AssertionFailedError
	// even without an action bar.
	Assert.assertTrue(selectedIndex >= 0);
	if (paramActionBar == null)
	  return;

	// Uses the action bar's themed context so the spinner rows match the bar's theme.
	Context themedContext = paramActionBar.getThemedContext();
	ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(themedContext,
		R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
	arrayAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
	paramActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	paramActionBar.setListNavigationCallbacks(arrayAdapter, new NavigationListener(themedContext,
		selectedIndex, paramActionBar));
  }

  /**
   * Returns null rather than an empty Intent when there is no launcher name, the class is missing
   * or not an Activity, or the caller already is that class. In each of these cases a home tap is
   * reported as unhandled.
   */
  private static final Intent getHomeIntent(Context paramContext) {
	Intent localIntent = null;
	String str1 = paramContext.getPackageName();
	String currentClassName = paramContext.getClass().getName();
	String str3 = paramContext.getResources().getString(R.string.activity_launcher_name);
	if (str3.equals(""))
	  // There is no home activity
	  return localIntent;
	// Get the java name for the activity
	String homeActivityName = str1 + "." + str3;
	try {
	  Class<Activity> localClass1 = Activity.class;
	  Class<?> homeActivityClass = Class.forName(homeActivityName);
	  if ((localClass1.isAssignableFrom(homeActivityClass))
		  && (!currentClassName.equals(homeActivityClass.getName()))) {
		localIntent = new Intent(paramContext, homeActivityClass);
		// CLEAR_TOP returns to an existing launcher instance and finishes the activities above it.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  }
	} catch (ClassNotFoundException localClassNotFoundException) {
	  localClassNotFoundException.printStackTrace();
	}

	return localIntent;
  }

}
