/*
 * Plays short interface sounds through MediaPlayer instances held in static fields shared by the
 * whole process. Each instance makes sure a click player exists. setSoundEffect checks the
 * app-sounds setting for its context, installs that player as the click effect and plays it.
 * start() picks the flick or click player under a lock, honours the global enable flag and plays
 * at 0.1 volume. Completion listeners reset sCurrent, which isPlaying reports.
 */
package com.zendanor.Cocoon;

import android.content.Context;
import android.media.MediaPlayer;

import com.zendanor.Cocoon.util.AppSettings;

public class SoundEffect {
	// 操作音
	private static MediaPlayer sFlick;
	private static MediaPlayer sClick;

	// 整数 再生に対して、優先して処理すべきSE種別を選択
	// スクロールとクリックを区別する
	public static final int FLICK = 0;
	public static final int CLICK = 1;

	// 操作音無効設定
	private static boolean sEnabled = true;

	// クリティカルセクション処理用 OBJECT
	private static Object sSyncObject = new Object();

	// 再生中のSE
	private static MediaPlayer sCurrent;
	private static MediaPlayer mPlayer;
	private Context mContext;

    public SoundEffect( Context context ) {
  		// The first instance makes the shared click player, and later ones keep it.
  		synchronized (sSyncObject) {
  			if (mPlayer == null) {
  				mPlayer = MediaPlayer.create(context, R.raw.click);
  			}
  		}
    	mContext = context;
    }

	static void setFlickEffect(MediaPlayer player) {

		sFlick = player;

		sFlick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer player) {
				synchronized (sSyncObject) {
					sCurrent = null;
				}
			}
		});
	}

	static void setClickEffect(MediaPlayer player) {

		sClick = player;

		sClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer player) {
				synchronized (sSyncObject) {
					sCurrent = null;
				}
			}
		});

	}

	public static void setEnabled(boolean on) {

		sEnabled = on;
	}

	public static void start(int soundMode) {
		synchronized (sSyncObject) {

			// 操作音無効設定の場合、SEを鳴らさない
			if (!sEnabled) {
				return;
			}

			if (soundMode == FLICK) {

				sCurrent = sFlick;
			} else if (soundMode == CLICK) {

				sCurrent = sClick;
			} else {

				return;
			}

			// A sound already playing is not restarted, but sCurrent is still switched to the
			// requested player.
			if (!sCurrent.isPlaying()) {
				sCurrent.setVolume(0.1f, 0.1f);
				sCurrent.start();
			}
		}
	}

	public static boolean isPlaying() {
		return sCurrent != null;

	}

	public void setSoundEffect()
	{

		if( AppSettings.getAppSounds( mContext ) )
		{
			// Installs the shared player and its completion listener on every call, then plays it.
			setClickEffect(mPlayer);
			SoundEffect.start(SoundEffect.CLICK);
		}
	}
}
