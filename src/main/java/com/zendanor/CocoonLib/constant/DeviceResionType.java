/*
 * Associates each DeviceResionType with a two-digit delivery code string and looks a type up by
 * that code.
 */
package com.zendanor.CocoonLib.constant;

public enum DeviceResionType {

    NA{
        @Override
        public String getDeliveryCode() { return "01"; }
    },
    EU{
        @Override
        public String getDeliveryCode() { return "02"; }
    },
    JP{
        @Override
        public String getDeliveryCode() { return "04"; }
    },
    CHN{
        @Override
        public String getDeliveryCode() { return "06"; }
    };


    public abstract String getDeliveryCode();

    /**
     * Exact string match on the delivery code, so "04" gives JP, but "4", null or an unknown code
     * such as "03" all return EU.
     */
    public static DeviceResionType getObject(String str) {

        for (DeviceResionType object : DeviceResionType.values()) {
            if (object.getDeliveryCode().equals(str)) {
                return object;
            }
        }
        return EU;
    }

}
