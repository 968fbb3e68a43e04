/*
 * Maps battery levels to drawable resources and to the strings used for them in XML, and parses
 * such a string back into a level.
 */
package com.zendanor.CocoonLib.constant;

import com.zendanor.Cocoon.R;

public enum BatteryLevel {

    FEW {
        @Override
        public int getResource() { return R.drawable.icon_battery_emp; }
        @Override
        public String getXmlString() { return "FEW"; }
    },
    LOW {
        @Override
        public int getResource() { return R.drawable.icon_battery_stp3; }
        @Override
        public String getXmlString() { return "LOW"; }
    },
    MID {
        @Override
        public int getResource() { return R.drawable.icon_battery; }
        @Override
        public String getXmlString() { return "MID"; }
    },
    FULL {
        @Override
        public int getResource() { return R.drawable.icon_battery_full; }
        @Override
        public String getXmlString() { return "FULL"; }
    },
    NONE {
        // NONE has no drawable: it returns -1, so test for that value before loading the resource.
        @Override
        public int getResource() { return -1; }
        @Override
        public String getXmlString() { return ""; }
    };

    public abstract int getResource();
    public abstract String getXmlString();

    /**
     * Compares the string with each constant's XML string in declaration order, case-sensitively,
     * so "LOW" gives LOW while "low", null or any unknown text falls back to NONE.
     */
    public static BatteryLevel find(final String string) {
        for (BatteryLevel level : BatteryLevel.values()) {
            if (level.getXmlString().equals(string)) {
                return level;
            }
        }
        return NONE;
    }
}
