/*
 * Holds lookup tables that map enum ordinals to fixed case numbers 1 to 3, for switches over the
 * PlaylistStatus error values and over RepeatMode.
 */
package com.mivorio.dev49095.app192789;

final class ErrorTypeSwitchMap {
static final int[] $SwitchMap$com$mivorio$dev49095$app192789$PlaylistError = new int[PlaylistStatus.values().length];
static final int[] $SwitchMap$com$mivorio$dev49095$app192789$RepeatMode;

static {
// Each entry sits in its own try, so a constant that no longer exists throws NoSuchFieldError only
// for that entry; the rest are still filled and unknown ordinals stay 0.
try {
$SwitchMap$com$mivorio$dev49095$app192789$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
} catch(NoSuchFieldError e) {}
try {
$SwitchMap$com$mivorio$dev49095$app192789$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
} catch(NoSuchFieldError e) {}
try {
$SwitchMap$com$mivorio$dev49095$app192789$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
} catch(NoSuchFieldError e) {}
$SwitchMap$com$mivorio$dev49095$app192789$RepeatMode = new int[RepeatMode.values().length];
try {
$SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
} catch(NoSuchFieldError e) {}
try {
$SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
} catch(NoSuchFieldError e) {}
try {
$SwitchMap$com$mivorio$dev49095$app192789$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
} catch(NoSuchFieldError e) {}
}
}
