/*
 * Defines four display brightness levels, each with a string code and an int code. The static
 * lookups scan values() in either direction and throw a RuntimeException when nothing matches.
 */
package com.zendanor.Cocoon.util.command;

public class Display {

	public enum Type {
		BRI {
			public String getString() { return "BRI"; }
			public int getInt() { return 0x03; }
		},

		DIM {
			public String getString() { return "DIM"; }
			public int getInt() { return 0x02; }
		},

		DAR {
			public String getString() { return "DAR"; }
			public int getInt() { return 0x01; }
		},

		OFF {
			public String getString() { return "OFF"; }
			public int getInt() { return 0x00; }
		};

		// 表示設定の文字列値・数値を返す抽象メソッド
		abstract public String getString();
		abstract public int getInt();
		
		// 数値と一致する列挙型の文字列値を返す
		public static String getString(int type) {
			
			// Linear scan; for example, getString(0x02) returns "DIM", while 0x04 matches no level
			// and throws.
			for (Type n : values()) {
                if (type == n.getInt()) {
                    return n.getString();
                }
			}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getString " + type);
		}
		
		// 文字列値と一致する列挙型の数値を返す
		public static int getInt(String type) {
			
			for (Type n : values()) {
                // The comparison is case-sensitive, and a null argument matches nothing, so it
                // throws rather than returning a default.
                if (n.getString().equals(type)) {
                    return n.getInt();
                }
			}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getInt " + type);
		}

		// 文字列値と一致する列挙型を返す
		public static Type getObject(String type) {
			
			for (Type n : values()) {
                if (n.getString().equals(type)) {
                    return n;
                }
			}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getObject " + type);
		}

		// 数値と一致する列挙型を返す
		public static Type getObject(int type) {
			
			for (Type n : values()) {
                if (type == n.getInt()) {
                    return n;
                }
			}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getObject " + type);
		}
	}
	
}
