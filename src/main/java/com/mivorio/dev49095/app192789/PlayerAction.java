package com.mivorio.dev49095.app192789;

import static com.mivorio.dev49095.app192789.PlayerState2.*;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Calls MediaPlayerWrapper makes on its MediaPlayer. Each holds the states in which MediaPlayer's
 * documentation lists the call as valid.
 */
public enum PlayerAction
{
    NONE(),
    SET_VOLUME(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_DATA_SOURCE(IDLE),
    SET_LOOPING(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    IS_PLAYING(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    PAUSE(STARTED, PAUSED, PLAYBACK_COMPLETED),
    RESET(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR),
    GET_CURRENT_POSITION(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_DURATION(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    PREPARE_ASYNC(INITIALIZED, STOPPED),
    START(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED);

    private final EnumSet<PlayerState2> validStates = EnumSet.noneOf(PlayerState2.class);

    PlayerAction(final PlayerState2... states)
    {
        validStates.addAll(Arrays.asList(states));
    }

    /**
     * Every call but NONE is recorded as the wrapper's last action.
     */
    public boolean isTracked()
    {
        return this != NONE;
    }

    public boolean isAllowedIn(final PlayerState2 state)
    {
        return validStates.contains(state);
    }
}
