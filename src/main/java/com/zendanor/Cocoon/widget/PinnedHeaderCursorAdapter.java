/*
 * A list adapter over a database cursor that drives a pinned section header for
 * PinnedHeaderListView. Each cursor swap rebuilds the section indexer through updateIndexer, and
 * every section lookup goes through that indexer. Subclasses map between list rows and cursor rows
 * with getRealPosition and getUserPosition. On each scroll the adapter asks the list to
 * reconfigure its header. The list then calls getPinnedHeaderState and configurePinnedHeader to
 * decide whether the header is hidden, shown or pushed up, and what text it shows.
 */
package com.zendanor.Cocoon.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendanor.Cocoon.util.LogUtil;

public abstract class PinnedHeaderCursorAdapter extends CursorAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {

    public PinnedHeaderCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public PinnedHeaderCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Header state is forced to hidden unless this is set, even when an indexer exists.
     */
    private boolean mDisplaySectionHeaders;

    public void setDisplaySectionHeader(boolean showHeader) {
        mDisplaySectionHeaders = showHeader;
    }

    @Override
    public boolean isDisplaySectionHeader() {
        return mDisplaySectionHeaders;
    }

    private SectionIndexer mIndexer;

    /**
     * The indexer answers in cursor rows, so the section's first row is converted back to a list
     * row; with no indexer the subclass receives -1.
     */
    public int getSectionIndexHeadPosition(int sectionIndex) {
        return getUserPosition(getPositionForSection(sectionIndex));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);

        // Runs after super has installed the new cursor, so the indexer is built from the cursor
        // the adapter now shows; a null result turns off headers and section lookups.
        mIndexer = updateIndexer(cursor);
    }

    public String[] getSections() {
        if (mIndexer == null) {
            // With no indexer this returns a single-space section instead of null, so callers can
            // always index element 0.
            return new String[] {
                " "
            };
        }
        else {
            return (String[]) mIndexer.getSections();
        }
    }

    protected int getPositionForSection(int section) {
        if (mIndexer == null) {
            // Here and in getSectionForPosition, -1 tells callers there is no indexer.
            return -1;
        }

        return mIndexer.getPositionForSection(section);
    }

    protected int getSectionForPosition(int position) {
        if (mIndexer == null) {
            return -1;
        }

        return mIndexer.getSectionForPosition(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarding the first visible row lets the list move or hide the header on every scroll
        // step.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (mIndexer == null || this.getCount() == 0) {
            return PINNED_HEADER_GONE;
        }

        if(isDisplaySectionHeader() == true) {
            // List rows are converted to cursor rows before the indexer lookup; a negative result
            // marks a row with no cursor row behind it, so the header is hidden.
            position = getRealPosition(position);

            if( (position < 0) ) {
                return PINNED_HEADER_GONE;
            }
            else {
                int section = getSectionForPosition(position);
                int nextSectionPosition = getPositionForSection(section + 1);
                // PINNED_HEADER_PUSHED_UP means the row is the last one before the next section
                // starts. For example, if the next section starts at 10, row 9 returns it. A -1
                // means there is no next section, so the last section stays visible.
                if(nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                    return PINNED_HEADER_PUSHED_UP;
                }
                else {
                    return PINNED_HEADER_VISIBLE;
                }
            }
        }
        else {
            return PINNED_HEADER_GONE;
        }
    }

    @Override
    public void configureItemHeaderVisibility(View view, boolean visible) {
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView textView = (TextView) header;
        try {
            // A section of -1 or one past the end of the indexer's sections throws
            // ArrayIndexOutOfBoundsException, which the handler below catches, so the header keeps
            // its old text.
            int section = getSectionForPosition(getRealPosition(position));
            textView.setText((String) mIndexer.getSections()[section]);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Catch exception if list shrinked
            LogUtil.w("List shrinked, current position is out of display range");
        }
    }

    /**
     * Maps a cursor row to a list row; the inverse of getRealPosition.
     */
    protected abstract int getUserPosition(int position);
    protected abstract int getRealPosition(int position);
    /**
     * Called on each changeCursor; may return null to disable sections.
     */
    protected abstract SectionIndexer updateIndexer(Cursor cursor);
}
