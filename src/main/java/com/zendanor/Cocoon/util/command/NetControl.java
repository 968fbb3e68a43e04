package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Netcontrolの詳細情報取得結果管理用クラス
 * @see com.zendanor.CocoonLib.constant.Commands.GET_NETCONTROL
 */
public class NetControl implements Serializable, Parcelable {

	/** PlayStatus：演奏中 */
	public static final String STATUS_PLAYING = "Play";
	/** PlayStatus：一時停止*/
	public static final String STATUS_PAUSED = "Pause";
	/** PlayStatus：停止中 */
	public static final String STATUS_STOPPED = "Stop";
	/** PlayStatus：接続中ではない */
	public static final String NO_CONNECTION = "NO CONNECTION";

	/**
	 * NetControlの詳細情報取得結果用クラス Parcelable用定数
	 * シリアライズ化されたObjectを読み込んでNetControlクラスへキャストして返します。
	 */
	public static final Parcelable.Creator<NetControl> CREATOR = new Parcelable.Creator<NetControl>() {
		public NetControl createFromParcel(Parcel in) {
			// Reads back the whole object that writeToParcel wrote with writeSerializable. The two
			// methods must stay paired, or this cast fails.
			return (NetControl) in.readSerializable();
		}

		public NetControl[] newArray(int size) {
			return new NetControl[size];
		}
	};

	/**
	 * PlayStatusが演奏中か判定します。
	 * TODO :大文字は網羅できてるの？
	 *
	 * @return PlayStatusが{@link NetControl#STATUS_PLAYING STATUS_PLAYING}の時はtrue
	 */
	public boolean isNowPlaying() {
		// The constant is the receiver, so a null status gives false instead of throwing. Matching
		// ignores case, so "play" and "PLAY" both count.
		return STATUS_PLAYING.equalsIgnoreCase(mPlayStatus);
	}

	/**
	 * PlayStatusが一時停止中か判定します。
	 *
	 * @return PlayStatusが{@link NetControl#STATUS_PAUSED STATUS_PAUSED}の時はtrue
	 */
	public boolean isPaused() {
		return STATUS_PAUSED.equalsIgnoreCase(mPlayStatus);
	}

	/**
	 * Only "On", in any case, counts as muted. A null or any other value reads as not muted.
	 */
	public boolean isMuted(){
	    return "On".equalsIgnoreCase(mMute);
	}

	// 属性定義
	/** 演奏状態 */
	private String mPlayStatus;

	/** モード 「Network」 */
	private String mMode;

	/** チャンネルフラグ　「Preset」:プリセット　「テキスト」:ダイレクト */
	private String mChFlag;

	/** 表示ラインリスト 再生,曲名,アーティスト,アルバム,モードの情報がくるはず */
	private List<String> mSzLine = new ArrayList<String>();

	/** アルバム */
	private String mArt;

	/** リピートの状態 */
	private String mRep;

	/** ランダムの状態 */
	private String mRan;

	/** netp=1でのみ取得される情報 */
	private String mNetp;

	/** ミュート設定 */
	private String mMute;

	// メソッド

	/**
	 * 演奏状態を返します。
	 * @return 演奏状態
	 */
	public String getPlayStatus() {
		return mPlayStatus;
	}

	/**
	 * ステータスを設定します。
	 *
	 * @param str
	 *            String 再生状況
	 */
	public void setPlayStatus(String str) {
		this.mPlayStatus = str;
	}

	/**
	 * モードを返します。
	 *
	 * @return String モード名
	 */
	public String getMode() {
		return mMode;
	}

	/**
	 * モードを設定します。
	 *
	 * @param str
	 *            String モード名
	 */
	public void setMode(String str) {
		this.mMode = str;
	}

	/**
	 * チャンネルフラグを返します。 Mode=NETWORKの時のみ
	 *
	 * @return String チャンネルフラグ
	 */
	public String getChFlag() {
		return mChFlag;
	}

	/**
	 * チャンネルフラグを設定します。 Mode=NETWORKの時のみ
	 *
	 * @param str
	 *            String チャンネルフラグ
	 */
	public void setChFlag(String str) {
		this.mChFlag = str;
	}

	/**
	 * 表示ラインを設定します。
	 *
	 * @param str
	 *            String リスト名
	 */
	public void setSzLine(String str) {
		// This appends instead of replacing. Call order fixes the meaning of each line: 0 play
		// display, 1 song, 2 artist, 3 album, 4 bit rate. A reused instance keeps its earlier
		// lines in front.
		this.mSzLine.add(str);
	}

