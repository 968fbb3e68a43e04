/*
 * Downloads one page of the internet radio item list on a background thread, parses it into a
 * ParseData and reports the outcome to a callback on the main thread. doInBackground reads the
 * main URL, backup URL, proxy host and proxy port. doQueryAndParseResult then tries the main URL
 * and falls back to the backup. Each request carries startitems/enditems parameters for this
 * task's page. onPostExecute reports success or failure, then uses the parsed ItemCount to decide
 * whether to start a new task for the next page, so pages load one after another as a chain of
 * tasks.
 */
package com.zendanor.Cocoon.iradio.service;

import android.os.AsyncTask;
import android.util.Xml;

import com.zendanor.Cocoon.iradio.data.ParseData;
import com.zendanor.Cocoon.util.LogUtil;

import java.io.IOException;

import org.xml.sax.SAXException;

public class LoadingAndParsingTask extends AsyncTask<String, Void, Void> {

    private static final int ITEMS_COUNT_PER_PAGE_DEFAULT = 20;
    /**
     * Page 1 is assumed to hold ITEMS_COUNT_PER_PAGE_FIRST items and every later page
     * ITEMS_COUNT_PER_PAGE_DEFAULT; makeUrlWithPages and onPostExecute both rely on this split.
     */
    private static final int ITEMS_COUNT_PER_PAGE_FIRST = ITEMS_COUNT_PER_PAGE_DEFAULT;

    private LoadingParsingCallback mCallback;
    private String mUrlMain;
    private String mUrlBackup;
    private String mProxyAddress;
    private int mProxyPort;
    private Exception mError;
    /**
     * Starts empty and is filled by ResponseParser during Xml.parse; it is replaced with a fresh
     * instance before the backup attempt.
     */
    private ParseData mParse = new ParseData();
    /**
     * One-based page number: the public constructor always passes 1, and each chained task gets
     * mPage + 1.
     */
    private int mPage;
    private boolean mDemoMode;

    /**
     * Private so that only onPostExecute can create later pages, passing on the same callback and
     * demo flag.
     */
    private LoadingAndParsingTask(LoadingParsingCallback callback, int page, boolean demoMode) {
        mCallback = callback;
        mPage = page;
        mDemoMode = demoMode;
    }

    /**
     * Constructor
     * @param callback {@link LoadingParsingCallback LoadingParsingCallback}
     * @param demoMode Demo mode
     */
    public LoadingAndParsingTask(LoadingParsingCallback callback, boolean demoMode) {
        this(callback, 1, demoMode);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Expected order is main URL, backup URL, proxy host, proxy port as a decimal string; a
        // non-numeric port throws NumberFormatException before any request is made.
        mUrlMain = params[0];
        mUrlBackup = params[1];
        mProxyAddress = params[2];
        mProxyPort = Integer.parseInt(params[3]);

        LogUtil.v("do doInBackground( " + mUrlMain + ", " + mUrlBackup + ")");

        // Cancellation is checked only once here; a cancel during the download is handled by
        // onCancelled aborting the read.
        if (isCancelled())
            return null;

        doQueryAndParseResult();
        return null;
    }

    /**
     * Any exception from the main URL, including a parse error, leads to one try on the backup
     * URL. Only the backup's exception is recorded. mParse is replaced before the backup try, so
     * items parsed before the main URL failed are dropped.
     */
    private void doQueryAndParseResult() {
        try {
            connectAndParse(mUrlMain);
        } catch (Exception e) {
            mParse = new ParseData();
            try {
                connectAndParse(mUrlBackup);
            } catch (Exception ex) {
                setError(ex);
            }
        }
    }

    private void connectAndParse(String url) throws IOException, SAXException {
        ResponseParser parser = new ResponseParser(mParse);
        // Computed even in demo mode, where the URL is never requested.
        String urlWithPages = makeUrlWithPages(url);
        String result;
        if (mDemoMode) {
            // Demo mode builds a fixed list of seven stations with ItemCount 7, and every
            // StationId is also 7; since 7 is below the first-page size of 20, the chain finishes
            // after page 1.
            String[] elArray = {"Blues Radio", "Classical Radio", "Electoronica Radio", "Jazz Radio",
                    "News Radio", "Pop Radio", "Rock Radio"};
            int length = elArray.length;
            result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>" + "\n" +
                    "<ListOfItems>" + "\n" +
                    "<ItemCount>" + String.valueOf(length) + "</ItemCount>" + "\n";

            for (int i = 0; i < length; i++) {
                result = result + "<Item>" + "\n" +
                        "<ItemType>Station</ItemType>" + "\n" +
                        "<StationId>" + String.valueOf(length) + "</StationId>" + "\n" +
                        "<StationName>" + elArray[i] + "</StationName>" + "\n" +
                        "<StationUrl></StationUrl>" + "\n" +
                        "<StationDesc>" + elArray[i] + "</StationDesc>" + "\n" +
                        "<StationFormat>Public</StationFormat>" + "\n" +
                        "<StationLocation>Japan</StationLocation>" + "\n" +
                        "<StationBandWidth></StationBandWidth>" + "\n" +
                        "<StationMime>WMA</StationMime>" + "\n" +
                        "<Relia></Relia>" + "\n" +
                        "<Bookmark></Bookmark>" + "\n" +
                        "<Logo></Logo>" + "\n" +
                        "</Item>" + "\n";
            }
            result = result + "</ListOfItems>" + "\n";
        } else {
            result = UrlConnectionService.getStringResponse(urlWithPages, mProxyAddress, mProxyPort);
        }
        // SAX events go to the parser, which fills mParse; malformed XML throws SAXException,
        // which sends the main-URL attempt to the backup.
        Xml.parse(result, parser);
    }

