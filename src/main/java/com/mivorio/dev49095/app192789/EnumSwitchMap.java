/*
 * Lookup tables that turn enum constants into small case numbers; each array is sized to its
 * enum's constant count and indexed by ordinal. The StorageError table is indexed by
 * PlaylistStatus ordinals and maps ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING to 1, 2 and 3.
 * The RepeatMode table maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3. Any other constant keeps
 * the value 0.
 */
package com.mivorio.dev49095.app192789;

final class EnumSwitchMap
{
  static final int[] $SwitchMap$com$mivorio$dev49095$app192789$StorageError = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode;

  static {
    // Each entry has its own try, so a constant missing at run time (NoSuchFieldError) leaves only
    // its own slot at 0 and the other entries still fill.
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch(NoSuchFieldError e1)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch(NoSuchFieldError e2)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch(NoSuchFieldError e3)
    {
    }
    $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch(NoSuchFieldError e4)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch(NoSuchFieldError e5)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch(NoSuchFieldError e6)
    {
    }
  }
}
