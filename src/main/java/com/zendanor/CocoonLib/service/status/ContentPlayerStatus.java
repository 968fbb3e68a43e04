/*
 * Holds one snapshot of an AVTransport player's status: transport state code, volume text, mute
 * flag, play position, track duration and the names of available actions. The main constructor
 * turns negative transport states into the unknown value and splits the comma-separated action
 * text into the list through setActions. The copy constructor copies another snapshot's fields and
 * its action entries. Getters are synchronized, and no method reassigns a field after
 * construction, but getAvailableActions hands out the internal list itself.
 */
package com.zendanor.CocoonLib.service.status;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテンツプレイヤーのステータス管理
 * UPnPのAVTransportステータスを保持する<br>
 */
public class ContentPlayerStatus
{
    /** TransportStateがPLAYINGであることを示すマクロ */
    public static final int STATE_PLAYING               = 0;
    /** TransportStateがPAUSED_PLAYBACKであることを示すマクロ */
    public static final int STATE_PAUSED_PLAYBACK       = 1;
    /** TransportStateがSTOPPEDであることを示すマクロ */
    public static final int STATE_STOPPED               = 2;
    /** TransportStateがTRANSITIONINGであることを示すマクロ */
    public static final int STATE_TRANSITIONING         = 3;
    /** TransportStateがNO_MEDIA_PRESENTであることを示すマクロ */
    public static final int STATE_NO_MEDIA_PRESENT      = 4;
    
    
    /** 正常である事を示すマクロ */
    public static final int STATUS_OK                   = 10;
    /** エラーが発生していることを示すマクロ */
    public static final int STATUS_ERROR_OCCURRED       = 11;
    
    
    /** UPnPActionで取得できるAvailableActionのNext */
    public static final String ACTION_NEXT                = "Next";
    /** UPnPActionで取得できるAvailableActionのPause */
    public static final String ACTION_PAUSE               = "Pause";
    /** UPnPActionで取得できるAvailableActionのPlay */
    public static final String ACTION_PLAY                = "Play";
    /** UPnPActionで取得できるAvailableActionのPrevious */
    public static final String ACTION_PREVIOUS            = "Previous";
    /** UPnPActionで取得できるAvailableActionのStop */
    public static final String ACTION_STOP                = "Stop";
    /** 独自アクション：時間シーク */
    public static final String ACTION_SEEK_BY_TIME        = "X_DLNA_SeekTime";
    /** 標準UPnPアクション：シーク */
    public static final String ACTION_SEEK                = "Seek";
    

    /** 仮のTransport登録値＝不明 */
    public static final int STATE_VIRTUAL_UNKNOWN       = -1;

    /** TransportState */
    private int mTransportState                 = STATE_VIRTUAL_UNKNOWN;
    /** マスターボリューム値 */
    private String mVolume                      = "";
    /** ミュート状態 */
    @Deprecated private boolean mIsMuted        = false;
    /** 再生位置 */
    private int mRelativeTimePosition           = 0;
    /** 再生時間 */
    private int mCurrentTrackDuration           = 0;
    /** 使用可能なアクション */
    private List<String> mActions               = new ArrayList<String>();

    /**
     * コンストラクタ
     * @param transportState    イベントのTransportState
     * @param volume            マスターボリューム値
     * @param isMuted           ミュート状態
     * @param relativeTimePosition  再生位置
     * @param currentTrackDuration  再生時間
     * @param actions           使用可能なアクション
     */
    public ContentPlayerStatus(
            int transportState,
            String volume,
            boolean isMuted,
            int relativeTimePosition,
            int currentTrackDuration,
            String actions)
    {
        mTransportState = transportState;
        /* 負の値は不明として扱う */
        if(mTransportState < 0) {
        	// Any negative input, for example -5, becomes STATE_VIRTUAL_UNKNOWN (-1). Values above
        	// STATE_NO_MEDIA_PRESENT pass through unchanged.
        	mTransportState = STATE_VIRTUAL_UNKNOWN;
        }
        mVolume = volume;
        mIsMuted = isMuted;
        mRelativeTimePosition = relativeTimePosition;
        mCurrentTrackDuration = currentTrackDuration;
        // mActions already exists from its field initializer, so setActions fills that same list
        // in place; a null or empty actions string leaves it empty.
        setActions(mActions, actions);
    }
    
