/*
 * Implements the playlist editing screen. It loads a playlist's entries into a sortable list and
 * lets the user tick rows and delete them, drag rows by their action icon to reorder them, and
 * open a content list to add items. On Done it writes every change back in one content-provider
 * batch and then goes back. initialize must run first: it builds the nested adapters, where
 * AdapterBase holds the entities, Adapter adds a check flag per row and SortableAdapter handles
 * drags, and starts them either directly or after an asynchronous query of pending object IDs.
 * Drag callbacks from the list arrive here in list positions and are shifted past the header row
 * before they reach the adapter.
 */
package com.zendanor.Cocoon.localcontents;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zendanor.Cocoon.LocalContents;
import com.zendanor.Cocoon.LocalContents.ActivityController;
import com.zendanor.Cocoon.LocalContents.OnNavigationBarButtonClickListener;
import com.zendanor.Cocoon.LocalContents.Screen;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.localcontents.TransitionManager.State;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.SortableListView;
import com.zendanor.Cocoon.widget.SortableListView.DragListener;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.ArrayList;
import java.util.List;

public class PlaylistEdit extends RelativeLayoutEx implements Screen, PlaylistEditScreenCommon,
    OnNavigationBarButtonClickListener, OnItemClickListener, OnClickListener, DragListener {

    /**
     * Layout id that doubles as this screen's kind, which MyState also reports.
     */
    public static final int SCREEN_KIND = R.layout.localcontents_playlist_edit;

    /**
     * Saved screen state holding the params, the check flags keyed by entry number and a new list
     * of the current entities (the entity objects themselves are shared); Adapter.start rebuilds
     * from it when it comes back as the lazy state.
     */
    private static class MyState extends TransitionManager.StateBase {
        public ArrayList<PlaylistEntryEntity> mEntitySet;
        public SparseArray<Boolean> mCheckedStates;
        public MyState(final Bundle params, final SparseArray<Boolean> checkedStates, final List<PlaylistEntryEntity> entitySet) {
            super(params);
            mEntitySet = new ArrayList<PlaylistEntryEntity>();
            mCheckedStates = checkedStates;
            mEntitySet.addAll(entitySet);
        }
        @Override
        public int getScreenKind() {
            return SCREEN_KIND;
        }
    }

    private Drawable mIconPlusDrawable;
    private Bundle mParams = new Bundle();
    private ViewGroup mDeletePlaylistTabBar;
    private TextView mDeleteButton;
    private SortableListView mListView;
    private Adapter mAdapter;
    private ActivityController mController;
    private ViewGroup mEditMenuRowView;
    /**
     * Runs after a Done commit has finished, to leave the screen.
     */
    private Runnable mOnCommitFinished = new Runnable(){
        @Override public void run() {
            mController.getTransitionManager().back();
        }
    };

    /**
     * The adapter seen as a DragListener; this class forwards drag events to it after shifting
     * positions past the header.
     */
    private DragListener mInternalDragListener;
    private long mPlaylistId;
    private String mPlaylistTitle;
    private ColorStateList mDefaultDeleteButtonTextColor;

    public PlaylistEdit(final Context context) {
        super(context);
    }

    public PlaylistEdit(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlaylistEdit(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the list and enables sorting once the layout is inflated, so mListView is ready
     * before initialize uses it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (SortableListView) findViewById(android.R.id.list);
        mListView.setSortable(true);
        mIconPlusDrawable = IconState.getIconPlus(getContext());
    }

    /**
     * Clears the adapter's entity list when the screen leaves the window; mAdapter is still null
     * if initialize never ran.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.finish();
        }
        super.onDetachedFromWindow();
    }
    @Override
    public void initialize(final ActivityController controller, final Bundle params, final State lazyState) {
        // Fills mParams from params and lazyState; mParams is the bundle getCurrentState saves and
        // the plus button forwards.
        LocalContents.ScreenCommon.processInitParams(mParams, params, lazyState);

        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");
        // A positive playlist id is required; zero or a missing key (getLong then yields 0) aborts
        // with InternalError.
        if (0 >= mPlaylistId) {
            throw new InternalError();
        }
        // Falls back to looking the title up by playlist id; if that also gives nothing, the
        // original possibly empty title is kept.
        if (TextUtils.isEmpty(mPlaylistTitle)){
            final String title = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
            if (!TextUtils.isEmpty(title)){
                mPlaylistTitle = title;
            }
        }
        GaUtil.doSendView(getContext(), "Local Music Playlist Edit");
        boolean async = false;
        // When pending object IDs are present, the adapter is started inside the query callback,
        // followed by the query rows, so the stored entries load before the pending ones; the UI
        // stays locked until then.
        if (mParams.containsKey(PlaylistEditScreenCommon.PARAM_PLAYLIST_PENDING_OBJECT_IDS)) {
            final ArrayList<String> pendingIds = mParams.getStringArrayList(PARAM_PLAYLIST_PENDING_OBJECT_IDS);
            if (null != pendingIds && pendingIds.size() > 0) {
                async = true;
                // Uses the controller argument because mController is only assigned further down.
                controller.setUILockState(true);
                controller.showProgress(R.string.S01_loading);
                final String[] pendingObjectIds = pendingIds.toArray(new String[0]);
                // The callback relies on mAdapter and mController, which this method assigns
                // below, and it closes the cursor itself after handing it to the adapter.
                LocalContentsContentQueryHandler h = new LocalContentsContentQueryHandler(getContext()) {
                    @Override
                    protected void onQueryComplete(final int token, final Object cookie, final Cursor result) {
                        super.onQueryComplete(token, cookie, result);
                        mAdapter.start(mPlaylistId, lazyState);
                        mAdapter.addContents(result, pendingObjectIds);
                        if (null != result) {
                            result.close();
                        }
                        mController.setUILockState(false);
                        mController.hideProgress();
                    }
                };
                h.setObjectIds(pendingObjectIds);
                h.startQuery(0, null, PlaylistRegistTask.PROJECTION);
            }
            // Removing the keys keeps them out of the snapshot getCurrentState takes, so restoring
            // that state will not query and add the same items again.
            mParams.remove(PlaylistEditScreenCommon.PARAM_PLAYLIST_ITEM_COUNT);
            mParams.remove(PlaylistEditScreenCommon.PARAM_PLAYLIST_PENDING_OBJECT_IDS);
        }

        mController = controller;
        // Sets the title and the back and plus buttons; all three tab buttons are disabled and no
        // tab is active while editing.
        mController.setTitle(mPlaylistTitle)
            .setOnNavigationBarButtonClickListener(this)
            .setLeftButtonToBack().setRightButton(mIconPlusDrawable)
            .updateNavigationBar()
            .setActiveTab(TabBar.TAB_BUTTON_INVALID).setTabButtonEnabled(0, false).setTabButtonEnabled(1, false).setTabButtonEnabled(2, false).setOnTabButtonClickListener(null)
            ;

        {
            final LayoutInflater lif = LayoutInflater.from(getContext());
            // Header row holding the Done button, added as non-selectable so it takes list
            // position 0, which onItemClick and onTouch account for.
            mEditMenuRowView = (ViewGroup) lif.inflate(R.layout.medialibrary_playlist_edit_menu, mListView, false);
            mEditMenuRowView.findViewById(R.id.done_btn).setOnClickListener(this);

            mListView.addHeaderView(mEditMenuRowView, null, false);
        }
        // The delete bar goes into the extra tab bar with its cancel button hidden, and the delete
        // button's original colors are kept for updateDeleteButtonState.
        mDeletePlaylistTabBar = (ViewGroup) mController.inflateLayoutInExtraTabBar(R.layout.medialibrary_playlist_delete_tabbar);
        mDeleteButton = (TextView) mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
        mDefaultDeleteButtonTextColor = mDeleteButton.getTextColors();
        mDeleteButton.setOnClickListener(this);
        mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setVisibility(View.GONE);

        mAdapter = new SortableAdapter(getContext());
        // SortableAdapter implements DragListener, so this cast always succeeds.
        mInternalDragListener = (DragListener) mAdapter;

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDragListener(this);

        // In the async case start runs from the query callback instead.
        if (!async){
            mAdapter.start(mPlaylistId, lazyState);
        }
    }

    @Override
    public State getCurrentState() {
        return new MyState(mParams, mAdapter.getCheckedStates(), mAdapter.getEntitySet());
    }

    @Override
    public void onClick(final int buttonIndex) {
        if (0 == buttonIndex) {
            mController.getTransitionManager().back();
        }
        else if (1 == buttonIndex) {
            final Bundle b = new Bundle();
            b.putAll(mParams);
            b.remove("object_id");
            b.putInt(PARAM_PLAYLIST_ITEM_COUNT, mAdapter.getCount());
            b.putAll(mParams);
            b.putString("server_udn", "dandmlcs");
            mController.getTransitionManager().open(R.layout.localcontents_playlist_contentlist, b);

        }
    }

    @Override
    public void onClick(final View v) {
        // Done commits all edits in the background and then goes back; Delete only marks checked
        // rows deleted in memory, and nothing is written until Done.
        switch (v.getId()) {
        case R.id.done_btn:
            LogUtil.d("R.id.done_btn");
            commitChanges(mOnCommitFinished);
            break;

        case R.id.delete_btn:
            LogUtil.d("R.id.delete_btn");
            deleteCheckedEntries();
            break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Position 0 is the Done header row; other positions are shifted by the header count to
        // index the adapter's check flags.
        if (0 != position) {
            mAdapter.toggleCheckedState(position - mListView.getHeaderViewsCount());
            updateDeleteButtonState();
        }
    }

    /**
     * Red delete text shows that at least one row is checked; otherwise the colors captured in
     * initialize are restored.
     */
    private void updateDeleteButtonState() {
        if (mAdapter.hasCheckedItems()){
            mDeleteButton.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        else {
            mDeleteButton.setTextColor(mDefaultDeleteButtonTextColor);
        }
    }

    private boolean deleteCheckedEntries() {
        mAdapter.deleteCheckedEntries();
        updateDeleteButtonState();
        return true;
    }

    /**
     * Adds one check flag per visible row on top of AdapterBase. mCheckStates is indexed by row
     * position in bindView and toggling, but by entry number when flags are rebuilt or saved, so
     * it treats a live entry's number and its row as the same index, within 0 to getCount()-1.
     */
    private static class Adapter extends AdapterBase {
        private Context mContext;
        /**
         * Entry URI of the playlist, set in start and used by commitChanges for every operation.
         */
        private Uri mUri;
        /**
         * Check flags from a saved state, consumed once by the next addContents.
         */
        private SparseArray<Boolean> mInitialStates;
        protected boolean[] mCheckStates;

        private static final String SKIN_CHECKED="btn_selectfordelete";
        private static final String SKIN_UNCHECKED="btn_choose";
        private static final String SKIN_ACTION_ICON="icon_queue1";

        public static final class Query {
            /**
             * Columns read from the playlist entry table; start orders the rows by entry_number.
             */
            private static final String[] PROJECTION = new String[]{
                "_id",
                "server_udn",
                "object_id",
                "entry_number",
                "title",
                "album",
                "artist"
                };
            private static final String COLUMN_ID = PROJECTION[0];
            private static final String COLUMN_SERVER_UDN = PROJECTION[1];
            private static final String COLUMN_OBJECT_ID = PROJECTION[2];
            private static final String COLUMN_ENTRY_NUMBER = PROJECTION[3];
            private static final String COLUMN_TITLE = PROJECTION[4];
            private static final String COLUMN_ALBUM = PROJECTION[5];
            private static final String COLUMN_ARTIST = PROJECTION[6];
        }

        public Adapter(final Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Either rebuilds from a saved MyState, restoring the entities and then calling
         * addContents(null, null) to apply its flags, or queries the playlist's entries. It must
         * run before any check-flag method, because those index mCheckStates.
         */
        public void start(final long playlistId, final State lazyState) {
            mUri = LocalData.LocalContentsPlaylist.Entry.createUriFromPlaylistId(playlistId);
            if (lazyState instanceof MyState) {
                final MyState ms = (MyState) lazyState;
                mInitialStates = ms.mCheckedStates;
                restore(ms.mEntitySet);
                addContents(null, null);
            }
            else {
                Cursor result = null;
                try {
                    result = mContext.getContentResolver().query(mUri, Query.PROJECTION, null, null, "entry_number");
                    addContents(result, null);
                }
                finally {
                    if (null != result) {
                        result.close();
                    }
                }
            }
        }

        @Override
        public void finish() {
            super.finish();
        }

        @Override
        public void addContents(final Cursor result, final String[] additionalObjectIds) {
            // With a cursor, the current flags are carried over by entry number; without one, the
            // saved initial flags are used once. Example: on a first load the entity list is
            // empty, so the map is empty and every row starts unchecked.
            SparseArray<Boolean> prevStates = (null == result) ? null : getCheckedStates();
            if (null == prevStates && null != mInitialStates) {
                prevStates = mInitialStates;
                mInitialStates = null;
            }
            super.addContents(result, additionalObjectIds);
            // With no source of flags (no cursor and no saved state), mCheckStates becomes null.
            if (null != prevStates) {
                mCheckStates = new boolean[getCount()];
                if (null != prevStates) {
                    final List<PlaylistEntryEntity> entries = getEntitySet();
                    for (final PlaylistEntryEntity entry : entries) {
                        final int entryNumber = entry.getEntryNumber();
                        // Entries with a negative number get no flag, and their slot stays false.
                        if (0 <= entryNumber) {
                            final int index = prevStates.indexOfKey(entryNumber);
                            mCheckStates[entryNumber] = (0 <= index) ?
                                    prevStates.valueAt(index) : false;
                        }
                    }
                }
            }
            else {
                mCheckStates = null;
            }
        }

        /**
         * Marks only checked live entries deleted, so those rows leave the adapter while the
         * provider is untouched until commitChanges. Afterwards every flag is reset to false at
         * the new count.
         */
        public void deleteCheckedEntries() {
            final List<PlaylistEntryEntity> entries = getEntitySet();
            for (final PlaylistEntryEntity entry : entries) {
                if (entry.isDeleted()) {
                    continue;
                }
                else if (mCheckStates[entry.getEntryNumber()]) {
                    entry.markDeleted();
                }
            }
            retain();
            mCheckStates = new boolean[getCount()];
        }

        /**
         * Maps entry number to flag for live entries only; getEntitySet returns the adapter's own
         * list, so the map is never null here.
         */
        public SparseArray<Boolean> getCheckedStates() {
            final List<PlaylistEntryEntity> entries = getEntitySet();
            final SparseArray<Boolean> states = (null != entries) ? new SparseArray<Boolean>() : null;
            if (null != states) {
                for (final PlaylistEntryEntity entry : entries) {
                    if (entry.isDeleted()) {
                        continue;
                    }
                    else {
                        final int entryNumber = entry.getEntryNumber();
                        states.append(entryNumber, mCheckStates[entryNumber]);
                    }
                }
            }
            return states;
        }

        /**
         * position is an adapter index (list position minus headers); XOR with true flips the
         * flag, and the refresh redraws the row's check icon.
         */
        public void toggleCheckedState(final int position) {
            mCheckStates[position] ^= true;
            notifyDataSetChanged();
        }

        /**
         * Scans every flag and returns true at the first one that is set.
         */
        public boolean hasCheckedItems() {
            for (final boolean b : mCheckStates) {
                if (b) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows the title, hides the subtitle and draws the left image as a check box for this
         * row's flag, sized to the small thumbnail dimensions.
         */
        @Override
        protected void bindView(final View view, final Context context, final int position) {
            if (view instanceof ListItemWithHeaderView) {
                final ListItemWithHeaderView v = (ListItemWithHeaderView) view;
                final PlaylistEntryEntity item = getItem(position);
                if (null == item) {
                    return;
                }

                v.getMainTextView().setText(item.getString(Query.COLUMN_TITLE));
                final String album = item.getString(Query.COLUMN_ALBUM);
                final String artist = item.getString(Query.COLUMN_ARTIST);
                v.getSubTextView().setVisibility(View.GONE);
                String skin = null;
                skin = mCheckStates[position] ? SKIN_CHECKED : SKIN_UNCHECKED;
                v.setSkinForImage(v.getLeftImageView(), skin);

                {
                    final Resources r = context.getResources();
                    int w = r.getDimensionPixelSize(R.dimen.thumbnail_width_small);
                    int h = r.getDimensionPixelSize(R.dimen.thumbnail_height_small);
                    v.getLeftImageView().getLayoutParams().width = w;
                    v.getLeftImageView().getLayoutParams().height = h;
                    v.getLeftImageView().setScaleType(ScaleType.CENTER_INSIDE);
                }

            }
        }

        /**
         * New rows get the action icon, which onTouch uses as the drag handle, and a visible left
         * image that serves as the check box.
         */
        @Override
        protected View newView(final Context context, final int position, final ViewGroup v) {
            final LayoutInflater lif = LayoutInflater.from(context);
            final View view = lif.inflate(R.layout.list_item_with_header, v, false);
            final ListItemWithHeaderView lv = (ListItemWithHeaderView) view;
            lv.setSkinForImage(lv.getActionImageView(), SKIN_ACTION_ICON);
            final View li = lv.getLeftImageView();
            li.setVisibility(View.VISIBLE);
            return lv;
        }
    }

    /**
     * Holds the entity list and caches the row count. mCacheCount of -1 means stale; restore,
     * addContents and retain reset it when they change mEntries, and getCount then recomputes it
     * lazily.
     */
    private static abstract class AdapterBase extends BaseAdapter {

        private Context mContext;
        private ArrayList<PlaylistEntryEntity> mEntries = new ArrayList<PlaylistEntryEntity>();
        private int mCacheCount = -1;

        public AdapterBase(final Context context) {
            mContext = context;
        }

        /**
         * Empty input is ignored, leaving the list and the cached count unchanged.
         */
        protected void restore(final List<PlaylistEntryEntity> entries) {
            if (!entries.isEmpty()) {
                mEntries.addAll(entries);
                mCacheCount = -1;
                notifyDataSetChanged();
            }
        }

        public void addContents(final Cursor result, final String[] additionalObjectIds) {
            // A null or empty cursor adds nothing, so pending object IDs are added only if the
            // query returned rows.
            if (null != result && 0 < result.getCount()) {
                PlaylistEntryEntity.append(mEntries, result, additionalObjectIds, true);
                PlaylistEntryEntity.retain(mEntries);
                mCacheCount = -1;
                notifyDataSetChanged();
            }
        }

        protected void retain() {
            PlaylistEntryEntity.retain(mEntries);
            mCacheCount = -1;
            notifyDataSetChanged();
        }

        public List<PlaylistEntryEntity> getEntitySet() {
            return mEntries;
        }

        protected void finish() {
            mEntries.clear();
        }

        @Override
        public int getCount() {
            if (0 > mCacheCount) {
                mCacheCount = PlaylistEntryEntity.getCount(mEntries, true);
            }
            return mCacheCount;
        }

        /**
         * Looks the row up among the entities by position; getItemId just echoes that position.
         */
        @Override
        public PlaylistEntryEntity getItem(final int position) {
            return PlaylistEntryEntity.find(mEntries, position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * A recycled view is always rebound, so bindView must set every per-row detail again.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            if (view == null) {
                view = newView(mContext, position, parent);
            }
            bindView(view, mContext, position);
            return view;
        }

        protected abstract void bindView(View view, Context context, int position);
        protected abstract View newView(Context context, int position, ViewGroup group);

    }

    /**
     * Non-static so onTouch can start drags on mListView. Positions here are adapter indices,
     * which PlaylistEdit shifts from and to list positions.
     */
    private class SortableAdapter extends Adapter implements DragListener, OnTouchListener
    {

        private static final int MARGIN_X = 20;
        private static final int MARGIN_Y = 15;

        public SortableAdapter(final Context context) {
            super(context);
        }

        /**
         * Adapter index of the row being dragged, or -1 when no drag is active.
         */
        private int mDraggingPosition = -1;

        @Override
        protected void bindView(final View view, final Context context, final int position) {
            super.bindView(view, context, position);
            final ListItemWithHeaderView v = (ListItemWithHeaderView) view;
            v.setTag(position);   // for getting drag position
            v.setOnTouchListener(this);

            // hide the item being dragged
            v.setVisibility(position == mDraggingPosition ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Remembers the dragged row and refreshes, so bindView hides it.
         */
        @Override
        public int onStartDrag(final int position) {
            mDraggingPosition = position;
            notifyDataSetChanged(); // refresh visibility of the dragged item
            return position;
        }

        @Override
        public int onDuringDrag(final int fromPosition, final int position) {
            // apply to adapter
            int from = (0 <= fromPosition) ? fromPosition : 0;
            int to = (0 <= position) ? position : 0;
            // Negative positions are clamped to 0. Each step moves the entity and rotates the
            // flags between from and to; for example, a move from 1 to 3 turns flags [a,b,c,d]
            // into [a,c,d,b], and a move from 3 to 1 turns them into [a,d,b,c].
            if (from != to) {
                if (getCount() > from && getCount() > to) {
                    final List<PlaylistEntryEntity> entries = getEntitySet();
                    PlaylistEntryEntity.move(entries, from, to);
                    if (from < to) {
                        final boolean start = mCheckStates[from];
                        for (;from < to; from++) {
                            mCheckStates[from] = mCheckStates[from+1];
                        }
                        mCheckStates[to] = start;
                    }
                    else {
                        final boolean start = mCheckStates[from];
                        for (;from > to; from--) {
                            mCheckStates[from] = mCheckStates[from-1];
                        }
                        mCheckStates[to] = start;
                    }
                    // The hidden row follows the moved entity.
                    mDraggingPosition = to;
                }
                else {
                    // Positions beyond the row count are only logged, and nothing moves.
                    LogUtil.e("overflow: from="+from+" to="+to+" size="+getCount());
                }
            }

            notifyDataSetChanged();

            return position;
        }

        @Override
        public boolean onStopDrag(final int fromLeft, final int fromRight) {
            // Ends the drag, so every row becomes visible again.
            mDraggingPosition = -1;
            notifyDataSetChanged(); // for UI update
            return true;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // enable dragging by touching action icon only.

            final int x = (int)event.getRawX();

            // Touches during a drag are ignored, and returning false in every case leaves the
            // event to the list's own handling.
            if (-1 != mDraggingPosition) {
                return false;
            }

            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                final ListItemWithHeaderView view = (ListItemWithHeaderView) v;
                final ImageView imageView = view.getActionImageView();
                final Rect rect = new Rect();
                imageView.getGlobalVisibleRect(rect);
                // Widens the icon's on-screen rect by MARGIN_X and MARGIN_Y pixels to make the
                // handle easier to hit; only the horizontal range is tested, against the raw x.
                rect.top -= MARGIN_Y;
                rect.left -= MARGIN_X;
                rect.right += MARGIN_X;
                rect.bottom += MARGIN_Y;

                if (x >= rect.left && x <= rect.right) {
                    // The tag holds the adapter index; adding 1 turns it into a list position past
                    // the single header row.
                    final int position = (Integer)v.getTag() + 1;
                    mListView.startDrag(v, position, event);
                }
            }
            return false;
        }
    }

    /**
     * Writes the edited entity list to the provider as one batch on a background thread, with the
     * UI locked and progress shown; onDone is posted afterwards even when the batch fails.
     */
    private void commitChanges(final Runnable onDone) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mController.setUILockState(true);
                mController.showProgress(R.string.S01_loading);
            }

            @Override
            protected Void doInBackground(final Void... params) {

                final ArrayList<ContentProviderOperation> queue = new ArrayList<ContentProviderOperation>();
                String id;
                // Deleted entries that were never stored need no operation, and stored ones are
                // deleted by _id. New entries are inserted with their changeset, and stored
                // entries whose changeset is null are skipped.
                for (final PlaylistEntryEntity entity : mAdapter.getEntitySet()) {
                    if (entity.isDeleted()) {
                        if (!entity.isNew()) {
                            id = String.valueOf(entity.getEntryId());
                            queue.add(ContentProviderOperation.newDelete(mAdapter.mUri)
                                    .withSelection("_id=?", new String[]{id})
                                    .build());
                        }
                    } else if (entity.isNew()) {
                        queue.add(ContentProviderOperation.newInsert(mAdapter.mUri)
                                .withValues(entity.getChangeset())
                                .build());
                    } else {
                        final ContentValues changeset = entity.getChangeset();
                        if (null == changeset) {
                            continue;
                        }
                        id = String.valueOf(entity.getEntryId());
                        queue.add(ContentProviderOperation.newUpdate(mAdapter.mUri)
                                .withSelection("_id=?", new String[]{id})
                                .withValues(changeset)
                                .build());
                    }

                }

                // Failures are only printed, and the screen still goes on to onDone.
                try {
                    getContext().getContentResolver().applyBatch(LocalData.AUTHORITY, queue);
                } catch (final OperationApplicationException e) {
                    e.printStackTrace();
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                mController.hideProgress();
                mController.setUILockState(false);

                // post queues onDone on this view's UI thread, after the progress and the lock
                // have been cleared.
                if (null != onDone) {
                    post(onDone);
                }

                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public int onStartDrag(final int position) {
        // Shifts the list position down by the header count for the adapter, and the adapter's
        // result back up for the list.
        return mInternalDragListener.onStartDrag(position - mListView.getHeaderViewsCount()) + mListView.getHeaderViewsCount();
    }

    @Override
    public int onDuringDrag(final int fromPosition, final int position) {
        // Negative or unchanged positions are not forwarded, and the current from position is
        // returned.
        if (fromPosition < 0 || position < 0) {
            return fromPosition;
        }
        else if (fromPosition == position) {
            return fromPosition;
        }
        else{
            return mInternalDragListener.onDuringDrag(fromPosition - mListView.getHeaderViewsCount(), position - mListView.getHeaderViewsCount()) + mListView.getHeaderViewsCount();
        }
    }

    @Override
    public boolean onStopDrag(final int fromLeft, final int fromRight) {
        return mInternalDragListener.onStopDrag(fromLeft - mListView.getHeaderViewsCount(), fromRight - mListView.getHeaderViewsCount());
    }
}
