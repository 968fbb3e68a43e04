/*
 * Runs a demo mode that mimics a media-server and renderer controller without real devices. At
 * construction it reads server and item definitions from an XML resource into memory, then writes
 * the servers into the content provider. Browse and search requests copy the stored child items
 * into the provider on background tasks, each tracked by an integer token so they can be
 * cancelled. Playback commands update an in-memory status Bundle and post delayed messages, so
 * listeners get change notifications as if a device had answered.
 */
package com.zendanor.CocoonLib.dmdevice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.medialibrary.Utility;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.provider.RemoteDataCache;
import com.zendanor.CocoonLib.service.ContentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Demoモード時の動作実装Class
 *
 */
public class DemoDMDeviceControllerImpl extends AbstractDMDeviceControllerImpl {
    /**
     * Servers read from the XML resource, in document order; inserted into the provider by
     * insertDemoServers.
     */
    private ArrayList<DemoServer> mServers = new ArrayList<DemoServer>();
    /**
     * Child lists keyed by parent object id only, not by server, so one list can mix items from
     * several servers and ContentsRegistTask filters by udn. Also the lock for token allocation
     * and mRunningTasks.
     */
    private HashMap<String, List<DemoContent>> mContents = new HashMap<String, List<DemoContent>>();
    /**
     * Running browse/search tasks keyed by their token; read and written only while holding the
     * mContents lock.
     */
    private SparseArray<ContentsRegistTask> mRunningTasks = new SparseArray<ContentsRegistTask>();
    /**
     * Next token to hand out; starts at 0 and goes up by one per request, wrapping on int
     * overflow.
     */
    int mLastToken;
    /**
     * Pending delayed server insertion, or null; cancelled before a new one is started and on
     * shutdown.
     */
    private ServerListAddTask mServerAddTask;

    private Context mContext;

    /**
     * Status keys the listener wants to hear about; every outgoing status Bundle is filtered
     * against it in handleMessage.
     */
    private String[] mNotificationEvents;
    private DSDDevice mDevice;

    /**
     * Simulated renderer state; the play commands below change it and handleMessage reports slices
     * of it.
     */
    private Bundle mCurrentStatus = new Bundle();
    /**
     * Created once and then reused: cleared and refilled by setPlaybackContent, and stored under
     * "play_content" in mCurrentStatus.
     */
    private ContentValues mPlayingContent;

    /**
     * Message codes handled in handleMessage: one for a change notification carrying the changed
     * keys, one for a full status answer.
     */
    private static final int MSG_DEVICE_NOTIFY      = 0x8101;
    private static final int MSG_STATUS_OBTAINED    = 0x8102;

    /**
     * Delay in milliseconds before a simulated reply is delivered, so replies arrive
     * asynchronously like those of a real device.
     */
    private static final int DELAY = 500;

    /** デモモード時の再生コンテンツの情報 */
    static final String[] PROJ_SET_PLAYBACK_CONTENT = new String[] {
        "server_udn",
        "object_id",
        "title",
        "album",
        "artist",
        "duration"
    };

    public DemoDMDeviceControllerImpl(Context context, Looper looper) {
        super(looper);

        mContext = context;

        // The XML must be parsed first, because insertDemoServers reads mServers; the old provider
        // rows are cleared before the demo servers are written.
        initDemoServer();
        clearServerList(mContext.getContentResolver());
        insertDemoServers();
    }

    @Override
    public void shutdown() {
        super.shutdown();

        // Cancelling with interrupt wakes the task from its sleep, so a pending server insertion
        // is dropped rather than run after shutdown.
        if (mServerAddTask != null) {
            mServerAddTask.cancel(true);
            mServerAddTask = null;
        }
    }

    @Override
    public void refreshServerList() {
        // The list is emptied at once and filled again about two seconds later, mimicking a fresh
        // device discovery.
        clearServerList(mContext.getContentResolver());

        // Only one delayed insertion may be pending; without the cancel, repeated refreshes would
        // insert the servers several times.
        if (mServerAddTask != null) {
            mServerAddTask.cancel(true);
            mServerAddTask = null;
        }

        mServerAddTask = new ServerListAddTask();

        mServerAddTask.execute();
    }

