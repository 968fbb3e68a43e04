/*
 * Runs each insert, update, delete, bulkInsert and applyBatch as one SQLite transaction on the
 * helper's writable database, and calls onEndTransaction only when that transaction ends without
 * an exception. Subclasses write through mDb inside the *InTransaction hooks. A non-null insert
 * result or a positive count passes the request URI to setNotifyChangeTo. While applyBatch runs, a
 * thread-local flag makes insert, update and delete on that thread join the batch's transaction
 * instead of opening their own. mHelper must be set before the first write, because
 * beginTransaction reads it.
 */
package com.zendanor.CocoonLib.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * SQLiteを使うContentProviderの基底クラス。
 * insert, update, delete, bulkInsert, applyBatch をそれぞれ1つのトランザクションで実行し、
 * 変更のあったURIをコミット後に通知する。
 * サブクラスは *InTransaction で mDb に書き込み、setNotifyChangeTo で変更URIを集め、
 * onEndTransaction で通知する。
 */
public abstract class NotifiableContentProvider extends ContentProvider {

    /** サブクラスが onCreate で getOpenHelper から設定する */
    protected SQLiteOpenHelper mHelper;

    /**
     * 書き込み用DB。トランザクション開始時に mHelper から取得し、終了後もそのまま残す。
     */
    protected SQLiteDatabase mDb;

    /**
     * applyBatch の実行中かどうか（スレッド毎）。実行中の insert/update/delete は
     * applyBatch のトランザクションに含める。
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        return true;
    }

    protected abstract SQLiteOpenHelper getOpenHelper(Context context);

    /**
     * Return null when nothing was inserted: no URI is recorded, and bulkInsert does not count the
     * row.
     */
    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    /**
     * A zero count records no URI.
     */
    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /**
     * 変更のあったURIを記録する。トランザクション中に呼ばれる。
     */
    protected void setNotifyChangeTo(Uri uri) {
    }

    /**
     * トランザクション開始直後に呼ばれる。
     */
    protected void onBeginTransaction() {
    }

    /**
     * トランザクションのコミット後に呼ばれる。失敗した場合は呼ばれない。
     */
    protected void onEndTransaction() {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The batch on this thread already holds a transaction, so the insert runs inside it and
        // leaves onEndTransaction to applyBatch.
        if (isApplyingBatch()) {
            return insertAndNotify(uri, values);
        }
        final SQLiteDatabase db = beginTransaction();
        Uri result;
        try {
            result = insertAndNotify(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after a commit; an exception from the insert rolls back in finally and
        // skips this.
        onEndTransaction();
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = beginTransaction();
        int count = 0;
        try {
            // Every row goes straight to insertInTransaction, so the URI is recorded at most once
            // for the whole array. For example, three values whose second insert returns null give
            // a count of 2 and one call to setNotifyChangeTo. An empty array gives 0 and records
            // nothing.
            for (ContentValues value : values) {
                if (insertInTransaction(uri, value) != null) {
                    count++;
                }
            }
            if (0 < count) {
                setNotifyChangeTo(uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isApplyingBatch()) {
            return updateAndNotify(uri, values, selection, selectionArgs);
        }
        final SQLiteDatabase db = beginTransaction();
        int count;
        try {
            count = updateAndNotify(uri, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isApplyingBatch()) {
            return deleteAndNotify(uri, selection, selectionArgs);
        }
        final SQLiteDatabase db = beginTransaction();
        int count;
        try {
            count = deleteAndNotify(uri, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onEndTransaction();
        return count;
    }

    /**
     * 全操作を1つのトランザクションで実行する。1つでも失敗すれば全体がロールバックされ、通知は行わない。
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = beginTransaction();
        ContentProviderResult[] results;
        // The flag is set only after the transaction has begun, so a failure to open the database
        // leaves it unset.
        mApplyingBatch.set(Boolean.TRUE);
        try {
            // ContentProvider.applyBatch calls insert/update/delete of this provider for each
            // operation; they see the flag and join this transaction.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            // Cleared even when an operation throws, so a later call on this same thread opens its
            // own transaction again.
            mApplyingBatch.remove();
            db.endTransaction();
        }
        onEndTransaction();
        return results;
    }

    private boolean isApplyingBatch() {
        // Only the presence of a value matters; the stored TRUE itself is never read.
        return mApplyingBatch.get() != null;
    }

    private SQLiteDatabase beginTransaction() {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        // Assigned before beginTransaction and onBeginTransaction, so every hook of this
        // transaction writes to the database that holds it.
        mDb = db;
        db.beginTransaction();
        onBeginTransaction();
        return db;
    }

    private Uri insertAndNotify(Uri uri, ContentValues values) {
        final Uri result = insertInTransaction(uri, values);
        if (result != null) {
            setNotifyChangeTo(uri);
        }
        return result;
    }

    private int updateAndNotify(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = updateInTransaction(uri, values, selection, selectionArgs);
        // A zero count, such as a selection that matches no rows, records no URI.
        if (0 < count) {
            setNotifyChangeTo(uri);
        }
        return count;
    }

    private int deleteAndNotify(Uri uri, String selection, String[] selectionArgs) {
        final int count = deleteInTransaction(uri, selection, selectionArgs);
        // As with update, only a positive count records the URI.
        if (0 < count) {
            setNotifyChangeTo(uri);
        }
        return count;
    }
}