	/**
	 * Play表示を取得します。
	 *
	 * @return String Play表示
	 */
	public String getPlayDisp() {
		try {
			// A reply with fewer lines gives "" instead of an IndexOutOfBoundsException. A stored
			// null is still returned as null.
			return mSzLine.get(0);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 曲名を取得します。
	 *
	 * @return String 曲名
	 */
	public String getSongName() {
		try {
			return mSzLine.get(1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * アーティスト名を取得します。
	 *
	 * @return String アーティスト名
	 */
	public String getArtistName() {
		try {
			return mSzLine.get(2);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * アルバム名を取得します。
	 *
	 * @return String アルバム名
	 */
	public String getAlbumName() {
		try {
			return mSzLine.get(3);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 音楽詳細情報を取得します。
	 *
	 * @return String 音楽詳細情報(Bitレート)
	 */
	public String getBitRate() {
		try {
			return mSzLine.get(4);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 表示ラインリストを取得します。
	 *
	 * @return List<String> 表示ラインリスト
	 */
	public List<String> getSzLine() {
		// Returns the live list, so changes made by the caller shift what the index getters
		// return.
		return mSzLine;
	}

	/**
	 * アルバム表示の設定をします。
	 *
	 * @return boolean アルバムイメージ表示
	 */
	public boolean isArt() {
		// Only the exact string "1" enables art. "01", "true" and null are all false.
		if ("1".equals(mArt)) {
			return true;
		}
		return false;
	}

	/**
	 * アルバムを取得します。
	 *
	 * @return String アルバム
	 */
	public String getArt() {
		return mArt;
	}

	/**
	 * アルバムを設定します。
	 *
	 * @param str
	 *            String アルバム
	 */
	public void setArt(String str) {
		this.mArt = str;
	}

	/**
	 * アルバム画像URLを取得します。
	 *
	 * @param ip
	 *            String IPアドレス
	 * @return String URL
	 */
	public String getArtUrl(String ip) {
		StringBuilder url = null;
		if (isArt()) {
			url = new StringBuilder();
			url.append("http://");
			url.append(ip);
			url.append("/NetAudio/art.asp-jpg"); // TODO パラメータ対応
		}
		return (url != null ? url.toString() : null);
	}

	/**
	 * リピートALLかを判定します。
	 *
	 * @return boolean
	 */
	public boolean isAllRepeat() {
		if ("All".equalsIgnoreCase(mRep)) {
			return true;
		}
		return false;
	}

	/**
	 * リピートONEかを判定します。
	 *
	 * @return boolean
	 *
	 */
	public boolean isOneRepeat() {
		if ("One".equalsIgnoreCase(mRep)) {
			return true;
		}
		return false;
	}

	/**
	 * リピートの状態を取得します。
	 *
	 * @return String
	 */
	public String getRep() {
		return mRep;
	}

	/**
	 * リピートの状態を設定します。
	 *
	 * @param str
	 *            String
	 */
	public void setRep(String str) {
		this.mRep = str;
	}

	/**
	 * ランダムOFFかを確認します。
	 */
	public boolean isRandom(){
		// The test is inverted. Any value other than "Off", including null, counts as random on.
		if (!"Off".equalsIgnoreCase(mRan)) {
			return true;
		}
		return false;
	}

	/**
	 * ランダムの状態を取得します。
	 *
	 * @return String
	 */
	public String getRan() {
		return mRan;
	}

	/**
	 * ランダムの状態を設定します。
	 *
	 * @param str
	 *            String
	 */
	public void setRan(String str) {
		this.mRan = str;
	}

	/**
	 * NETPを取得します。
	 *
	 * @return String NETP
	 */
	public String getNetp() {
		return mNetp;
	}

	/**
	 * NETPを設定します。
	 *
	 * @param str
	 *            String NETP
	 */
	public void setNetp(String str) {
		this.mNetp = str;
	}

	/**
	 * Muteを設定します。
	 */
	public void setMute(String str){
	    this.mMute = str;
	}

	public String getMute(){
	    return mMute;
	}

	// 以下DescribeContents, writeToParcelまで Parcelable用メソッド

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel へ書き込みを行います。 管理クラスをシリアライズ化して書き込みます。
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	/**
	 * Each getString value must be unique, because getObject returns the first constant whose
	 * string matches.
	 */
	public static enum Type {
		PLAYPAUSE {
			@Override
			public String getString() {
				return "PLAYPAUSE";
			}
		},
		STOP {
			@Override
			public String getString() {
				return "STOP";
			}
		},
		SKIPFF {
			@Override
			public String getString() {
				return "SKIPFF";
			}
		},
		SKIPREW {
			@Override
			public String getString() {
				return "SKIPREW";
			}
		},
		REPEAT {
			@Override
			public String getString() {
				return "REPEAT";
			}
		},
		RANDOM {
			@Override
			public String getString() {
				return "RANDOM";
			}
		},
		ADDPRESET1 {
			@Override
			public String getString() {
				return "ADDPRESET1";
			}
		},
		ADDPRESET2 {
			@Override
			public String getString() {
				return "ADDPRESET2";
			}
		},
		ADDPRESET3 {
			@Override
			public String getString() {
				return "ADDPRESET3";
			}
		},
		MUTE {
			@Override
			public String getString() {
				return "MUTE";
			}
		};

		public abstract String getString();

		/**
		 * 該当する情報を返します。
		 *
		 * @param str
		 *            String 種類の文字列
		 * @return Type 該当する種類
		 */
		public static Type getObject(String str) {
			// The match is exact and case sensitive. An unknown or null string throws a
			// RuntimeException and never returns null.
			for (Type type : Type.values()) {
				if (type.getString().equals(str)) {
					return type;
				}
			}
			throw new RuntimeException(
					"Error " + Type.class.getSimpleName() + "#getObject " + str);
		}
	}

}
