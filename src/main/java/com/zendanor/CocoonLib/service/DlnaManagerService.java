/*
 * Bridges Java to native device discovery and keeps DSDDeviceManager in step with renderers
 * appearing and disappearing. start sends the static IP address and subnet mask to native code for
 * "wlan0" before starting native discovery with this object and the last UDN. Search, refresh,
 * stop and lookup delegate straight to native calls. onRendererNotify adds a found renderer by UDN
 * or removes one by UDN.
 */
package com.zendanor.CocoonLib.service;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.dsddevice.DSDDeviceManager;

public class DlnaManagerService {

    public static String ipAddress="0.0.0.0";
    public static String subnetMask="0.0.0.0";
    Context mContext ;

    WifiManager wifiManager ;
    Handler handler ;
    DhcpInfo dhcpInfo  ;
    public Context getmContext()
    {
        return mContext;
    }
    public void setmContext(Context context)
    {
        mContext = context;
    }

    private  static native void JNI_setIpaddressInfo(String device, String address,String mask);
    public static  void setIpaddressInfo(String device, String address,String mask)
    {
        JNI_setIpaddressInfo(device, address,mask);
    }

    private native int JNI_start(Object service,String lastUdn);
    /**
     * The address info is sent before JNI_start so the native side has it when it starts.
     */
    public void start(String lastUdn)
    {
        LogUtil.v("do Start");
        JNI_setIpaddressInfo("wlan0", ipAddress, subnetMask);
        JNI_start(this,lastUdn);
        LogUtil.d("do Start");
    }

    private native void JNI_stop();
    public void stop()
    {
        LogUtil.v("do Stop");
        JNI_stop();
    }

    private native  void JNI_searchDevice();
    public void searchDevice()
    {
        LogUtil.v("do searchDevice");
        JNI_searchDevice();
    }

    private native  void JNI_refreshDmrInfoList();
    public void refreshDeviceList()
    {
        LogUtil.v("do refreshDeviceList");
        JNI_refreshDmrInfoList();
    }

    private native DSDDevice JNI_getRendererByUdn(String udn);
    public DSDDevice getRendererByUdn(String udn)
    {
        LogUtil.v("do GetRendererByUdn "+udn);

        return JNI_getRendererByUdn(udn);
    }

    private native boolean JNI_isLastDeviceFind(String udn);
    public boolean isLastDeviceFind(String udn)
    {
        LogUtil.v("do isLastDeviceFind "+udn);

        return JNI_isLastDeviceFind(udn);
    }

    /**
     * DMRの追加・削除時にネイティブ層から呼ばれるコールバック.
     */
    public  void onRendererNotify(String udn,boolean isAdd) {
        LogUtil.v("do onRendererNotify "+isAdd);


        // On add, the renderer is looked up by UDN and registered only if found; on removal only
        // the UDN is needed.
        if(isAdd)
        {
                    DSDDevice device = getRendererByUdn(udn);
                    if(device != null) {
                        DSDDeviceManager.Instance().add(device);
                        LogUtil.v(isAdd+" | "+device.description());

                    }
        }else {
                DSDDeviceManager.Instance().remove(udn);
        }
    }

}
