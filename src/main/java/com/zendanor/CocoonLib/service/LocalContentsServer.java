/*
 * Wraps a native server library loaded as "cserver" behind a process-wide singleton. start creates
 * a LocalContentDirectory for the given address and port, remembers the address and starts the
 * native server. Until start has run, the browse and search methods return null and the count
 * returns -1. Each browse or search result goes through addArtworkContents, which registers each
 * item's artwork file with the native server and sets renderer access control for its path.
 * Artwork is therefore published as a side effect of listing.
 */
package com.zendanor.CocoonLib.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class LocalContentsServer {

    static {
        // Runs when the class is first initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("cserver");
    }

    private static LocalContentsServer sInstance = null;

    private static final String SERVER_NAME = "ContentsServer";
    /**
     * Serves as the ServerInfo UDN, as the source passed to renderer access control, and as the
     * lock object in getInstance.
     */
    private static final String UDN = "dandmlcs";

    private Context              mContext;
    private ServerInfo           mServerInfo;
    private LocalContentDirectory mLcds = null;
    private String mAddress;

    private LocalContentsServer(Context context) {
        mContext = context;
        // The friendly name comes from a string resource; all three search flags are true.
        mServerInfo = new ServerInfo(
                UDN,
                mContext.getString(R.string.M09_source_localcontents),
                "Sample Maker", "Local Contents Serer", true, true, true);
    }

    /**
     * ローカルアドレスを検索する
     * @return ローカルアドレス
     */
    public static String[] findLocalAddresses() {
        // Collects the IPv4 addresses of every non-loopback interface in enumeration order. It
        // returns an empty array when there are none and null when enumeration throws
        // SocketException.
        try {
            ArrayList<String> list = new ArrayList<String>();
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!intf.isLoopback()) {
                        if (inetAddress instanceof Inet4Address) {
                            list.add(inetAddress.getHostAddress());
                        }
                    }
                }
            }
            return list.toArray(new String[0]);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * インスタンスを取得する
     * @return インスタンス
     */
    public static synchronized LocalContentsServer getInstance(Context context) {
        // Only the first call creates the instance, so the first caller's context is kept for the
        // singleton's lifetime and later contexts are ignored.
        synchronized(UDN) {
            if(sInstance == null) {
                sInstance = new LocalContentsServer(context);
            }
        }
        return sInstance;
    }

    /**
     * サーバーを開始する
     *
     * @param   addr アドレス
     * @param   port サーバーのポート番号
     *
     * @return result
     */
    public boolean start(String addr, short port) {
        // Each start replaces the directory. The address saved here is what addArtworkContents
        // later passes to renderer access control.
        mLcds = new LocalContentDirectory(mContext, addr, port);
        mAddress = addr;
        LogUtil.d("TESTService");
        return JNI_start(addr, port, SERVER_NAME);
    }

    /**
     * サーバーを停止する
     *
     * @param  time サーバーの停止時間
     */
    public void stop(long time) {
        // Blocks the calling thread for time milliseconds after the native stop; an interrupt just
        // ends the wait early. mLcds is not cleared, so listing still works after stop.
        JNI_stop();
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    /**
     * コンテンツを追加する
     *
     * @param   path          パス情報
     * @param   filepath      ファイルの物理パス
     * @param   profile       プロファイル情報
     *
     * @return result
     */
    public boolean addContent(String path, String filepath, String profile) {
        // addArtworkContents passes the artwork MIME type as profile.
        return JNI_addContent(path, filepath, profile);
    }

    public void setRendererAccessControl(String query ,String source, String filter) {
        JNI_setRendererAccessControl(query ,source, filter);
    }

    /**
     * サーバーを情報を取得する
     *
     * @return   ServerInfo
     */
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * PseudoUdnを取得する
     *
     * @return   PseudoUdn
     */
    public String getPseudoUdn() {
        return mServerInfo.getUdn();
    }

    /**
     * コンテンツリストを取得する
     *
     * @param   objectId  オブジェクトID
     * @param   startIndex 取得開始位置
     * @param   requestCount 取得数
     * @param   filter 取得フィルター
     *
     * @return   コンテンツリスト
     */
    public ContentInfo[] getContentList(String objectId, int startIndex,
                                        int requestCount, String filter) {
        // Artwork is registered before the list is returned, so a caller can hand out artwork URIs
        // straight away.
        if(mLcds != null) {
            ContentInfo[] ci = mLcds.getContents(objectId, startIndex, requestCount, filter);
            addArtworkContents(ci);
            return ci;
        }
        return null;
    }

    /**
     * コンテンツを検索する
     *
     * @param   containerId  コンテナID
     * @param   startIndex 取得開始位置
     * @param   requestCount 取得数
     * @param   filter 取得フィルター
     * @param   searchCriteria 検索条件
     * @param   type コンテンツタイプ
     *
     * @return   コンテンツリスト
     */
    public ContentInfo[] searchContentList(String containerId,
                                           int startIndex,
                                           int requestCount,
                                           String filter,
                                           String searchCriteria,
                                           int type ) {
        if(mLcds != null) {
            ContentInfo[] ci = mLcds.searchContents(
                    containerId, startIndex, requestCount, filter, searchCriteria, type);
            addArtworkContents(ci);
            return ci;
        }
        return null;
    }

    /**
     * 最新のコンテンツレスポンス数を取得する
     *
     * @return   コンテンツレスポンス数
     */
    public int getLastContentListCount() {
        if(mLcds != null) {
            return mLcds.getLastContentListCount();
        }
        return -1;
    }

    /**
     * Fetches the single entry at index 0 with filter "*" and casts it to LocalContentInfo.
     * Returns null only before start, and expects a non-empty result.
     */
    public LocalContentInfo getContentInfo(String objectId) {
        ContentInfo[] contentInfo =  getContentList(objectId, 0, 1, "*");
        return (contentInfo != null)?(LocalContentInfo) contentInfo[0]:null;
    }

    /**
     * Implemented in the cserver library.
     */
    private native boolean JNI_start(String addr, short port, String serverName);
    private native boolean JNI_stop();
    private native boolean JNI_addContent(String path,
                                          String filepath, String profile);
    private native void JNI_setRendererAccessControl(String query ,String source, String filter);

    /**
     * Expects a non-null array of LocalContentInfo. For example, an artwork URI whose path is
     * /art/12.jpg is registered under "/art/12.jpg". The same path is registered again on every
     * listing that contains it.
     */
    private void addArtworkContents(ContentInfo[] contents) {
        int num = contents.length;
        for(int i=0; i<num; i++) {
            LocalContentInfo lcInfo = (LocalContentInfo)contents[i];
            String artworkUri = lcInfo.getArtworkUri();
            if(!TextUtils.isEmpty(artworkUri)) {
                String path = Uri.parse(artworkUri).getEncodedPath();
                addContent(path, lcInfo.getArtworkFilepath(), lcInfo.getArtworkMimetype());
                setRendererAccessControl(mAddress, UDN, path);
            }
        }
    }

}
