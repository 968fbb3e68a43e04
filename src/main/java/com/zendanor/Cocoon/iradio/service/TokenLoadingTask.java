/*
 * Fetches a token string on a background thread from a main URL, falls back to a backup URL on
 * IOException, and hands the result to a callback on the main thread. The token is taken as the
 * text between the first '>' and the last '<' of the response. In demo mode a fixed response
 * replaces the request.
 */
package com.zendanor.Cocoon.iradio.service;

import android.os.AsyncTask;

import com.zendanor.Cocoon.util.LogUtil;

import java.io.IOException;

/**
 * Loads token from the internet radio server
 */
public class TokenLoadingTask extends AsyncTask<String, Object, String> {

    private String mUrlMain;
    private String mUrlBackup;
    private String mProxyAddress;
    private int mProxyPort;
    private TokenLoadingCallback mCallback;
    private Exception mError;
    private boolean mDemoMode;

    /**
     * Constructor
     * @param callBack {@link TokenLoadingCallback TokenLoadingCallback}
     * @param demoMode Demo mode
     */
    public TokenLoadingTask(TokenLoadingCallback callBack, boolean demoMode) {
        mCallback = callBack;
        mDemoMode = demoMode;
    }

    @Override
    protected String doInBackground(String... params) {
        mUrlMain = params[0];
        mUrlBackup = params[1];
        mProxyAddress = params[2];
        // Uses the same parameter order as LoadingAndParsingTask; a non-numeric port throws before
        // any request.
        mProxyPort = Integer.parseInt(params[3]);

        LogUtil.v("do doInBackground( " + mUrlMain + ", " + mUrlBackup + ")");

        return doQuery();
    }

    private String doQuery() {
        String token = null;

        try {
            token = connectAndGetToken(mUrlMain);
        } catch (IOException e) {
            try {
                token = connectAndGetToken(mUrlBackup);
            } catch (IOException ex) {
                setError(ex);
            }
        }
        return token;
    }

    private String connectAndGetToken(String url) throws IOException {
        String result;
        LogUtil.v("Loading from URL:" + url);

        if (mDemoMode) {
            result = "<EncryptedToken>xxxxxxxxxx</EncryptedToken>";
        } else {
            result = UrlConnectionService.getStringResponse(url, mProxyAddress, mProxyPort);
        }

        // Example: "<T>abc</T>" gives indexOf(">") + 1 = 3 and lastIndexOf("<") = 6, so the token
        // is "abc". An empty response is returned as it is.
        if (!result.equalsIgnoreCase("")) {
            // Without '<' the end is length - 1, and indexOf(">") is -1 so the start is 0, which
            // drops the last character: "abc" becomes "ab".
            int before = (result.contains("<")) ? result.lastIndexOf("<"): result.length() - 1;
            result = result.substring(result.indexOf(">") + 1, before);
        }
        return result;
    }

    private void setError(Exception e) {
        e.printStackTrace();
        mError = e;
    }

    @Override
    protected void onPostExecute(String result) {
        // Failure is reported only after both URLs have failed; otherwise onLoaded receives the
        // token, which may be empty.
        if (result == null && mError != null)
            mCallback.onFailed(mError);
        else
            mCallback.onLoaded(result);
    }
    /**
     * TokenLoading Callback
     */
    public interface TokenLoadingCallback {
        void onLoaded(String token);
        void onFailed(Throwable e);
    }
}
