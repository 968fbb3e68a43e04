// Stands in for the worker of Android's AsyncQueryHandler. Robolectric's own shadow runs a query
// and calls onQueryComplete at once, inside startQuery; on Android one worker thread runs the
// query as soon as it is asked (and fills the cursor's window), and the answer comes later, as a
// message to the handler, after the caller has finished what it is doing (the playlist edit
// screens set up, after startQuery, the fields their onQueryComplete uses). This does the same:
// the query runs at once on one worker thread, onQueryComplete is posted to the handler, and
// cancelOperation drops a query the worker has not yet started (an answer already posted still
// comes, as on Android).
// Registered for every test in src/test/resources/robolectric.properties.
package stubs;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandler {
    /** The one worker thread all handlers share, as Android's. */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AsyncQueryWorker");
        thread.setDaemon(true);
        return thread;
    });
    @RealObject
    private AsyncQueryHandler mHandler;
    private ContentResolver mResolver;
    /** The queries of each operation token not yet done, so that they can be dropped. */
    private final Map<Integer, List<Future<?>>> mPending = new HashMap<>();

    /** Waits until the worker has run the queries asked for so far. */
    public static void await() throws InterruptedException, ExecutionException {
        sWorker.submit(() -> { }).get();
    }

    @Implementation
    protected void __constructor__(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        synchronized (mPending) {
            List<Future<?>> pending = mPending.computeIfAbsent(token, k -> new ArrayList<>());
            pending.removeIf(Future::isDone);
            pending.add(sWorker.submit(() -> {
                Cursor cursor;
                try {
                    cursor = mResolver.query(uri, projection, selection, selectionArgs, orderBy);
                    if (cursor != null) {
                        cursor.getCount();
                    }
                } catch (RuntimeException e) {
                    cursor = null;  // as the worker does
                }
                Cursor result = cursor;
                mHandler.post(() -> complete(token, cookie, result));
            }));
        }
    }

    private void complete(int token, Object cookie, Cursor cursor) {
        try {
            Method done = AsyncQueryHandler.class.getDeclaredMethod("onQueryComplete", int.class,
                    Object.class, Cursor.class);
            done.setAccessible(true);
            done.invoke(mHandler, token, cookie, cursor);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected final void cancelOperation(int token) {
        synchronized (mPending) {
            List<Future<?>> pending = mPending.remove(token);
            if (pending != null) {
                for (Future<?> query : pending) {
                    query.cancel(false);
                }
            }
        }
    }
}
