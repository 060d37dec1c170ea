/*
 * Gives switches over PlaylistStatus and RepeatMode a case number for each ordinal, built once in
 * the static initializer. Each store is wrapped on its own, so a constant missing at run time
 * throws a NoSuchFieldError that is caught. Only that slot stays 0, and the other mappings still
 * load.
 */
package com.mivorio.dev49095.app192789;

/**
 * Holds lookup tables from each enum constant's ordinal to a case number from 1 to 3, for
 * PlaylistStatus and RepeatMode. Constants that are not listed keep 0.
 */
final class SwitchMaps
{
    /**
     * Indexed by PlaylistStatus ordinal despite the ErrorType in its name; ERROR_SAVING,
     * ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode;

    static
    {
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Sized to RepeatMode inside the static block; OFF maps to 1, ONE_TRACK to 2 and
        // ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