    /**
     * コンストラクタ
     * @param status    保持するステータス
     */
    @Deprecated
    public ContentPlayerStatus(ContentPlayerStatus status)
    {
        // No null check here, so passing null throws NullPointerException on this first access.
        mTransportState = status.mTransportState;
        mVolume = status.mVolume;
        mIsMuted = status.mIsMuted;
        mRelativeTimePosition = status.mRelativeTimePosition;
        mCurrentTrackDuration = status.mCurrentTrackDuration;
        // Entries are added one by one to this object's own list, so the two snapshots do not
        // share a list.
        for(String action : status.mActions) {
        	mActions.add(action);
        }
    }

    /**
     * 再生状態を取得<br>
     * {@link #STATE_PLAYING}<br>
     * {@link #STATE_PAUSED_PLAYBACK}<br>
     * {@link #STATE_STOPPED}<br>
     * {@link #STATE_TRANSITIONING}<br>
     * {@link #STATE_NO_MEDIA_PRESENT}<br>
     * @return 再生状態を返却<br>
     */
    public synchronized int getTransportState() {
        // Returns one of the STATE_ constants as passed in, or -1 when the input was negative.
        return mTransportState;
    }

    /**
     * マスターボリューム取得
     * @return ボリューム値
     */
    public synchronized String getVolume() {
        return mVolume;
    }
    
    /**
     * ミュート状態取得
     * @return ミュート設定にあればtrue。それ以外はfalse
     */
    @Deprecated
    public synchronized boolean isMuted() {
        return mIsMuted;
    }
    
    /**
     * 再生位置の取得
     * @return 再生位置
     */
    public synchronized int getPlayPosition() {
        // Returned exactly as passed to the constructor; no unit conversion happens in this class.
        return mRelativeTimePosition;
    }
    
    /**
     * 再生時間の取得
     * @return 再生時間
     */
    public synchronized int getTrackDuration() {
        return mCurrentTrackDuration;
    }

    /**
     * 現在使用できるアクションの取得<br>
     * {@link #ACTION_NEXT}<br>
     * {@link #ACTION_PAUSE}<br>
     * {@link #ACTION_PLAY}<br>
     * {@link #ACTION_PREVIOUS}<br>
     * {@link #ACTION_STOP}<br>
     * @return 使用できるアクションを返却
     */
    public synchronized List<String> getAvailableActions() {
        // The returned list is this object's own list, so callers that add or remove entries
        // change this snapshot.
        return mActions;
    }

    /**
     * カンマ区切りで渡されたストリングを分解してListに格納
     * @param list  格納先のリスト
     * @param actionStrings カンマ区切りの文字列
     */
    private void setActions(List<String> list, String actionStrings) {
        String [] strings = null;
        // Clearing first means the list holds only the entries parsed in this call.
        list.clear();
        // For null or "", strings stays null, so the loop below is skipped and the list stays
        // empty.
        if(actionStrings != null && actionStrings.length() != 0) {
            // Example: "Play, Stop,Pause" splits into "Play", " Stop" and "Pause". split drops
            // trailing empty pieces, so "Play," gives one entry, but "Play,,Stop" keeps an empty
            // middle entry.
            strings = actionStrings.split(",");
        }
        if(strings != null) {
            for(int i = 0, e = strings.length; i < e; i++ ) {
                // Trimming removes the spaces around each name so entries can match the ACTION_
                // constants, for example " Stop" becomes "Stop".
                list.add(strings[i].trim());
            }
        }
    }

}
