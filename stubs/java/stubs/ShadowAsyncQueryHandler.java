// Stands in for the worker of Android's AsyncQueryHandler. Robolectric's own shadow runs a query
// and calls onQueryComplete at once, inside startQuery; on Android the answer comes later, as a
// message to the handler, after the caller has finished what it is doing (the playlist edit
// screens set up, after startQuery, the fields their onQueryComplete uses). This runs the query
// when the handler's message comes up, and cancelOperation drops a query not yet run.
// Registered for every test in src/test/resources/robolectric.properties.
package stubs;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@Implements(AsyncQueryHandler.class)
public class ShadowAsyncQueryHandler {
    @RealObject
    private AsyncQueryHandler mHandler;
    private ContentResolver mResolver;
    /** The message token of each operation token, so that its pending query can be dropped. */
    private final Map<Integer, Object> mTokens = new HashMap<>();

    @Implementation
    protected void __constructor__(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Implementation
    protected void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String orderBy) {
        Object tag = mTokens.computeIfAbsent(token, k -> new Object());
        mHandler.postAtTime(() -> {
            Cursor cursor;
            try {
                cursor = mResolver.query(uri, projection, selection, selectionArgs, orderBy);
            } catch (RuntimeException e) {
                cursor = null;  // as the worker does
            }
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
        }, tag, SystemClock.uptimeMillis());
    }

    @Implementation
    protected final void cancelOperation(int token) {
        Object tag = mTokens.get(token);
        if (tag != null) {
            mHandler.removeCallbacksAndMessages(tag);
        }
    }
}
