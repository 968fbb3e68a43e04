package com.zendanor.Cocoon.util.command;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Networkの詳細情報取得結果管理用クラス
 * @see Commands#GET_NETWORK
 */
public class Network implements Serializable,Parcelable{

    /**
     * Network Parcelable用定数
     * シリアライズ化されたObjectを読み込んでNetworkクラスへキャストして返します。
     */
    public static final Parcelable.Creator<Network> CREATOR
    = new Parcelable.Creator<Network>() {
        public Network createFromParcel(Parcel in) {
            return (Network) in.readSerializable();
        }

        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    //属性定義
    private String dhcp; /** DHCP設定 */
    private String ipaddress; /** IPアドレス設定 */
    private String subnet; /** サブネットマスク設定 */
    private String gateway; /** ディフォルトゲートウェイ設定 */
    private String pdns; /** プライマリーDNS設定 */
    private String sdns; /** セカンダリーDNS設定 */
    private String proxy; /** プロキシ設定 */
    private String proxyaddress; /** プロキシーアドレス設定 */
    private String proxyname; /** プロキシーネーム */
    private String port; /** プロキシーポート */

    //メソッド

    /**
     * Dhcpを取得します。
     * @return String DHCP設定
     * @see ServerParams.Dhcp#getString()
     */
    public String getDhcp() {
        return dhcp;
    }

    /**
     * DHCP設定を判定します
     * @return boolean DHCP設定がonの場合trueを返す
     * @see ServerParams.Dhcp#getString()
     */
    public boolean isDhcp() {
        // Throws NullPointerException if dhcp was never set. Only uppercase "ON" is true.
        return this.dhcp.equals("ON");
    }

    /**
     * Dhcpを設定します。
     * @param dhcp boolean DHCP設定
     * @see ServerParams.Dhcp#getString()
     */
    public void setDhcp(boolean dhcp) {
        // Stores "ON" or "OFF" so that isDhcp's exact comparison works.
        this.dhcp = dhcp ? "ON" : "OFF";
    }

    /**
     * Ipアドレスを取得します。
     * @return String IPアドレス設定
     */
    public String getIpaddress() {
        return ipaddress;
    }

    /**
     * Ipアドレスを設定します。
     * @param ipaddress String IPアドレス設定
     */
    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    /**
     * サブネットマスクを取得します。
     * @return String サブネットマスク設定
     */
    public String getSubnet() {
        return subnet;
    }

    /**
     * サブネットマスクを設定します。
     * @param subnet String サブネットマスク設定
     */
    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    /**
     * デフォルトゲートウェイを取得します。
     * @return String ゲートウェイ設定
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * デフォルトゲートウェイを設定します。
     * @param str String ゲートウェイ設定
     */
    public void setGateway(String str) {
        this.gateway = str;
    }

    /**
     * プライマリーDNSを取得します。
     * @return String プライマリーDNS設定
     */
    public String getPdns() {
        return pdns;
    }

    /**
     * プライマリーDNSを設定します。
     * @param pdns String プライマリーDNS設定
     */
    public void setPdns(String pdns) {
        this.pdns = pdns;
    }

    /**
     * セカンダリーDNSを取得します。
     * @return String セカンダリーDNS設定
     */
    public String getSdns() {
        return sdns;
    }

    /**
     * セカンダリーDNSを設定します。
     * @param sdns String セカンダリーDNS設定
     */
    public void setSdns(String sdns) {
        this.sdns = sdns;
    }

    /**
     * プロキシーを取得します。
     * @return String プロキシー設定
     */
    public String getProxy() {
        return proxy;
    }

    /**
     * プロキシー設定を判定します
     * @return boolean プロキシー設定がonの場合trueを返す
     */
    public boolean isProxy() {
        // Throws NullPointerException if proxy was never set. Only uppercase "ON" is true.
        return this.proxy.equals("ON");
    }

    /**
     * プロキシーを設定します。
     * @param proxy boolean プロキシー設定
     */
    public void setProxy(boolean proxy) {
        this.proxy = proxy ? "ON" : "OFF";
    }

    /**
     * プロキシーアドレスを取得します。
     * @return String プロキシーアドレス設定
     */
    public String getProxyaddress() {
        return  proxyaddress;
    }

    /**
     * プロキシーアドレスを設定します。
     * @param proxyaddress String プロキシーアドレス設定
     */
    public void setProxyaddress(String proxyaddress) {
         this.proxyaddress = proxyaddress;
    }

    /**
     * プロキシーネームを取得します。
     * @return String プロキシーネーム
     */
    public String getProxyname() {
        return proxyname;
    }

    /**
     * プロキシーネームが空であるかを判定します
     * @return boolean プロキシーネームが空の場合trueを返す
     */
    public boolean isProxyNameEmpty() {
        // True when the name is empty. Throws NullPointerException if setProxyname was never
        // called or was given null.
        return this.proxyname.equals("");
    }

    /**
     * プロキシーネームを設定します。
     * @param proxyname String プロキシーネーム
     */
    public void setProxyname(String proxyname) {
        this.proxyname = proxyname;
    }

    /**
     * ポートを取得します。
     * @return String ポート
     */
    public String getPort() {
        return port;
    }

    /**
     * ポートを取得します。
     * @return int ポート番号 数値でない場合は8080
     */
    public int getPortNum() {
    	int returnInt;

    	try {
			// A null or non-numeric port falls back to 8080. Port stays null until setPort stores
			// a numeric value.
			returnInt = Integer.parseInt(port);
		} catch (Exception e) {
			returnInt = 8080;
		}

		return returnInt;
    }

    /**
     * ポートを設定します。範囲外の値は"0"、数値でない場合は変更しません。
     * @param port String ポート
     */
    public void setPort(String port) {
    	try {
    		// If parsing fails, including on null, the previous value is kept unchanged.
    		int portInt = Integer.parseInt(port);

    		// In-range text is stored as given, so "0080" stays "0080" while getPortNum returns
    		// 80. Out-of-range values such as "70000" or "-1" become "0".
    		if((0 <= portInt) && (portInt <= 0xffff)) {
    			this.port = port;
    		}else {
    			this.port = "0";
    		}
    	} catch (Exception e) {
    	}
    }

    //以下DescribeContents, writeToParcelまで Parcelable用メソッド
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel へ書き込みを行います。
     * 管理クラスをシリアライズ化して書き込みます。
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
