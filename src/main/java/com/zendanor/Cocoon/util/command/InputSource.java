/*
 * Holds an input source's function name and display name, and is sent through a Parcel by
 * serializing the whole object. The nested Type enum maps function strings to a drawable resource
 * for a large icon. Unlike the other lookups in this package, it falls back to NONE instead of
 * throwing.
 */
package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendanor.Cocoon.R;

import java.io.Serializable;

/**
 * 入力ソースの情報を保持するクラス
 *
 */
public class InputSource implements Serializable, Parcelable {
    
    /** メンバ変数 */
    private String mFunction;	// ファンクション名
    private String mName;		// 名前

    public InputSource() { }
    
    public String getFunction() {
		return mFunction;
	}

	public void setFunction(String function) {
		mFunction = function;
	}
    
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	// ----------------------------
	// for Parcelable interface
	// ----------------------------
	public int describeContents() { return 0; }
	/**
	 * Writes the whole object as one Serializable; CREATOR casts the result of readSerializable
	 * back to InputSource.
	 */
	public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }
    
    public static final Parcelable.Creator<InputSource> CREATOR = new Parcelable.Creator<InputSource>() {
    	public InputSource createFromParcel(Parcel in) {
    		return (InputSource)in.readSerializable();
    	}
    	public InputSource[] newArray(int size) {
    		return new InputSource[size];
    	}
    };
    
	/**
	 * Matching is on the exact string returned by getString, not on the constant name. IPOD's
	 * string is "iPod" in mixed case, so "IPOD" does not match it and falls back to NONE.
	 */
	public enum Type {
		IDEVICE {
			public String getString() { return "IDEVICE"; }
			public int getBigIcon() { return R.drawable.icon_dockbig; }
		},
		
		AUX {
			public String getString() { return "AUX"; }
			public int getBigIcon() { return R.drawable.icon_auxbig; }
		},
		
		IRADIO {
			public String getString() { return "IRADIO"; }
			public int getBigIcon() { return R.drawable.icon_iradiobig; }
		},
		
		IRADIO1 {
			public String getString() { return "IRADIO1"; }
			public int getBigIcon() { return R.drawable.icon_preset1big; }
		},

		IRADIO2 {
			public String getString() { return "IRADIO2"; }
			public int getBigIcon() { return R.drawable.icon_preset2big; }
		},

		IRADIO3 {
			public String getString() { return "IRADIO3"; }
			public int getBigIcon() { return R.drawable.icon_preset3big; }
		},

		IRADIO4 {
			public String getString() { return "IRADIO4"; }
			// IRADIO4 to IRADIO6 reuse the generic internet-radio icon, while IRADIO1 to IRADIO3
			// each have their own preset icon.
			public int getBigIcon() { return R.drawable.icon_iradiobig; }
		},

		IRADIO5 {
			public String getString() { return "IRADIO5"; }
			public int getBigIcon() { return R.drawable.icon_iradiobig; }
		},

		IRADIO6 {
			public String getString() { return "IRADIO6"; }
			public int getBigIcon() { return R.drawable.icon_iradiobig; }
		},
		
		SERVER {
			public String getString() { return "SERVER"; }
			public int getBigIcon() { return R.drawable.icon_medialibrarybig; }
		},
		
		LOCALCONTENTS {
			public String getString() { return "LOCALCONTENTS"; }
			public int getBigIcon() { return R.drawable.icon_localcontentsbig; }
		},
		
		USB {
			public String getString() { return "USB"; }
			public int getBigIcon() { return R.drawable.icon_usbbig; }
		},

		AIRPLAY {
			public String getString() { return "AIRPLAY"; }
			public int getBigIcon() { return R.drawable.icon_musicplayerbig; }
		},

		QPLAY {
			public String getString() { return "QPLAY"; }
			public int getBigIcon() { return R.drawable.icon_qplaybig; }
		},
		
		IPOD {	
			public String getString() { return "iPod"; }
			public int getBigIcon() { return R.drawable.icon_usbipodbig; }
		},
		
		NONE {	
			public String getString() { return "NONE"; }
			public int getBigIcon() { return R.drawable.icon_coccon; }
		};

		// ファンクションのタイプを実現するための抽象メソッド
		abstract public String getString();
		abstract public int getBigIcon();

		// 文字列のタイプと一致する列挙型を返す
		public static InputSource.Type getObject(String type) {
			
			for (Type n : values()) {
                if (n.getString().equals(type)) {
                    return n;
                }
			}

            return NONE;
		}
	}
}
