/*
 * Polls Wi-Fi state roughly every three seconds and passes the SSID, IPv4 address and netmask to
 * DlnaManagerService.setIpaddressInfo. startAction starts the service, and each handled intent
 * posts periodicUpdate to the handler. The runnable schedules its next run before it reads
 * WifiManager.
 */
package com.zendanor.CocoonLib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.zendanor.Cocoon.util.LogUtil;

public class NetworkInfoUpdateIntentService extends IntentService {
    
    public NetworkInfoUpdateIntentService() {
        super("NetworkInfoUpdateIntentService");
    }

    public static void startAction(Context context) {
        Intent intent = new Intent(context, NetworkInfoUpdateIntentService.class);
        context.startService(intent);
    }

    /**
     * Created with the service object, so periodicUpdate runs on that thread's looper rather than
     * on the IntentService worker thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            handler.post(periodicUpdate);
        }
    }

    WifiManager        wifiManager;
    DhcpInfo        dhcpInfo;
    private Runnable periodicUpdate = new Runnable() {
        @Override
        public void run() {
            // The next run lands on a whole second of elapsedRealtime: at 12345 ms the delay is
            // 2655, so it runs at 15000. The delay is always between 2001 and 3000 ms.
            handler.postDelayed(periodicUpdate, 3000 - SystemClock.elapsedRealtime() % 1000);
            wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            dhcpInfo = wifiManager.getDhcpInfo();
            LogUtil.d("DSDcontroller>>>>" + intToIp(dhcpInfo.ipAddress));
            DlnaManagerService.setIpaddressInfo(
                    wifiManager.getConnectionInfo().getSSID(),
                    intToIp(dhcpInfo.ipAddress), intToIp(dhcpInfo.netmask));
        }
    };

    public String intToIp(int i) {

        return ( i & 0xFF) + "." +
               (( i >> 8 ) & 0xFF) + "." +
               (( i >> 16 ) & 0xFF) + "." +
               ( i >> 24 & 0xFF) ;
    }
}
