/*
 * Shows one local playlist's entries as a sortable list with a check mark per row, and keeps every
 * change in memory until Done writes it out. initialize reads the playlist id and title from the
 * params and may first query media-server details for pending object ids before it fills the
 * adapter. Row taps toggle checks, Delete marks checked entries, and drags reorder entries
 * together with their checks. commitChanges turns the entity list into one batch of deletes,
 * inserts and updates against the playlist entry URI. getCurrentState snapshots the params, checks
 * and entities so that a later initialize can rebuild the same unsaved edit.
 */
package com.zendanor.Cocoon.medialibrary;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.Cocoon.MediaLibrary;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.skindb.IconState;
import com.zendanor.Cocoon.util.GaUtil;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ListItemWithHeaderView;
import com.zendanor.Cocoon.widget.RelativeLayoutEx;
import com.zendanor.Cocoon.widget.SortableListView;
import com.zendanor.Cocoon.widget.TabBar;
import com.zendanor.CocoonLib.provider.LocalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the screen layout and as the listener for navigation, rows, buttons and drags. The list
 * has one non-selectable header row, so list positions are shifted by the header count before they
 * reach the adapter.
 */
public class PlaylistEdit extends RelativeLayoutEx implements MediaLibrary.Screen, PlaylistEditScreenCommon,
                                                              MediaLibrary.OnNavigationBarButtonClickListener,
                                                              AdapterView.OnItemClickListener,
                                                              View.OnClickListener,
                                                              SortableListView.DragListener {

    /**
     * The layout resource id doubles as the screen kind that MyState reports, which ties saved
     * states to this screen.
     */
    public static final int SCREEN_KIND = R.layout.medialibrary_playlist_edit;

    /**
     * Working copy of the init params; it is snapshotted into MyState and copied into the params
     * for the server list screen.
     */
    private Bundle mParams = new Bundle();

    private SortableListView mListView;
    private Adapter mAdapter;
    /**
     * The same object as mAdapter, seen as a drag listener; the outer drag callbacks translate
     * positions and forward to it.
     */
    private SortableListView.DragListener mInternalDragListener;
    private long mPlaylistId;
    private String mPlaylistTitle;
    private ViewGroup mEditMenuRowView;
    private ViewGroup mDeletePlaylistTabBar;
    private TextView mDeleteButton;
    private Drawable mIconPlusDrawable;
    private MediaLibrary.ActivityController mController;
    /**
     * Captured before any recoloring so the Delete button can return to its theme color once
     * nothing is checked.
     */
    private ColorStateList mDefaultDeleteButtonTextColor;

    public PlaylistEdit(Context context) {
        super(context);
    }

    public PlaylistEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaylistEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (SortableListView)findViewById(android.R.id.list);
        mListView.setSortable(true);
        // Loaded once per inflate and later used as the navigation bar's right button.
        mIconPlusDrawable = IconState.getIconPlus(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mAdapter) {
            // Clears the adapter's in-memory entries, so uncommitted edits are dropped when the
            // screen leaves the window.
            mAdapter.finish();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void initialize(MediaLibrary.ActivityController controller, Bundle params,
                           final TransitionManager.State lazyState) {
        // Merges the incoming params into mParams; lazyState is later handed to the adapter, which
        // restores from it only when it is a MyState.
        MediaLibrary.ScreenCommon.processInitParams(mParams, params, lazyState);

        mPlaylistId = mParams.getLong("playlist_id");
        mPlaylistTitle = mParams.getString("playlist_title");
        int initialItemCount = 0;

        // Playlist ids must be positive; a zero, negative or absent id (getLong returns 0 for a
        // missing key) stops initialization.
        if (0 >= mPlaylistId) {
            throw new InternalError();
        }

        // The title is looked up from the id only when none was passed; an empty lookup leaves the
        // original value.
        if (TextUtils.isEmpty(mPlaylistTitle)) {
            String title = Utility.resolvePlaylistTitle(getContext(), mPlaylistId);
            if (!TextUtils.isEmpty(title)) {
                mPlaylistTitle = title;
            }
        }

        GaUtil.doSendView(getContext(), "Music Server Playlist Edit");
        if (mParams.containsKey(PARAM_PLAYLIST_PENDING_OBJECT_IDS)) {
            final ArrayList<String> pending = mParams.getStringArrayList(
                    PARAM_PLAYLIST_PENDING_OBJECT_IDS);

            // Pending ids delay filling the adapter: the UI stays locked behind a progress
            // indicator until the query callback has loaded the playlist and appended the pending
            // items.
            if (null != pending && 0 < pending.size()) {
                controller.setUILockState(true);
                controller.showProgress(R.string.S01_loading);

                final String[] pending2 = pending.toArray(new String[0]);
                MediaServerContentQueryHandler handler =
                        new MediaServerContentQueryHandler(getContext()) {
                    @Override
                    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        super.onQueryComplete(token, cookie, cursor);
                        // start must run before addContents so the existing entries and their
                        // checks are loaded first; addContents then appends the queried items and
                        // rebuilds the check array, keyed by entry number.
                        mAdapter.start(mPlaylistId, lazyState);
                        mAdapter.addContents(cursor, pending2);
                        // The cursor is closed here once addContents has consumed it.
                        if (null != cursor) {
                            cursor.close();
                        }
                        mController.setUILockState(false);
                        mController.hideProgress();
                    }
                };
                handler.setObjectIds(pending2);
                handler.startQuery(0, null, PlaylistRegistTask.PROJECTION);
                // Records that start is left to the query callback, so the end of initialize skips
                // it.
                initialItemCount = 1;
            }
            // Removed so that later snapshots of mParams, and the params passed on to the server
            // list, no longer carry them.
            mParams.remove(PARAM_PLAYLIST_ITEM_COUNT);
            mParams.remove(PARAM_PLAYLIST_PENDING_OBJECT_IDS);
        }

        mController = controller;
        // The navigation bar gets a back button and a plus button; tab buttons 0 to 2 are disabled
        // and the tab listener is cleared while editing.
        mController.setTitle(mPlaylistTitle)
                .setOnNavigationBarButtonClickListener(this)
                .setLeftButtonToBack()
                .setRightButton(mIconPlusDrawable)
                .updateNavigationBar()
                .setActiveTab(TabBar.TAB_BUTTON_INVALID)
                .setTabButtonEnabled(0, false)
                .setTabButtonEnabled(1, false)
                .setTabButtonEnabled(2, false)
                .setOnTabButtonClickListener(null);
        mEditMenuRowView = (ViewGroup)LayoutInflater.from(getContext())
                .inflate(R.layout.medialibrary_playlist_edit_menu, mListView, false);
        mEditMenuRowView.findViewById(R.id.done_btn).setOnClickListener(this);
        // Added with isSelectable false; this header is why list positions are offset by
        // getHeaderViewsCount throughout.
        mListView.addHeaderView(mEditMenuRowView, null, false);
        mDeletePlaylistTabBar = (ViewGroup)controller.
                inflateLayoutInExtraTabBar(R.layout.medialibrary_playlist_delete_tabbar);
        mDeleteButton = (TextView)mDeletePlaylistTabBar.findViewById(R.id.delete_btn);
        mDefaultDeleteButtonTextColor = mDeleteButton.getTextColors();
        mDeleteButton.setOnClickListener(this);
        // Only the Delete button of the extra tab bar is used; Cancel is hidden.
        mDeletePlaylistTabBar.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
        mAdapter = new SortableAdapter(getContext());
        mInternalDragListener = (SortableListView.DragListener)mAdapter;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDragListener(this);
        // Without pending ids the adapter is filled right away, from lazyState if it is a MyState
        // and otherwise from the content provider.
        if (initialItemCount == 0) {
            mAdapter.start(mPlaylistId, lazyState);
        }
    }

    @Override
    public TransitionManager.State getCurrentState() {
        // The checks are keyed by entry number and the entity list is copied into MyState, so
        // restoring brings back unsaved order, deletions and additions as well as the checks.
        return new MyState(mParams,
                           mAdapter.getCheckedStates(),
                           mAdapter.getEntitySet());
    }

    @Override
    public void onClick(int buttonId) {
        // Button 0 goes back without committing; button 1 opens the media-server list to pick more
        // items.
        if (0 == buttonId) {
            mController.getTransitionManager().back();
        } else if (1 == buttonId) {
            Bundle dest = new Bundle();
            dest.putAll(mParams);
            // object_id is dropped, and the current row count, which excludes the header, is
            // passed to the next screen.
            dest.remove("object_id");
            dest.putInt(PARAM_PLAYLIST_ITEM_COUNT, mAdapter.getCount());
            mController.getTransitionManager().
                    open(R.layout.medialibrary_playlist_serverlist, dest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.delete_btn:
            LogUtil.d("R.id.delete_btn");
            deleteCheckedEntries();
            break;
        case R.id.done_btn:
            LogUtil.d("R.id.done_btn");
            // Done writes all pending edits; mOnCommitFinished then leaves the screen.
            commitChanges(mOnCommitFinished);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove header position
        if (position != 0) {
            mAdapter.toggleCheckedState(position - mListView.getHeaderViewsCount());
            updateDeleteButtonState();
        }
    }

    private void updateDeleteButtonState() {
        if (mAdapter.hasCheckedItems()) {
            // Red shows that Delete would act; with no checks the original color list comes back.
            mDeleteButton.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            mDeleteButton.setTextColor(mDefaultDeleteButtonTextColor);
        }
    }

    /**
     * Deletion here only marks entries in memory; the provider is touched only by commitChanges.
     */
    private boolean deleteCheckedEntries() {
        mAdapter.deleteCheckedEntries();
        updateDeleteButtonState();
        return true;
    }

    /**
     * Posted after a commit finishes, so going back runs from the view's message queue rather than
     * inside onPostExecute.
     */
    private Runnable mOnCommitFinished = new Runnable() {
        @Override
        public void run() {
            mController.getTransitionManager().back();
        }
    };

    /**
     * Locks the UI, builds and applies the provider batch on a background thread, then unlocks and
     * runs onDone through post; a null onDone just unlocks.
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
            protected Void doInBackground(Void... params) {
                ArrayList<ContentProviderOperation> operations =
                        new ArrayList<ContentProviderOperation>();
                // Each entity yields at most one operation. A deleted entry that was never stored
                // yields none, and a deleted stored entry yields a delete by _id. A new entry
                // yields an insert of its changeset, and any other entry yields an update only
                // when it carries a changeset.
                for (PlaylistEntryEntity entity : mAdapter.getEntitySet()) {
                    if (entity.isDeleted()) {
                        if (!entity.isNew()) {
                            String entryId = String.valueOf(entity.getEntryId());
                            operations.add(
                                    ContentProviderOperation.newDelete(mAdapter.mUri).
                                    withSelection("_id=?",
                                                  new String[] {entryId}).
                                    build());
                        }
                    } else if (entity.isNew()) {
                        operations.add(
                                ContentProviderOperation.newInsert(mAdapter.mUri).
                                withValues(entity.getChangeset()).
                                build());
                    } else {
                        ContentValues changeset = entity.getChangeset();
                        if (null != changeset) {
                            String entryId = String.valueOf(entity.getEntryId());
                            operations.add(
                                    ContentProviderOperation.newUpdate(mAdapter.mUri).
                                    withSelection("_id=?",
                                                  new String[] {entryId}).
                                    withValues(changeset).
                                    build());
                        }
                    }
                }

                try {
                    // One applyBatch call sends all operations to the LocalData authority; on
                    // OperationApplicationException or RemoteException the trace is printed, and
                    // onPostExecute still unlocks the UI and runs onDone.
                    getContext().getContentResolver().applyBatch(
                            LocalData.AUTHORITY,
                            operations);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mController.hideProgress();
                mController.setUILockState(false);
                if (null != onDone) {
                    post(onDone);
                }
                super.onPostExecute(result);
            }
        }.execute();
    }

    // implements SortableListView.DragListener: list positions are converted to adapter positions
    // and back.
    @Override
    public int onStartDrag(int position) {
        // Example: with one header, a drag starting at list row 3 reaches the adapter as 2, and
        // the adapter's result of 2 is returned as 3.
        return mInternalDragListener.onStartDrag(position - mListView.getHeaderViewsCount()) + mListView.getHeaderViewsCount();
    }

    @Override
    public int onDuringDrag(int from, int to) {
        // Negative or unchanged positions are returned as they are, without touching the adapter.
        if (from < 0 || to < 0 || from == to) {
            return from;
        }
        return mInternalDragListener.onDuringDrag(from - mListView.getHeaderViewsCount(), to - mListView.getHeaderViewsCount()) + mListView.getHeaderViewsCount();
    }

    @Override
    public boolean onStopDrag(int from, int to) {
        // Only the positions are translated; the adapter ignores them and simply ends the drag.
        return mInternalDragListener.onStopDrag(from - mListView.getHeaderViewsCount(), to - mListView.getHeaderViewsCount());
    }

    //==============================================================================================
    private class SortableAdapter extends Adapter implements SortableListView.DragListener,
                                                             View.OnTouchListener {

        // Expand draggable area. The unit is pixels.
        private static final int MARGIN_X = 20;
        private static final int MARGIN_Y = 15;
        /**
         * Adapter position of the row being dragged, or -1 when no drag is active; touches start a
         * drag only while it is -1.
         */
        private int mDraggingPosition = -1;

        public SortableAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            super.bindView(view, context, position);

            ListItemWithHeaderView itemView = (ListItemWithHeaderView)view;
            // onTouch reads this position tag back to tell the list which row to drag.
            itemView.setTag(Integer.valueOf(position));
            itemView.setOnTouchListener(this);

            // The dragged row is made INVISIBLE rather than GONE, so it leaves an empty slot where
            // the dragged item will land.
            if (position == mDraggingPosition) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int onStartDrag(int position) {
            // Rebinding makes the grabbed row invisible.
            mDraggingPosition = position;
            notifyDataSetChanged();
            return position;
        }

        @Override
        public int onDuringDrag(int from, int to) {
            // Negative positions are clamped to 0; a move happens only when both positions fall
            // below getCount.
            int from2 = Math.max(from, 0);
            int to2 = Math.max(to, 0);

            if (from2 != to2) {
                int count = getCount();
                if (count > from2 && count > to2) {
                    // Entities and check flags move together so each check stays with its row.
                    // Example: from2 1 and to2 3 with checks [a,b,c,d] gives [a,c,d,b].
                    PlaylistEntryEntity.move(getEntitySet(), from2, to2);
                    if (from2 < to2) {
                        boolean state = mCheckStates[from2];
                        while (from2 < to2) {
                            mCheckStates[from2] = mCheckStates[from2 + 1];
                            from2++;
                        }
                        mCheckStates[to2] = state;
                    } else {
                        boolean state = mCheckStates[from2];
                        while (from2 > to2) {
                            mCheckStates[from2] = mCheckStates[from2 - 1];
                            from2--;
                        }
                        mCheckStates[to2] = state;
                    }
                    // The invisible slot follows the dragged row to its new position.
                    mDraggingPosition = to2;
                } else {
                    LogUtil.e("overflow: from=" + from2 + " to=" + to2 + " size=" + count);
                }
            }
            notifyDataSetChanged();
            // The unclamped target is returned, and the outer listener shifts it back by the
            // header count.
            return to;
        }

        @Override
        public boolean onStopDrag(int from, int to) {
            // Clearing the drag position and rebinding shows the dropped row again.
            mDraggingPosition = -1;
            notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used so they can be compared with the action icon's
            // global rectangle.
            int touchX = (int)event.getRawX();

            // Only a fresh press while no drag is active can start one; returning false leaves the
            // event unconsumed, so the row still gets normal clicks.
            if (-1 == mDraggingPosition && MotionEvent.ACTION_DOWN == event.getAction()) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView)view;
                ImageView iv = itemView.getActionImageView();
                Rect rect = new Rect();

                // The icon's on-screen rectangle is widened by the margins to make the drag handle
                // easier to hit.
                iv.getGlobalVisibleRect(rect);

                rect.top -= MARGIN_Y;
                rect.left -= MARGIN_X;
                rect.right += MARGIN_X;
                rect.bottom += MARGIN_Y;

                // Only the horizontal coordinate is compared, so a press anywhere within the
                // widened icon column starts a drag of this row.
                if (touchX >= rect.left && touchX <= rect.right) {
                    int tag = ((Integer)itemView.getTag()).intValue();
                    mListView.startDrag(view, tag + 1, event); // +1: remove header position
                }
            }

            return false;
        }
    }

    //==============================================================================================
    private static class Adapter extends AdapterBase {

        /**
         * Column names for the playlist entry query; the COLUMN constants index PROJECTION, so
         * their order must match it.
         */
        static final public class Query {
            private static final String[] PROJECTION = {
                "_id",
                "server_udn",
                "object_id",
                "entry_number",
                "title",
                "album",
                "artist",
            };
            private static final String COLUMN_ID = PROJECTION[0];
            private static final String COLUMN_SERVER_UDN = PROJECTION[1];
            private static final String COLUMN_OBJECT_ID = PROJECTION[2];
            private static final String COLUMN_ENTRY_NUMBER = PROJECTION[3];
            private static final String COLUMN_TITLE = PROJECTION[4];
            private static final String COLUMN_ALBUM = PROJECTION[5];
            private static final String COLUMN_ARTIST = PROJECTION[6];
        }

        private static final String SKIN_CHECKED = "btn_selectfordelete";
        private static final String SKIN_UNCHECKED = "btn_choose";
        private static final String SKIN_ACTION_ICON = "icon_queue1";

        private Context mContext;
        /**
         * One check flag per row, indexed by entry number. addContents and deleteCheckedEntries
         * rebuild it, and it is null when addContents had no states to apply.
         */
        protected boolean[] mCheckStates;
        /**
         * Playlist entry URI built in start; commitChanges targets it for every operation.
         */
        private Uri mUri;
        /**
         * Checks from a restored MyState; the next addContents without a cursor uses them once and
         * then clears them.
         */
        private SparseArray<Boolean> mInitialStates;

        public Adapter(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Restores from a MyState when given one, and otherwise queries the provider ordered by
         * entry_number; either way addContents builds the check array.
         */
        public void start(long playlistId, TransitionManager.State state) {
            mUri = LocalData.MediaLibraryPlaylist.Entry.createUriFromPlaylistId(playlistId);
            if (state instanceof MyState) {
                MyState myState = (MyState)state;
                mInitialStates = myState.mCheckedStates;
                restore(myState.mEntitySet);
                // A null cursor makes addContents apply mInitialStates without appending anything.
                addContents(null, null);
            } else {
                Cursor c = null;
                try {
                    c = mContext.getContentResolver().query(mUri, Query.PROJECTION,
                                                            null, null,
                                                            "entry_number");
                    addContents(c, null);
                } finally {
                    if (null != c) {
                        c.close();
                        c = null;
                    }
                }
            }
        }

        @Override
        public void finish() {
            super.finish();
        }

        @Override
        public void addContents(Cursor cursor, String pendingIds[]) {
            // With a cursor, the current checks are carried over, keyed by entry number; without
            // one, the restored states are used once.
            SparseArray<Boolean> states = null;
            if (null != cursor) {
                states = getCheckedStates();
            }

            if (null == states && null != mInitialStates) {
                states = mInitialStates;
                mInitialStates = null;
            }

            super.addContents(cursor, pendingIds);

            if (null != states) {
                // Example: with states {0:false, 2:true} and three rows numbered 0 to 2, the new
                // array is [false,false,true]; entry numbers missing from states get false.
                mCheckStates = new boolean[getCount()];
                if (null != states) {
                    for (PlaylistEntryEntity entity : getEntitySet()) {
                        int pos = entity.getEntryNumber();
                        // Entries with a negative entry number get no flag.
                        if (0 <= pos) {
                            int index = states.indexOfKey(pos);
                            mCheckStates[pos] = 0 <= index ? states.valueAt(index) : false;
                        }
                    }
                }
            } else {
                mCheckStates = null;
            }
        }

        /**
         * Marks each undeleted entry whose flag is set, then calls retain and resets every flag to
         * false for the new count; mCheckStates must cover each entry number.
         */
        public void deleteCheckedEntries() {
            for (PlaylistEntryEntity entity : getEntitySet()) {
                if (!entity.isDeleted()) {
                    int pos = entity.getEntryNumber();
                    if (mCheckStates[pos]) {
                        entity.markDeleted();
                    }
                }
            }
            retain();
            mCheckStates = new boolean[getCount()];
        }

        /**
         * Returns null only when there is no entity list; deleted entries are skipped, so the
         * result has one key per remaining entry number.
         */
        public SparseArray<Boolean> getCheckedStates() {
            SparseArray<Boolean> states = null;
            List<PlaylistEntryEntity> set = getEntitySet();

            if (null != set) {
                states = new SparseArray<Boolean>();
                for (PlaylistEntryEntity entity : set) {
                    if (!entity.isDeleted()) {
                        int pos = entity.getEntryNumber();
                        states.append(pos, mCheckStates[pos]);
                    }
                }
            }

            return states;
        }

        /**
         * The position is an adapter position, already stripped of the header offset; rebinding
         * redraws the row's check icon.
         */
        public void toggleCheckedState(int position) {
            mCheckStates[position] = !mCheckStates[position];
            notifyDataSetChanged();
        }

        /**
         * Drives the Delete button color; returns true as soon as one flag is set.
         */
        public boolean hasCheckedItems() {
            for (boolean state : mCheckStates) {
                if (state) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            if (view instanceof ListItemWithHeaderView) {
                ListItemWithHeaderView itemView = (ListItemWithHeaderView)view;
                PlaylistEntryEntity entity = getItem(position);
                if (null == entity) {
                    return;
                }
                itemView.getMainTextView().setText(entity.getString(Query.COLUMN_TITLE));
                String album = entity.getString(Query.COLUMN_ALBUM);
                String artist = entity.getString(Query.COLUMN_ARTIST);
                itemView.getSubTextView().setVisibility(View.GONE);
                // The left image shows the check state through a skin name rather than a drawable.
                String skin = mCheckStates[position] ? SKIN_CHECKED : SKIN_UNCHECKED;
                itemView.setSkinForImage(itemView.getLeftImageView(), skin);

                // On each bind the left image is forced to the small thumbnail size and centered
                // without cropping.
                int width = context.getResources().
                        getDimensionPixelSize(R.dimen.thumbnail_width_small);
                int height = context.getResources().
                        getDimensionPixelSize(R.dimen.thumbnail_height_small);
                itemView.getLeftImageView().getLayoutParams().width = width;
                itemView.getLeftImageView().getLayoutParams().height = height;
                itemView.getLeftImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            // Inflated without attaching; the action icon, which onTouch treats as the drag
            // handle, gets its skin once per new view.
            ListItemWithHeaderView view = (ListItemWithHeaderView)LayoutInflater.from(context).
                    inflate(R.layout.list_item_with_header, parent, false);
            view.setSkinForImage(view.getActionImageView(), SKIN_ACTION_ICON);
            view.getLeftImageView().setVisibility(View.VISIBLE);
            return view;
        }
    }

    //==============================================================================================
    private abstract static class AdapterBase extends BaseAdapter {

        private Context mContext;
        /**
         * Shared list of entity objects that every edit changes and commitChanges reads;
         * getEntitySet returns this list itself, not a copy.
         */
        private ArrayList<PlaylistEntryEntity> mEntries = new ArrayList<PlaylistEntryEntity>();
        /**
         * Cached row count, where -1 means stale; restore, addContents and retain reset it.
         */
        private int mCacheCount = -1;

        public AdapterBase(Context context) {
            mContext = context;
        }

        /**
         * An empty list leaves the entries and the cache untouched.
         */
        protected void restore(List<PlaylistEntryEntity> entities) {
            if (!entities.isEmpty()) {
                mEntries.addAll(entities);
                mCacheCount = -1;
                notifyDataSetChanged();
            }
        }

        public void addContents(Cursor cursor, String[] pendingIds) {
            // A null or empty cursor appends nothing and does not notify.
            if (null != cursor && 0 < cursor.getCount()) {
                PlaylistEntryEntity.append(mEntries, cursor, pendingIds, true);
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
            if (mCacheCount < 0) {
                // Counted by PlaylistEntryEntity.getCount and cached until the next reset.
                mCacheCount = PlaylistEntryEntity.getCount(mEntries, true);
            }
            return mCacheCount;
        }

        @Override
        public PlaylistEntryEntity getItem(int position) {
            // PlaylistEntryEntity.find maps a position to an entry, rather than indexing the list
            // directly.
            return PlaylistEntryEntity.find(mEntries, position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is rebound; a new one is created only when none is given.
            View view = convertView;
            if (null == view) {
                view = newView(mContext, position, parent);
            }
            bindView(view, mContext, position);
            return view;
        }

        protected abstract void bindView(View view, Context context, int position);

        protected abstract View newView(Context context, int position, ViewGroup parent);
    }

    //==============================================================================================
    private static class MyState extends TransitionManager.StateBase {

        /**
         * Checks keyed by entry number, handed to Adapter.start as its initial states.
         */
        public SparseArray<Boolean> mCheckedStates;
        public ArrayList<PlaylistEntryEntity> mEntitySet = new ArrayList<PlaylistEntryEntity>();

        public MyState(Bundle bundle,
                       SparseArray<Boolean> checkedStates,
                       List<PlaylistEntryEntity> entityList) {
            super(bundle);
            mCheckedStates = checkedStates;
            // The list is copied, so later changes to the adapter's list don't alter the snapshot,
            // though the entity objects themselves are shared.
            mEntitySet.addAll(entityList);
        }

        @Override
        public int getScreenKind() {
            return PlaylistEdit.SCREEN_KIND;
        }
    }
}
