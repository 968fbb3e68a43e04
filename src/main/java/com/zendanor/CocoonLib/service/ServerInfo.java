/*
 * Holds a content server's UDN, friendly name, model string and three search capability flags. All
 * are set once by the package-private constructor, which LocalContentsServer calls, and are read
 * through getters; there are no setters.
 */
package com.zendanor.CocoonLib.service;

public class ServerInfo {
    private String  mUdn;
    private String  mFriendlyName;
    private String  mModelName;
    private boolean mIsSearchableByTitle;
    private boolean mIsSearchableByArtist;
    private boolean mIsSearchableByAlbum;

    /*! \brief コンストラクタ */
    ServerInfo(
            String  udn,
            String  friendlyName,
            String  modelManufacturer,
            String  modelName,
            boolean isSearchableByTitle,
            boolean isSearchableByArtist,
            boolean isSearchableByAlbum ) {
        mUdn                 = udn;
        mFriendlyName        = friendlyName;
        // Manufacturer and model are joined with " / " into one model name.
        mModelName           = modelManufacturer + " / " + modelName;
        mIsSearchableByTitle   = isSearchableByTitle;
        mIsSearchableByArtist   = isSearchableByArtist;
        mIsSearchableByAlbum   = isSearchableByAlbum;
    }

    /*! \brief UDNの取得 */
    public String getUdn() {
        return mUdn;
    }

    /*! \brief フレンドリーネームの取得 */
    public String getFriendlyName() {
        return mFriendlyName;
    }

    /*! \brief モデルネームの取得 */
    public String getModelName() {
        return mModelName;
    }

    /*! \brief タイトル検索可否の取得 */
    public boolean isSearchableByTitle() {
        return mIsSearchableByTitle;
    }

    /*! \brief アーティスト検索可否の取得 */
    public boolean isSearchableByArtist() {
        return mIsSearchableByArtist;
    }

    /*! \brief アルバム検索可否の取得 */
    public boolean isSearchableByAlbum() {
        return mIsSearchableByAlbum;
    }
}
