package com.zendanor.CocoonLib.dmdevice;

import android.os.Bundle;

import com.zendanor.Cocoon.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Codes sit in separate blocks: states 0x8_, results 0x9_, actions 0xA_, repeat 0xB_. New codes
 * should stay within their block so values never collide.
 */
public class DMDevicePlaybackStatus {

    public static final String KEY_PLAY_STATE = "play_state";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_SHUFFLE_ENABLED = "shuffled";
    public static final String KEY_REPEAT_MODE = "repeat";
    public static final String KEY_PLAYING_CONTENT = "play_content";
    public static final String KEY_CONTROLLING_PLAYBACK = "have_control";
    public static final String KEY_AVAILABLE_ACTIONS = "actions";
    public static final String KEY_COMMAND_RESULT = "command_result";
    public static final String KEY_DEVICE_UDN = "udn";
    public static final String KEY_PLAY_POSITION = "play_position";
    public static final String KEY_PLAY_DURATION = "play_duration";

    public static final int STATE_STOPPED = 0x80;
    public static final int STATE_TRANSITIONING = 0x81;
    public static final int STATE_PLAYING = 0x82;
    public static final int STATE_PAUSED = 0x83;
    public static final int STATE_UNKNOWN = 0x8F;

    public static final int RESULT_OK = 0x90;
    public static final int RESULT_FAILED = 0x91;
    public static final int RESULT_TIMEOUT = 0x92;
    public static final int RESULT_INVALID_STATE = 0x94;
    public static final int RESULT_DMR_GET_STATUS_FAILURE = 0x95;

    /**
     * Same values as DMDeviceCommandBuilder.REPEAT_*.
     */
    public static final int REPEAT_OFF = 0xB0;
    public static final int REPEAT_ONE = 0xB1;
    public static final int REPEAT_ALL = 0xB2;

    public static final int ACTION_PLAY = 0xA0;
    public static final int ACTION_PAUSE = 0xA1;
    public static final int ACTION_STOP = 0xA2;
    public static final int ACTION_SKIP_NEXT = 0xA3;
    public static final int ACTION_SKIP_PREVIOUS = 0xA4;
    public static final int ACTION_SEEK = 0xA5;

    /**
     * Copies the bundle and keeps only the listed keys in the copy.
     *
     * @param data
     *            The {@link Bundle} to copy.
     * @param keptKeys
     *            An {@link String} arrays array containing the keys to be
     *            kept; all other keys are removed from the copy.
     * @return The filtered copy of {@code data}
     */
    public static Bundle filter(final Bundle data, final String[]... keptKeys) {
        // Listed keys are kept and all others removed. For example, data {a, b, c} with {"a"} and
        // {"c"} gives {a, c}. Null arrays or keys are logged and skipped. No arrays at all gives an
        // empty bundle, and data itself is left unchanged.
        final Bundle copy = new Bundle(data);
        // The key set is copied so that removing keys from copy does not disturb the set being
        // iterated.
        final Set<String> set = new HashSet<String>(copy.keySet());

        for (final String[] keys : keptKeys) {
            if (null != keys) {
                for (final String key : keys) {
                    if (null != key) {
                        set.remove(key); // Keep this key in the copy.
                    } else {
                        LogUtil.w("keptKeys::keys::key is null");
                    }
                }
            } else {
                LogUtil.w("keptKeys::keys is null");
            }
        }
        for (final String unlistedKey : set) {
            if (null != unlistedKey) {
                copy.remove(unlistedKey);
            } else {
                LogUtil.w("keptKeys::key is null");
            }
        }
        return copy;
    }

    /**
     * A method to parse a player volume from a string.
     *
     * @param str
     *            The string to be parsed into an {@link Integer}.
     * @return The parsed {@link Integer} value of the param {@code str}. or
     *         {@code null} if one could not be parsed.
     */
    public static Integer parseVolume(final String str) {
        Integer volume = null;
        // "--" means no volume reading. "25" gives 25, while "-1" and non-numeric text give null.
        if (null != str && !str.equals("--")) {
            try {
                final int value = Integer.parseInt(str);
                if (value >= 0) {
                    volume = value;
                }
            } catch (final NumberFormatException e) {
            }
        }
        return volume;
    }
}