    private void initDemoServer() {
        Resources resources = mContext.getResources();

        // The parser clears the list too; clearing here keeps the list empty even if parsing fails
        // early.
        mServers.clear();
        XmlResourceParser xml = resources.getXml(R.xml.demoserver_structure);
        try {
            // The parser fills mServers and mContents in place; the boolean result of parse is not
            // checked here.
            ServerXmlParser parser = new ServerXmlParser(xml, mServers, mContents);
            parser.parse();
        } finally {
            xml.close();
        }
    }

    /**
     * DemoServerリストをContentResolverに追加
     */
    private void insertDemoServers() {
        // One provider row per server, each flagged with demo = 1; with no servers an empty array
        // is bulk-inserted.
        final ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        for (DemoServer server : mServers) {
            final ContentValues value = new ContentValues();

            value.put("demo", Integer.valueOf(1));
            value.put("udn", server.getUdn());
            value.put("friendly_name", server.getFriendlyName());

            values.add(value);
        }

        final ContentResolver resolver = mContext.getContentResolver();
        resolver.bulkInsert(SERVER_URI, values.toArray(new ContentValues[0]));
    }

    /**
     * Hands out the next token, starts a background copy of the children of parentObjectId, and
     * records the task so it can be cancelled; the track-number argument is not used.
     */
    @Override
    public int startGetContentList(String udn, String parentObjectId,
            String withTrackNumberStr) {
        synchronized (mContents) {
            int token = mLastToken;
            mLastToken++;

            // The task starts before it is recorded, but both happen under the lock that
            // onPostExecute also takes, so the task cannot remove its entry before it exists.
            ContentsRegistTask task = new ContentsRegistTask(token);
            task.execute(new String[] { udn, parentObjectId });
            mRunningTasks.append(token, task);

            return token;
        }
    }

    /**
     * Same as startGetContentList, but the third parameter makes the task write into the
     * search-result table and tag each row with the query; no matching is done, so every child of
     * the parent counts as a hit.
     */
    @Override
    public int startSearchContentList(String udn, String parentObjectId, String query) {
        synchronized (mContents) {
            int token = mLastToken;
            mLastToken++;

            ContentsRegistTask task = new ContentsRegistTask(token);
            task.execute(new String[] { udn, parentObjectId, query });
            mRunningTasks.append(token, task);

            return token;
        }
    }

    @Override
    public void cancelContentListOperation(int token) {
        synchronized (mContents) {
            // Unknown or finished tokens find no task and are ignored.
            ContentsRegistTask task = mRunningTasks.get(token);
            if (task != null) {
                task.cancel(true);
                mRunningTasks.remove(token);
            }
        }
    }

    @Override
    public void cancelAllContentListOperation() {
        synchronized (mContents) {
            // Each task is cancelled with interrupt, and the whole map is then cleared in one step
            // under the lock.
            int count = mRunningTasks.size();

            for (int i = 0; i < count; i++) {
                ContentsRegistTask task = mRunningTasks.valueAt(i);
                if (task != null) {
                    task.cancel(true);
                }
            }

            mRunningTasks.clear();
        }
    }

    /**
     * Resets the simulated renderer to stopped, volume "0", position and duration 0, no actions,
     * repeat off and not shuffled, keeping the device udn.
     */
    private void initDemoCurrentStatus() {
        if (mPlayingContent == null) {
            mPlayingContent = new ContentValues();
        }

        // A null device is allowed and stores a null udn.
        mCurrentStatus.putString     ("udn", mDevice != null ? mDevice.getUdn() : null);
        mCurrentStatus.putInt        ("play_state", DMDevicePlaybackStatus.STATE_STOPPED);
        mCurrentStatus.putInt        ("command_result", DMDevicePlaybackStatus.RESULT_OK);
        mCurrentStatus.putString     ("volume", "0");
        mCurrentStatus.putInt        ("play_position", 0);
        mCurrentStatus.putInt        ("play_duration", 0);
        mCurrentStatus.putIntArray   ("actions", new int[0]);
        mCurrentStatus.putInt        ("repeat", DMDeviceCommandBuilder.REPEAT_OFF);
        mCurrentStatus.putBoolean    ("shuffled", false);
        // The same mPlayingContent instance is stored each time, so a reset does not lose what
        // setPlaybackContent last filled in.
        mCurrentStatus.putParcelable ("play_content", mPlayingContent);
    }

