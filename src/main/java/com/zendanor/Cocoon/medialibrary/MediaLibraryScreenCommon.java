package com.zendanor.Cocoon.medialibrary;

/**
 * メディアライブラリ画面で共通利用するパラメータのキー。
 */
public interface MediaLibraryScreenCommon {

    /** サーバ名を格納するキー。 */
    String PARAM_SERVER_NAME = "server_name";

    /** サーバ UDN を格納するキー。 */
    String PARAM_SERVER_UDN = "server_udn";

    /** オブジェクト ID を格納するキー。 */
    String PARAM_OBJECT_ID = "object_id";

}
