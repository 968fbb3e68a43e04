package com.zendanor.CocoonLib.service.status;

import com.zendanor.Cocoon.util.LogUtil;

/**
 * ボリューム・ミュート機能にて更新するボリュームのステータスを格納するクラス
 */
public class VolumeStatus
{
	/** ボリュームの表示が相対値である事を示すマクロ*/
	public static final int DISPLAY_RELATIVE = 0;
	/** ボリュームの表示が絶対値である事を示すマクロ*/
	public static final int DISPLAY_ABSOLUTE = 1;
	/** ボリュームハイフンの事を示す値 */
	public static final float VOLUME_HYPHEN = -999;

	private int mDisplay ;
	private float mVolume;
	private boolean mMute;

	/**
	 * コンストラクタ
	 * 該当のDisplayのVolumeとMuteを格納する
	 * @param display ボリュームの表示（絶対値 or 相対値）
	 * @param volume ボリューム値
	 * @param mute ミュートの状態
	 */
	public VolumeStatus(int display, String volume, boolean mute)
	{
		// display is stored without checking it against DISPLAY_RELATIVE or DISPLAY_ABSOLUTE.
		mDisplay = display;
		// volume must not be null, since a null throws NullPointerException here. "--" matches
		// regardless of case and maps to VOLUME_HYPHEN.
		if(volume.equalsIgnoreCase("--")) {

			mVolume = VOLUME_HYPHEN;

		} else {

			try {

				// Example: "-20.5" gives -20.5f. Text that cannot be parsed also becomes
				// VOLUME_HYPHEN, so it reads the same as "--".
				mVolume = Float.valueOf(volume).floatValue();

			}
			catch(Exception e) {

				LogUtil.w("NumberFormatException(volume : " + volume + ")!");
				mVolume = VOLUME_HYPHEN;

			}

		}

		mMute = mute;
	}

	/**
	 * コンストラクタ
	 * コピーを作成する
	 * @param volumeStatus VolumeStatus
	 */
	public VolumeStatus(VolumeStatus volumeStatus)
	{
		// All fields are primitives, so the copy shares nothing with the source.
		mDisplay = volumeStatus.getDisplay();
		mVolume = volumeStatus.getVolume();
		mMute = volumeStatus.getMute();
	}

	/**
	 * ボリュームの表示状態を取得
	 * @return ボリュームの表示は相対的か絶対的かを返却
	 * @see #DISPLAY_ABSOLUTE
	 * @see #DISPLAY_RELATIVE
	 */
	public int getDisplay() {
		return mDisplay;
	}

	/**
	 * ボリューム値を取得
	 * @return ボリューム値を返却<br>
	 *         VOLUME_HYPHENは"--"フラグなど、値が取得できなかった場合に返却
	 * @see #VOLUME_HYPHEN
	 */
	public float getVolume() {
		return mVolume;
	}

	/**
	 * ミュートの状態を取得
	 * @return マスターミュートの状態を返却
	 */
	public boolean getMute() {
		return mMute;
	}

	/**
	 * ボリュームの表示状態を設定
	 * @param display ボリューム表示設定
	 * @see #DISPLAY_RELATIVE
	 * @see #DISPLAY_ABSOLUTE
	 */
	public void setVolumeDisplay(int display) {
		mDisplay = display;
	}

	/**
	 * ボリューム値を設定
	 * @param volume ボリューム値
	 */
	public void setVolume(float volume) {
		mVolume = volume;
	}

	/**
	 * ミュートの状態を設定
	 * @param mute ミュート状態
	 */
	public void setMute(boolean mute) {
		mMute = mute;
	}

}