    @Override
    protected void setControlDeviceImpl(DSDDevice device) {
        // Status is reset when there was no device, when null is passed, or when the udn changes;
        // selecting the same device again keeps its current status.
        if (mDevice == null
                || device == null
                || !TextUtils.equals(mDevice.getUdn(), device.getUdn())) {
            mDevice = device;
            initDemoCurrentStatus();
        }
    }

    @Override
    protected void stopPlaybackControl() {
    }

    @Override
    protected void setPlaybackNotificationEventsImpl(String[] events, boolean withControlFlags,
            boolean resetMonitoring) {
        // Only the event list is kept; the control-flag and reset options do nothing in demo mode.
        mNotificationEvents = events;
    }

    @Override
    protected void requestPlaybackStatusImpl() {
        // Answers a status request with a full snapshot after DELAY, handled by the
        // MSG_STATUS_OBTAINED case.
        sendMessageDelayed(buildMessage(MSG_STATUS_OBTAINED, null), DELAY);
    }

    @Override
    protected void setRepeatMode(int repeatMode, boolean synchronous) {
        // The requested mode is not stored; a synchronous call only reports the current "repeat"
        // value again, and an asynchronous one does nothing.
        if (synchronous) {
            sendMessageDelayed(buildDeviceNotifyMessage("repeat"), DELAY);
        }
    }

    @Override
    protected void setShuffled(boolean shuffle, boolean synchronous) {
        // Like setRepeatMode, this reports the stored "shuffled" value unchanged, and only when
        // synchronous.
        if (synchronous) {
            sendMessageDelayed(buildDeviceNotifyMessage("shuffled"), DELAY);
        }
    }

    @Override
    protected void setPlaybackContent(String objectID) {
        // Needs setControlDeviceImpl to have run first, since mPlayingContent is created in
        // initDemoCurrentStatus.
        mPlayingContent.clear();

        if (TextUtils.isEmpty(objectID)) {
            // An empty or null id falls back to the first playable object, chosen without
            // shuffling by the base class helper.
            objectID = getFirstPlaybackObjectId(mContext, /*shuffled*/ false);
        }

        // The server udn is looked up for the object so its title, album, artist and duration can
        // be read into mPlayingContent using PROJ_SET_PLAYBACK_CONTENT.
        final String serverUdn = getServerUdnForPlaybackContent(mContext, objectID);

        Utility.fillMediaServerContentValues(
                mContext, serverUdn, objectID, PROJ_SET_PLAYBACK_CONTENT, mPlayingContent);
    }

    @Override
    public ContentInfo getPlayContentInfo() {
        return null;
    }

    /**
     * A synchronous play also reports "play_content", so the listener learns which item started;
     * an asynchronous play only reports state and result.
     */
    @Override
    protected void play(boolean isRequiredToBeSync) {
        if (isRequiredToBeSync) {
            mCurrentStatus.putInt(
                    "play_state", DMDevicePlaybackStatus.STATE_PLAYING);
            sendMessageDelayed(buildDeviceNotifyMessage(
                    "play_state",
                    "command_result",
                    "play_content"), DELAY);
        } else {
            doPlayAction(DMDevicePlaybackStatus.STATE_PLAYING);
        }
    }

    @Override
    protected void pause() {
        doPlayAction(DMDevicePlaybackStatus.STATE_PAUSED);
    }

    @Override
    protected void stop() {
        doPlayAction(DMDevicePlaybackStatus.STATE_STOPPED);
    }

    @Override
    protected void playAgainFromBeginning(){
        doPlayAction(DMDevicePlaybackStatus.STATE_PLAYING);
    }

    @Override
    protected void seek(int position) {
        // The position argument is not stored, so the notification reports the current stored
        // "play_position".
        sendMessageDelayed(buildDeviceNotifyMessage(
                "play_position", "command_result"), DELAY);
    }

    @Override
    public boolean isPlaybackControlling() {
        return false;
    }

    @Override
    protected void skip(boolean isNext) {
        // Skipping in either direction just restarts playback of the current content with a
        // synchronous play.
        play(true);
    }

