/*
 * Lists sleep-timer steps, each with the two-digit text shown for it, and normalizes a minute
 * string to one of those texts.
 */
package com.zendanor.CocoonLib.constant;

public enum SleepTimes {

    Time_OFF{
        @Override
        public String getString() {
            return "OFF";
        }
    },
    Time_5min{
        @Override
        public String getString() {
            return "05";
        }
    },
    Time_10min{
        @Override
        public String getString() {
            return "10";
        }
    },
    Time_20min{
        @Override
        public String getString() {
            return "20";
        }
    },
    Time_30min{
        @Override
        public String getString() {
            return "30";
        }
    },
    Time_40min{
        @Override
        public String getString() {
            return "40";
        }
    },
    Time_50min{
        @Override
        public String getString() {
            return "50";
        }
    },
    Time_60min{
        @Override
        public String getString() {
            return "60";
        }
    },
    Time_70min{
        @Override
        public String getString() {
            return "70";
        }
    },
    Time_80min{
        @Override
        public String getString() {
            return "80";
        }
    },
    Time_90min{
        @Override
        public String getString() {
            return "90";
        }
    };


    public abstract String getString();

    /**
     * Parses the input as whole minutes, zero-pads it to two digits and returns the text of the
     * first constant that matches; "5" or "005" become "05", and "10" stays "10".
     */
    public static String convertTime(String time) {

        String convertedTime;
        // Anything that does not fit falls through to "OFF": null or non-numeric text throws and
        // the exception is swallowed, while numbers with no matching step, such as "15", "0" or
        // "100", find no match in the loop.
        try {
            // 文字列を数値に変換
            int minute = Integer.parseInt(time);

            // 数値を文字列に変換
            convertedTime = String.format("%02d", minute);

            for (SleepTimes sleepTimes : SleepTimes.values()) {
                String timeToStringValue = sleepTimes.getString();
                if (timeToStringValue.equals(convertedTime)) {
                    return timeToStringValue;
                }
            }

        } catch (Exception e) {
            // 何もしない
        }

        // 該当しない場合はOFFを返す
        return Time_OFF.getString();
    }
}