    /**
     * Example: page 1 adds "startitems=1&enditems=20&"; page 2 gives 20*0+20+1 = 21 to 20*1+20 =
     * 40; page 3 gives 41 to 60.
     */
    private String makeUrlWithPages(String url) {
        StringBuilder addition = new StringBuilder();

        if (mPage >= 2) {
            int startItems = (ITEMS_COUNT_PER_PAGE_DEFAULT * (mPage - 2)) + ITEMS_COUNT_PER_PAGE_FIRST + 1;
            addition.append("startitems=").append(startItems);
            int endItems = (ITEMS_COUNT_PER_PAGE_DEFAULT * (mPage - 1)) + ITEMS_COUNT_PER_PAGE_FIRST;
            addition.append("&enditems=").append(endItems).append("&");
        } else if (mPage == 1) {
            int startItems = 1;
            addition.append("startitems=").append(startItems);
            int endItems = ITEMS_COUNT_PER_PAGE_FIRST;
            addition.append("&enditems=").append(endItems).append("&");
        }

        StringBuilder finalUrl = new StringBuilder(url);
        // The page parameters go before the first occurrence of "mac". UrlBuilder appends "&mac=",
        // so the result reads "...&startitems=1&enditems=20&mac=..."; a URL without "mac" is left
        // unchanged.
        if (-1 != url.indexOf("mac")) {
            finalUrl.insert(url.indexOf("mac"), addition.toString());
        }

        // Normalises every "&&" to "&" and every "?&" to "?" anywhere in the URL.
        return finalUrl.toString().replace("&&", "&").replace("?&", "?");
    }

    private void setError(Exception e) {
        e.printStackTrace();
        mError = e;
    }

    @Override
    protected void onPostExecute(Void result) {
        LogUtil.d("onLoaded()");
        if (!isCancelled()) {
            // Failure is reported only when no item was parsed and an error was recorded; an empty
            // page without an error still goes to onLoaded.
            if (mParse.getItems().isEmpty() && mError != null) {
                mCallback.onFailed(mError, mPage == 1);
            } else {
                mCallback.onLoaded(mParse, mPage == 1);

                int itemCount = mParse.getItemCount();
                // -1 is what ResponseParser stores when ItemCount is not a number, and it ends the
                // chain.
                if (itemCount == -1) {
                    mCallback.onFinish();
                } else {
                    if (mPage >= 2) {
                        // Same formula as enditems in makeUrlWithPages. Example with itemCount 45:
                        // page 1 ends at 20 < 45, page 2 at 40 < 45, page 3 at 60 ≥ 45, so
                        // onFinish is called.
                        int curEndItem = ITEMS_COUNT_PER_PAGE_DEFAULT * (mPage - 1) + ITEMS_COUNT_PER_PAGE_FIRST;
                        if (curEndItem < itemCount) {
                            LoadingAndParsingTask task = new LoadingAndParsingTask(mCallback, mPage + 1, mDemoMode);
                            // The callback receives the new task before it runs, so it can hold
                            // it, for example to cancel it.
                            mCallback.onNewTaskExcute(task);
                            task.execute(mUrlMain, mUrlBackup, mProxyAddress, String.valueOf(mProxyPort));
                        } else {
                            mCallback.onFinish();
                        }
                    }
                    else if (mPage == 1) {
                        int curEndItem = ITEMS_COUNT_PER_PAGE_FIRST;
                        if (curEndItem < itemCount) {
                            LoadingAndParsingTask task = new LoadingAndParsingTask(mCallback, mPage + 1, mDemoMode);
                            mCallback.onNewTaskExcute(task);
                            task.execute(mUrlMain, mUrlBackup, mProxyAddress, String.valueOf(mProxyPort));
                        } else {
                            mCallback.onFinish();
                        }
                    }
                }
            }
        }
        // Released after every run; the chained task keeps its own reference to the callback.
        mCallback = null;
    }

    @Override
    protected void onCancelled() {
        // The abort flag is static, so it stops whatever read is in progress, and
        // convertStreamToString then returns an empty string.
        UrlConnectionService.connectAbort();
        mCallback = null;
    }

    /**
     * onLoaded is called once per loaded page and is followed by either onNewTaskExcute or
     * onFinish; onFailed ends the chain without onFinish.
     */
    public interface LoadingParsingCallback {
        void onLoaded(ParseData parse, boolean isFirst);
        void onFailed(Throwable e, boolean isFirst);
        void onNewTaskExcute(LoadingAndParsingTask task);
        void onFinish();
    }
}
