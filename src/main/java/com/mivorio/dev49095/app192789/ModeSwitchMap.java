/*
 * Holds two int tables, one sized by PlaylistStatus and one by RepeatMode. Both are filled once in
 * the static initializer, so a switch can map an enum value through table[value.ordinal()] to a
 * fixed case number.
 */
package com.mivorio.dev49095.app192789;

/**
 * Lookup tables from an enum ordinal to a fixed case number, 1 to 3, for switches over PlaylistStatus
 * and RepeatMode. Ordinals that are never set stay 0.
 */
final class ModeSwitchMap
{

    static final int $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[];

    static 
    {
        try
        {
            // Each assignment has its own try block. If one constant is missing at run time, its
            // NoSuchFieldError is swallowed, that slot stays 0 and the remaining entries still
            // fill.
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // This table is allocated in the initializer after the first table is filled, while the
        // first was sized where it is declared.
        $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
