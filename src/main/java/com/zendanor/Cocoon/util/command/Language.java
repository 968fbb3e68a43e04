/*
 * Lists the supported languages. Each one carries four forms: the code used in XML, a locale code,
 * the name used in device info, and a label taken from a string-array resource by index. The
 * static lookups convert between these forms by scanning values() and throw a RuntimeException
 * when nothing matches. Enum order and resource order differ, so each constant picks its label
 * through a named index rather than by its ordinal.
 */
package com.zendanor.Cocoon.util.command;

import android.content.Context;

import com.zendanor.Cocoon.R;

public class Language {

	public enum Type {
		ENG {
			public String getXMLString() { return "ENG"; }
			// The label index comes from the lang* constants, not from the ordinal; for example,
			// SPA is the second constant but reads index 3 (langEs).
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langEn]; }
			public String getDispString() { return "en"; }
			public String getDevInfoString() { return "English"; }
		},
		SPA {
			public String getXMLString() { return "SPA"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langEs]; }
			public String getDispString() { return "es"; }
			public String getDevInfoString() { return "Spanish"; }
		},
		FRA {
			public String getXMLString() { return "FRA"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langFr]; }
			public String getDispString() { return "fr"; }
			public String getDevInfoString() { return "French"; }
		},
		GER {
			public String getXMLString() { return "GER"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langDe]; }
			public String getDispString() { return "de"; }
			public String getDevInfoString() { return "German"; }
		},
		DUT {
			public String getXMLString() { return "DUT"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langNl]; }
			public String getDispString() { return "nl"; }
			public String getDevInfoString() { return "Dutch"; }
		},
		RUS {
			public String getXMLString() { return "RUS"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langRu]; }
			public String getDispString() { return "ru"; }
			public String getDevInfoString() { return "Russian"; }
		},
		ITA {
			public String getXMLString() { return "ITA"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langIt]; }
			public String getDispString() { return "it"; }
			public String getDevInfoString() { return "Italian"; }
		},
		/**
		 * getXMLObject("DEU") and getDispObject("sv") both return this constant, and its label
		 * comes from index langSv.
		 */
		DEU {
			public String getXMLString() { return "DEU"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langSv]; }
			public String getDispString() { return "sv"; }
			public String getDevInfoString() { return "Swedish"; }
		},
		CHI {
			public String getXMLString() { return "CHI"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langZh]; }
			public String getDispString() { return "zh"; }
			public String getDevInfoString() { return "Chinese"; }
		},
		JAN {
			// The XML code "JPN" differs from the constant name JAN, so only getXMLObject("JPN")
			// finds it; "JAN" matches no XML code.
			public String getXMLString() { return "JPN"; }
			public String getResString(Context ctx) { return ctx.getResources().getStringArray(R.array.S12_language_list)[langJa]; }
			public String getDispString() { return "ja"; }
			public String getDevInfoString() { return "Japanese"; }
		},
		;

        abstract public String getXMLString();
        abstract public String getResString(Context ctx);
        abstract public String getDispString();
        abstract public String getDevInfoString();

        /**
         * These indices must match the positions in R.array.S12_language_list; an index past the
         * array's end makes getResString throw ArrayIndexOutOfBoundsException.
         */
        private static final int langEn = 0;
        private static final int langDe = 1;
        private static final int langFr = 2;
        private static final int langEs = 3;
        private static final int langIt = 4;
        private static final int langSv = 5;
        private static final int langNl = 6;
        private static final int langRu = 7;
        private static final int langJa = 8;
        private static final int langZh = 9;

        // XML言語から、ロケール言語を返す
        public static String getDispString(String xmlString) {
        	for( Type n : Type.values() ) {
    			// equals is called on the argument, so a null xmlString throws a
    			// NullPointerException instead of the RuntimeException below.
    			if( xmlString.equals(n.getXMLString()) ) {
    				return n.getDispString();
    			}
    		}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getDispString " + xmlString);
		}

        // ロケール言語から Type を返す
        public static Type getDispObject(String dispString) {
        	for( Type n : Type.values() ) {
    			// Compares from the enum side, so a null dispString simply matches nothing and
    			// reaches the RuntimeException.
    			if( n.getDispString().equals(dispString) ) {
    				return n;
    			}
    		}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getDispObject " + dispString);
		}

        // ロケール言語から、XML言語を返す
        public static String getXMLString(String dispString) {
        	for( Type n : Type.values()) {
    			// As in getDispString, a null argument throws a NullPointerException here because
    			// it is the receiver of equals.
    			if( dispString.equals(n.getDispString()) ) {
    				return n.getXMLString();
    			}
    		}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getXMLString " + dispString);
		}

        // XML言語から Type を返す
        public static Type getXMLObject(String xmlString) {
        	for( Type n : Type.values() ) {
    			if( n.getXMLString().equals(xmlString) ) {
    				return n;
    			}
    		}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getXMLObject " + xmlString);
		}

        public static Type getDevInfoObject(String devInfoString) {
        	for( Type n : Type.values() ) {
    			// The names must match exactly, including case; for example, "Japanese" returns
    			// JAN and "japanese" throws.
    			if( n.getDevInfoString().equals(devInfoString) ) {
    				return n;
    			}
    		}

            throw new RuntimeException("Error " + Type.class.getSimpleName() + "#getDevInfoObject " + devInfoString);
        }

	}
}
