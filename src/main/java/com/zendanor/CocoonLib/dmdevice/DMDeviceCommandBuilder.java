package com.zendanor.CocoonLib.dmdevice;

import android.os.Bundle;

/**
 * Builds a command Bundle for executePlaybackCommand. Parameters accumulate until reset(). Each
 * action setter overwrites PARAM_ACTION, so the last action set wins.
 */
public class DMDeviceCommandBuilder {

    public static final String PARAM_ACTION = "action";
    public static final String PARAM_POSITION = "position";
    public static final String PARAM_REPEAT_MODE = "repeat_mode";
    public static final String PARAM_SHUFFLE_ENABLED = "shuffle";
    public static final String PARAM_VOLUME_VALUE = "volume_value";
    public static final String PARAM_OBJECT_ID = "object_id";
    public static final String PARAM_END_PLAYBACK_CONTROL = "end_control";

    /**
     * ACTION_PLAY is 0, the same value getInt returns for a missing key.
     */
    public static final int ACTION_PLAY = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_SEEK = 3;
    public static final int ACTION_NEXT_CONTENT = 4;
    public static final int ACTION_PREV_CONTENT = 5;
    public static final int ACTION_SET_REPEAT = 6;
    public static final int ACTION_SET_SHUFFLED = 7;
    public static final int ACTION_SET_VOLUME = 8;
    public static final int ACTION_PLAY_AGAIN_FROM_BEGINNING = 9;

    /**
     * Same values as DMDevicePlaybackStatus.REPEAT_*. The controller compares repeat modes against
     * these constants.
     */
    public static final int REPEAT_OFF = 0xB0;
    public static final int REPEAT_ONE = 0xB1;
    public static final int REPEAT_ALL = 0xB2;

    private Bundle mParams = new Bundle();

    /**
     * Returns a new {@link Bundle} instance holding a copy of the command
     * parameters.
     *
     * @return The {@link Bundle} instance that contains the command
     *         parameters, or {@code null} if no action has been set.
     */
    public Bundle build() {
        // Returns a copy so later builder calls do not alter a command already built. Without an
        // action it returns null.
        return mParams.containsKey(DMDeviceCommandBuilder.PARAM_ACTION)
                ? new Bundle(mParams) : null;
    }

    /**
     * Resets the Builder to prepare for creating another command.
     * @return The DMDeviceCommandBuilder (this), so that this call can be chained.
     */
    public DMDeviceCommandBuilder reset() {
        // Call between commands. Otherwise keys such as the object id or end-control flag carry
        // over into the next build.
        mParams.clear();
        return this;
    }

    private DMDeviceCommandBuilder set(final String key, final int value) {
        mParams.putInt(key, value);
        return this;
    }

    private DMDeviceCommandBuilder set(final String key, final String value) {
        mParams.putString(key, value);
        return this;
    }

    private DMDeviceCommandBuilder set(final String key, final boolean value) {
        mParams.putBoolean(key, value);
        return this;
    }

    private DMDeviceCommandBuilder setAction(final int action) {
        return this.set(PARAM_ACTION, action);
    }

    /**
    *
    * @return
    * @see #ACTION_PLAY
    */
    public DMDeviceCommandBuilder play() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_PLAY);
    }

    /**
     *
     * @return
     * @see #ACTION_PAUSE
     */
    public DMDeviceCommandBuilder pause() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_PAUSE);
    }

    /**
     *
     * @return
     * @see #ACTION_STOP
     */
    public DMDeviceCommandBuilder stop() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_STOP);
    }

    /**
     *
     * @return
     * @see #ACTION_NEXT_CONTENT
     */
    public DMDeviceCommandBuilder next() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_NEXT_CONTENT);
    }

    /**
     *
     * @return
     * @see #ACTION_PREV_CONTENT
     */
    public DMDeviceCommandBuilder previous() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_PREV_CONTENT);
    }

    /**
     *
     * @param position
     * @return
     * @see #ACTION_SEEK
     * @see #PARAM_POSITION
     */
    public DMDeviceCommandBuilder seek(final int position) {
        return this.setAction(DMDeviceCommandBuilder.ACTION_SEEK).set(
                DMDeviceCommandBuilder.PARAM_POSITION, position);
    }

    /**
     *
     * @param repeat
     * @return
     * @see #ACTION_SET_REPEAT
     */
    public DMDeviceCommandBuilder setRepeat(final int repeat) {
        return this.setAction(DMDeviceCommandBuilder.ACTION_SET_REPEAT).withRepat(repeat);
    }

    /**
     *
     * @param shuffle
     * @return
     * @see #ACTION_SET_SHUFFLED
     */
    public DMDeviceCommandBuilder setShuffleEnabled(final boolean shuffle) {
        return this.setAction(DMDeviceCommandBuilder.ACTION_SET_SHUFFLED).withShuffled(shuffle);
    }

    /**
     *
     * @param volume
     * @return
     * @see #ACTION_SET_VOLUME
     * @see #PARAM_VOLUME_VALUE
     */
    public DMDeviceCommandBuilder setVolume(final String volume) {
        return this.setAction(DMDeviceCommandBuilder.ACTION_SET_VOLUME).set(
                DMDeviceCommandBuilder.PARAM_VOLUME_VALUE, volume);
    }

    /**
     *
     * @param volume
     * @return
     * @see #ACTION_SET_VOLUME
     * @see #PARAM_VOLUME_VALUE
     */
    public DMDeviceCommandBuilder setVolume(final int volume) {
        // Stored as a string because the handler reads the volume with getString.
        return this.setVolume(String.valueOf(volume));
    }

    /**
     *
     * @return
     * @see #ACTION_PLAY_AGAIN_FROM_BEGINNING
     */
    public DMDeviceCommandBuilder playAgainFromBeginning() {
        return this.setAction(DMDeviceCommandBuilder.ACTION_PLAY_AGAIN_FROM_BEGINNING);
    }

    /**
     *
     * @param objId
     * @return
     * @see #PARAM_OBJECT_ID
     */
    public DMDeviceCommandBuilder withContent(final String objId) {
        // The handler reads the object id only for ACTION_PLAY.
        return this.set(DMDeviceCommandBuilder.PARAM_OBJECT_ID, objId);
    }

    /**
     *
     * @param repeat
     * @return
     * @see #PARAM_REPEAT_MODE
     */
    public DMDeviceCommandBuilder withRepat(final int repeat) {
        // The repeat mode is read by ACTION_PLAY and ACTION_SET_REPEAT.
        return this.set(DMDeviceCommandBuilder.PARAM_REPEAT_MODE, repeat);
    }

    /**
     *
     * @param shuffle
     * @return
     * @see #PARAM_SHUFFLE_ENABLED
     */
    public DMDeviceCommandBuilder withShuffled(final boolean shuffle) {
        return this.set(DMDeviceCommandBuilder.PARAM_SHUFFLE_ENABLED, shuffle);
    }

    /**
     *
     * @return
     * @see #PARAM_END_PLAYBACK_CONTROL
     */
    public DMDeviceCommandBuilder withEndPlaybackControl() {
        // The handler checks only that this key is present, not its value.
        return this.set(DMDeviceCommandBuilder.PARAM_END_PLAYBACK_CONTROL, true);
    }
}