    @Override
    protected void setVolume(String value) {
        // The new volume is stored before the delayed notification, so the notification carries
        // it.
        mCurrentStatus.putString("volume", value);
        sendMessageDelayed(buildDeviceNotifyMessage(
                "volume", "command_result"), DELAY);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_DEVICE_NOTIFY:
            if (mListener != null) {
                Bundle bundle = mCurrentStatus;

                // First keeps only the keys named in the message, e.g. "volume" and
                // "command_result" after setVolume.
                bundle = DMDevicePlaybackStatus.filter(bundle, (String[])msg.obj);

                {
                    // Then keeps only those keys the listener asked for; if none remain, no
                    // callback is made.
                    bundle = DMDevicePlaybackStatus.filter(bundle, mNotificationEvents);

                    if (!bundle.isEmpty()) {
                        // The udn is added back after filtering so the listener can tell which
                        // device changed, even though it was not among the requested keys.
                        bundle.putString("udn", mCurrentStatus.getString("udn"));
                        mListener.onPlayStatusChange(bundle);
                    }
                }
            }
            break;
        case MSG_STATUS_OBTAINED:
            if (mListener != null) {
                Bundle bundle = mCurrentStatus;
                // A status answer is filtered only by the listener's requested events, not by any
                // key list in the message.
                bundle = DMDevicePlaybackStatus.filter(bundle, mNotificationEvents);

                // 停止時・メディアなし時は再生情報を一部消す
                int playstate = bundle.getInt("play_state");
                // With nothing playing, content, position and duration are dropped from the answer
                // so stale values are not reported.
                if (playstate == DMDevicePlaybackStatus.STATE_STOPPED
                        || playstate == DMDevicePlaybackStatus.STATE_TRANSITIONING) {
                    bundle.remove("play_content");
                    bundle.remove("play_position");
                    bundle.remove("play_duration");
                }

                if (!bundle.isEmpty()) {
                    mListener.onPlayStatusObtained(bundle);
                }
            }

            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Stores the new play state and reports "play_state" and "command_result" after DELAY.
     */
    private void doPlayAction(int state) {
        mCurrentStatus.putInt("play_state", state);
        sendMessageDelayed(buildDeviceNotifyMessage(
            "play_state", "command_result"), DELAY);
    }

    /**
     * Wraps the changed status keys as the message object, which handleMessage reads back as a
     * String array.
     */
    private Message buildDeviceNotifyMessage(String...param) {
        return buildMessage(MSG_DEVICE_NOTIFY, param);
    }

    /**
     * DemoServerのデータ構造。
     *
     */
    private static class DemoServer {

        private String mName;

        private String mUdn;

        /**
         * コンストラクター
         */
        public DemoServer(String name, String udn) {
            mName = name;
            mUdn = udn;
        }

        /**
         * @return the name
         */
        public String getFriendlyName() {
            return mName;
        }

        /**
         * @return the Udn
         */
        public String getUdn() {
            return mUdn;
        }
    }

    /**
     * DemoSeverのXMLパーサー
     */
    private static class ServerXmlParser {

        private static final String ROOT_NAME = "servers";
        private static final String CHILD_NAME = "server";

        private static final String ATTR_LINKTO = "linkTo";
        private static final String ATTR_ID = "id";
        private static final String ATTR_UDN = "udn";
        private static final String ATTR_NAME = "name";
        private static final String ATTR_TYPE = "type";
        private static final String ATTR_TRACK = "track";
        private static final String ATTR_ALBUM = "album";
        private static final String ATTR_ARTIST = "artist";

        private static final String TYPE_AUDIO = "audio";
        private static final String TYPE_ARTIST = "artist";
        private static final String TYPE_ALBUM = "album";

        private static final String ITEM_NAME = "item";

        private XmlResourceParser mParser;
        private List<DemoServer> mServers;
        private Map<String, List<DemoContent>> mContents;

        /**
         * Reused for each element: reset by getAttributes, so an absent attribute reads as ""
         * instead of null.
         */
        private HashMap<String, String> mAttrs = new HashMap<String, String>();
        /**
         * Every parsed item keyed by its id; a repeated id replaces the earlier item.
         */
        private HashMap<String, TmpDemoContent> mTmpContents = new HashMap<String, TmpDemoContent>();
        /**
         * Counts items in document order across all servers; stored as mItemNo to sort containers
         * later.
         */
        private int mItemCount;

        /**
         * コンストラクター
         */
        public ServerXmlParser(
                XmlResourceParser parser,
                List<DemoServer> servers,
                Map<String, List<DemoContent>> contents) {

            mParser = parser;
            mServers = servers;
            mContents = contents;
        }

        /**
         * XML構造をもとに自身のメンバーを復元する。
         *
         * @return 復元に成功した場合は<code>true</code>。
         *         XMLの読み込みに失敗した場合は<code>false</code>。
         */
        public boolean parse() {
            // Reads events up to the root element "servers" (matched ignoring case), parses its
            // contents, then builds the child lists; returns false on any XML or I/O error, in
            // which case mContents is left untouched.
            boolean result = false;

            mServers.clear();
            mItemCount = 0;
            boolean isLoop = true;
            try {
                while (isLoop) {
                    // parseRoot consumes the root's end tag, so the next event is usually the end
                    // of the document, which stops the loop.
                    switch (mParser.next()) {
                    case XmlPullParser.START_TAG:
                        final String name = mParser.getName();

                        if (name.equalsIgnoreCase(ROOT_NAME))
                            parseRoot();

                        break;

                    case XmlPullParser.END_DOCUMENT:
                    case XmlPullParser.END_TAG:
                        isLoop = false;
                        break;
                    }
                }
                // Child lists can only be built once every item is known, since a linkTo may point
                // to an item that appears later.
                resolveContents(mTmpContents, mContents);
                result = true;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * XMLのNode区間をParseする。
         */
        protected void parseRoot() throws XmlPullParserException, IOException {
            loop : while (true) {
                switch (mParser.next()) {
                case XmlPullParser.START_TAG:
                    if (mParser.getName().equals(CHILD_NAME))
                        parseServer();
                    else
                        skipCurrentTag();

                    break;

                case XmlPullParser.END_DOCUMENT:
                    break loop;

                case XmlPullParser.END_TAG:
                    break loop;

                }
            }
        }

        /**
         * XMLのNode区間をParseする。
         */
        protected void parseServer() throws XmlPullParserException, IOException {
            // 必要情報
            getAttributes(mAttrs, ATTR_NAME, ATTR_UDN);

            // The server is added even if its name or udn attribute is missing, in which case that
            // value is "".
            mServers.add(new DemoServer(
                    mAttrs.get(ATTR_NAME), mAttrs.get(ATTR_UDN)));

            // A self-closing server has no items; returning here avoids reading past its end.
            if (mParser.isEmptyElementTag())
                return;

            // Top-level items of a server get parent id "0", so browsing "0" lists the items
            // directly under each server.
            final String udn = mAttrs.get(ATTR_UDN);

            loop : while (true) {
                switch (mParser.next()) {
                case XmlPullParser.START_TAG:
                    // Item tags under a server are matched ignoring case, but nested item tags in
                    // parseItem must match exactly.
                    if (mParser.getName().equalsIgnoreCase(ITEM_NAME))
                        parseItem(udn, "0");
                    else
                        skipCurrentTag();

                    break;

                case XmlPullParser.END_DOCUMENT:
                    break loop;

                case XmlPullParser.END_TAG:
                    break loop;
                }
            }
        }

        /**
         * XMLのNode区間をParseする。
         *
         * @param serverUdn Item要素を参照するServer
         * @param parent Item要素の親の持つ階層
         */
        protected void parseItem(String serverUdn, String parent) throws XmlPullParserException, IOException {
            // 必要情報
            getAttributes(mAttrs, ATTR_NAME, ATTR_ID, ATTR_LINKTO, ATTR_TYPE, ATTR_TRACK, ATTR_ALBUM, ATTR_ARTIST);

            // Items without an id cannot be referenced by parent or link, so they are skipped
            // together with all their nested items.
            final String id = mAttrs.get(ATTR_ID);
            if (TextUtils.isEmpty(id)) {
                skipCurrentTag();
                return;
            }

            // Track and type stay as text here and are converted in resolveContents; the counter
            // gives each item its document position.
            TmpDemoContent content = new TmpDemoContent(
                mAttrs.get(ATTR_NAME), serverUdn, parent,
                id, mAttrs.get(ATTR_TYPE), mAttrs.get(ATTR_TRACK),
                mAttrs.get(ATTR_ALBUM), mAttrs.get(ATTR_ARTIST),
                mAttrs.get(ATTR_LINKTO), mItemCount++);
            // An item with a non-empty linkTo is a container even if it has no nested items.
            content.mIsContainer = !mAttrs.get(ATTR_LINKTO).isEmpty();

            mTmpContents.put(id, content);

            // A self-closing item has no children; otherwise nested items are parsed recursively
            // with this item's id as their parent.
            if (mParser.isEmptyElementTag())
                return;

            loop : while (true) {
                switch (mParser.next()) {
                case XmlPullParser.START_TAG:
                    // Having any nested item makes this item a container.
                    if (mParser.getName().equals(ITEM_NAME)) {
                        content.mIsContainer = true;
                        parseItem(serverUdn, id);
                    }
                    else {
                        skipCurrentTag();
                    }
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break loop;

                case XmlPullParser.END_TAG:
                    break loop;
                }
            }
        }

        /**
         * XML構造のNode区間のパース処理を回避し、次のTagの位置に移動する。
         */
        protected void skipCurrentTag() throws XmlPullParserException, IOException {
            // For a self-closing element there is nothing to skip; otherwise events are read until
            // the matching end tag, recursing for each nested element so its end tag is not taken
            // for ours.
            if (mParser.isEmptyElementTag())
                return;

            loop : while (true) {
                switch (mParser.next()) {
                case XmlPullParser.START_TAG:
                    skipCurrentTag();
                    break;

                case XmlPullParser.END_DOCUMENT:
                    break loop;

                case XmlPullParser.END_TAG:
                    break loop;
                }
            }
        }

        /**
         * XML構造の現Node区間の属性値を取得する。
         */
        protected void getAttributes(Map<String, String> attrs, String...keys) {
            // Every requested key is first set to "", so callers get "" for absent attributes;
            // attributes not in the key list are ignored.
            attrs.clear();

            for (String key : keys)
                attrs.put(key, "");

            int count = mParser.getAttributeCount();
            for (int i = 0; i < count; ++i) {
                String key = mParser.getAttributeName(i);

                if (attrs.containsKey(key))
                    attrs.put(key, mParser.getAttributeValue(i));
            }
        }

        private void resolveContents(
                Map<String, TmpDemoContent> origins,
                Map<String, List<DemoContent>> contents) {

            // Turns the flat item map into child lists per parent id, copies linked children, and
            // sorts each list.
            contents.clear();

            // The item map iterates in hash order, so lists are filled in no set order; the sort
            // at the end fixes the order.
            for (TmpDemoContent content : origins.values()) {
                if (!contents.containsKey(content.mParentId))
                    contents.put(content.mParentId, new ArrayList<DemoContent>());

                DemoContent demoContent = new DemoContent(
                    content.mUdn, content.mParentId,
                    content.mId, content.mName,
                    resolveTrack(content.mTrack), resolveTypeValue(content.mType),
                    content.mAlbum, content.mArtist,
                    content.mIsContainer, content.mItemNo);

                contents.get(content.mParentId).add(demoContent);

                // An item with linkTo also gets copies of the target's children as its own; e.g.
                // item "a1" linking to "b" turns child "b3" into "a1b3" with parent "a1" and the
                // udn of "a1".
                if (TextUtils.isEmpty(content.mLinkTo))
                    continue;

                if (!contents.containsKey(content.mId))
                    contents.put(content.mId, new ArrayList<DemoContent>());

                List<DemoContent> list = contents.get(content.mId);

                // Linked copies take the target child's name, track, type, album, artist,
                // container flag and item number, but only direct children of the target are
                // copied.
                for (TmpDemoContent lc : origins.values()) {
                    if (lc.mParentId.equals(content.mLinkTo)) {
                        // リンク先の子を、IDを連結して自身の子として登録する
                        DemoContent linkedContent = new DemoContent(
                            content.mUdn, content.mId,
                            content.mId + lc.mId, lc.mName,
                            resolveTrack(lc.mTrack), resolveTypeValue(lc.mType),
                            lc.mAlbum, lc.mArtist,
                            lc.mIsContainer, lc.mItemNo);
                        list.add(linkedContent);
                    }
                }
            }

            // Two containers, or a container and an item, are ordered by document position; two
            // plain items by track number, where -1 marks an unreadable track and sorts first.
            Comparator<DemoContent> comparator = new Comparator<DemoContent>() {
                @Override
                public int compare(DemoContent lhs, DemoContent rhs) {
                    int lval;
                    int rval;

                    // どちらかがコンテナの場合はItemNo順、それ以外はTrack順
                    if (lhs.mIsContainer || rhs.mIsContainer) {
                        lval = lhs.mItemNo;
                        rval = rhs.mItemNo;
                    } else {
                        lval = lhs.mTrack;
                        rval = rhs.mTrack;
                    }

                    // Plain subtraction; e.g. tracks 3 and 5 give -2, so track 3 comes first.
                    return lval - rval;
                }
            };

            // 各リストをソート
            for (List<DemoContent> list : contents.values()) {
                // Every list, including those of linked containers, is sorted before it is used.
                Collections.sort(list, comparator);
            }
        }

        /**
         * Returns the track as an int, or -1 when it is empty or not a number.
         */
        private int resolveTrack(String value) {
            int result;

            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                result = -1;
            }

            return result;
        }

        /**
         * Maps "audio", "artist" and "album" (ignoring case) to their ContentInfo types and an
         * empty value to TYPE_NO_CLASS; any other text is parsed as a numeric type code, and a
         * NumberFormatException is not caught here, so parse does not handle it.
         */
        private int resolveTypeValue(String value) {
            int result;

            if (TextUtils.isEmpty(value))
                return ContentInfo.TYPE_NO_CLASS;

            if (TYPE_AUDIO.equalsIgnoreCase(value))
                result = ContentInfo.TYPE_MUSIC;
            else if (TYPE_ARTIST.equalsIgnoreCase(value))
                result = ContentInfo.TYPE_ARTIST_CONTAINER;
            else if (TYPE_ALBUM.equalsIgnoreCase(value))
                result = ContentInfo.TYPE_ALBUM_CONTAINER;
            else
                result = Integer.parseInt(value);

            return result;
        }

        /**
         * Raw item data as read from XML, held until every item is known and resolveContents can
         * build the child lists.
         */
        private static class TmpDemoContent {

            public String mUdn;

            public String mParentId;

            public String mId;

            public String mName;

            public String mType;

            public String mTrack;

            public String mAlbum;

            public String mArtist;

            public String mLinkTo;

            public boolean mIsContainer;

            public int mItemNo;

            /**
             * コンストラクター
             */
            public TmpDemoContent(String name, String udn, String parentId,
                    String id, String type, String track,
                    String album, String artist, String linkTo, int itemNo) {
                mName = name;
                mUdn = udn;
                mParentId = parentId;
                mId = id;
                mType = type;
                mTrack = track;
                mAlbum = album;
                mArtist = artist;
                mLinkTo = linkTo;
                mItemNo = itemNo;
            }
        }
    }

    /**
     * Resolved item data, with parsed track and type, that ContentsRegistTask turns into provider
     * rows.
     */
    private static class DemoContent {

        private String mUdn;

        private String mParentId;

        private String mId;

        private String mTitle;

        private String mAlbum;

        private String mArtist;

        private int mType;

        private int mTrack;

        private boolean mIsContainer;

        private int mItemNo;

        /**
         * コンストラクター
         */
        public DemoContent(String udn, String parentId,
                String id, String title,
                int track, int type,
                String album, String artist,
                boolean isContainer, int itemNo) {
            mUdn = udn;
            mParentId = parentId;
            mId = id;
            mTitle = title;
            mTrack = track;
            mType = type;
            mAlbum = album;
            mArtist = artist;
            mIsContainer = isContainer;
            mItemNo = itemNo;
        }
    }

    /**
     * Copies the demo children of one parent into the provider on a background thread; params are
     * udn and parent id, plus a query for a search.
     */
    private class ContentsRegistTask extends AsyncTask<String, Void, Void> {

        private int mToken;

        public ContentsRegistTask(int token) {
            mToken = token;
        }

        @Override
        protected Void doInBackground(String... params) {
            String udn = null;
            String parentId = null;

            // With fewer than two params the parent id stays null and the lookup below finds no
            // list.
            if (params.length > 1) {
                udn = params[0];
                parentId = params[1];
            }

            String searchStr = null;
            Uri uri;

            // A third param means a search, so rows go to the search-result table instead of the
            // content table.
            if (params.length > 2) {
                searchStr = params[2];
                uri = RemoteDataCache.MediaServerSearchResult.CONTENT_URI;
            } else {
                uri = RemoteDataCache.MediaServerContent.CONTENT_URI;
            }

            // A parent with no children in the demo data writes nothing.
            List<DemoContent> contents = mContents.get(parentId);
            if (contents == null) return null;

            final ArrayList<ContentValues> values = new ArrayList<ContentValues>();

            final ContentResolver resolver = mContext.getContentResolver();

            // The existence check is done once, with the first item of this server; if the
            // provider already has that parent and object id, the loop ends and nothing is
            // inserted, so a repeated browse does not duplicate rows.
            boolean checked = false;
            int cnt = 0;
            for (DemoContent content : contents) {
                // Lists are shared across servers, so items of other servers are passed over here.
                if (!udn.equals(content.mUdn)) continue;

                // 既存データの有無を確認(１回だけ行う)。既にあれば登録しない
                if (!checked) {
                    Cursor cursor = null;
                    try {
                        cursor = resolver.query(
                                /*uri*/ uri,
                                new String[] { "_id" },
                                "parent_id=? AND object_id=?",
                                new String[] { parentId, content.mId }, null);

                        if (cursor != null && cursor.getCount() != 0) {
                            break;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    checked = true;
                }

                final ContentValues value = new ContentValues();

                value.put("server_udn", content.mUdn);
                value.put("parent_id", content.mParentId);
                value.put("object_id", content.mId);
                value.put("type", Integer.valueOf(content.mType));
                value.put("title", content.mTitle);

                if (!TextUtils.isEmpty(content.mArtist)) {
                    value.put("artist", content.mArtist);
                }

                if (!TextUtils.isEmpty(content.mAlbum)) {
                    value.put("album", content.mAlbum);
                }

                // Stub値設定
                value.put("pause_and_seek", Integer.valueOf(0));
                // Demo items have no real media, so seeking is reported as unsupported and every
                // item gets a duration of 60.
                value.put("duration", Integer.valueOf(60));

                value.put("track_number", Integer.valueOf(content.mTrack));

                // Containers have no playable resource, and plain items always have one.
                value.put("is_container", Boolean.valueOf(content.mIsContainer));
                value.put("has_resource", Boolean.valueOf(!content.mIsContainer));

                // ソートのため
                StringBuilder builder = new StringBuilder();
                // The sort key is the first letter of the title plus a letter for the item's
                // position, e.g. "Blue" at position 1 gives "BB", keeping the sorted order within
                // each first letter.
                builder.append(content.mTitle.substring(0, 1));
                // Adds cnt to the character code of 'A', so the counter 0, 1, 2 becomes A, B, C.
                builder.append((char)(cnt + 0x41));

                value.put("sort_title", builder.toString());

                values.add(value);
                cnt++;
            }

            // Rows are written in one bulk insert only if some item matched; search rows also
            // record the query text.
            if (values.size() > 0) {
                if (searchStr != null) {
                    for (final ContentValues value : values) {
                        value.put("search_text", searchStr);
                    }
                }

                resolver.bulkInsert(uri, values.toArray(new ContentValues[0]));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A cancelled task was already removed from mRunningTasks by the cancel methods, so
            // only a task that finished normally removes its own token.
            if (!isCancelled()) {
                synchronized (mContents) {
                    mRunningTasks.delete(mToken);
                }
            }
        }

    }

    /**
     * Inserts the demo servers after about two seconds on a background thread, like a delayed
     * discovery.
     */
    private class ServerListAddTask extends AsyncTask<Void, Void, Void> {

        private static final long SERVER_ADD_DELAY = 2000L;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If the task is cancelled with interrupt while sleeping, the exception skips the
                // insertion and the task ends quietly.
                Thread.sleep(SERVER_ADD_DELAY);
                insertDemoServers();
            } catch (InterruptedException e) {

            }

            return null;
        }
    }
}
