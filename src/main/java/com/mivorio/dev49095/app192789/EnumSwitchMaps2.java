/*
 * Fills two ordinal-indexed int arrays, one sized by PlaylistStatus and one by RepeatMode, that
 * map selected constants to case numbers for switch lookups. The static block runs once, on first
 * use of the class, and each catch leaves its slot at 0 instead of failing class setup.
 */
package com.mivorio.dev49095.app192789;

/**
 * Switch lookup tables for the {@link PlaylistStatus} and {@link RepeatMode}
 * enums. A constant missing at run time is left without a mapping.
 */
final class EnumSwitchMaps2
{
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$FileError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode;

    static
    {
        try
        {
            // The three error statuses get 1, 2 and 3 in declaration order here. For example,
            // ERROR_EXPANDING.ordinal() reads 3, and every other ordinal reads 0.
            $SwitchMap$com$mivorio$dev49095$app192789$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
        // Allocated here with one slot per RepeatMode constant. OFF reads 1, ONE_TRACK reads 2 and
        // ALL_TRACKS reads 3.
        $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noMatchingCase)
        {
        }
    }
}
