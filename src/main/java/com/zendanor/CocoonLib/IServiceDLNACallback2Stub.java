package com.zendanor.CocoonLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Call back interface (stub).<br>
 * <p/>
 * The *Default methods either call the matching *Impl method directly or,
 * when a handler is set, collect the events and post them to that handler.
 */
public class IServiceDLNACallback2Stub extends IServiceDLNACallback2.Stub implements Runnable
{
    /**
     * Bits in mFlag that mark which events wait for the next run(). Each event kind has its own
     * bit, so several can be pending together.
     */
    private static final int FLAG_ON_SERVER_LOST = 1;
    private static final int FLAG_ON_PLAYBACK_STATUS_OBTAINED = 1 << 1;
    private static final int FLAG_ON_PLAYBACK_STATUS_CHANGE = 1 << 2;

    private int mFlag;
    /**
     * Every lost server is kept, in arrival order, unlike the status bundles, which are merged.
     */
    private LinkedList<String> mUdns = new LinkedList<String>();
    private Bundle mStatus;
    private Bundle mChangeset;

    protected Handler mHandler;

    /**
     * Constructor (posting message to handler)
     *
     * @param handler
     *            A handler that the method on callback is posted to.
     */
    public IServiceDLNACallback2Stub(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Constructor (not posting message to handler)
     */
    public IServiceDLNACallback2Stub()
    {
        mHandler = null;
    }

    /**
     * Cancel pending notification task.
     */
    public void cancelPendingNotification()
    {
        // Removes a queued run() only. The pending udns and bundles stay and are delivered with
        // the next posted event.
        if (mHandler != null) {
            synchronized (this) {
                mHandler.removeCallbacks(this);
            }
        }
    }

    // Runnable

    @Override
    public void run()
    {
        // Runs on the handler's thread. Delivery order is fixed: lost servers first, then obtained
        // status, then changes, whatever the arrival order.
        synchronized (this) {
            // Event Occurred.
            if ((mFlag & FLAG_ON_SERVER_LOST) != 0) {
                Iterator<String> itr = mUdns.iterator();
                while (itr.hasNext()) {
                    onServerLostImpl(itr.next());
                }

                mUdns.clear();
            }
            if ((mFlag & FLAG_ON_PLAYBACK_STATUS_OBTAINED) != 0) {
                // Impl receives the pending Bundle itself, which is cleared as soon as it returns,
                // so it must copy any values it needs later.
                onPlaybackStatusObtainedImpl(mStatus);

                mStatus.clear();
            }
            if ((mFlag & FLAG_ON_PLAYBACK_STATUS_CHANGE) != 0) {
                onPlaybackStatusChangeImpl(mChangeset);

                mChangeset.clear();
            }

            // Processing clear.
            mFlag = 0;
        }
    }

    protected void onServerLostImpl(String udn) {}
    protected void onPlaybackStatusObtainedImpl(Bundle status) {}
    protected void onPlaybackStatusChangeImpl(Bundle changeset) {}

    /**
     * Queues a lost server for the handler, or reports it at once if there is no handler.
     */
    protected final void onServerLostDefault(String udn)
    {
        if (mHandler != null) {
            synchronized (this) {
                // Removing before posting keeps at most one run() queued, so a burst of events is
                // delivered in one pass.
                mHandler.removeCallbacks(this);
                mUdns.add(udn);
                mFlag |= FLAG_ON_SERVER_LOST;
                mHandler.post(this);
            }
        } else {
            onServerLostImpl(udn);
        }
    }

    /**
     * Merges the changeset for the handler, or reports it at once if there is no handler.
     */
    protected final void onPlaybackStatusChangeDefault(Bundle changeset)
    {
        if (mHandler != null) {
            synchronized (this) {
                mHandler.removeCallbacks(this);
                if (mChangeset != null) {
                    // Later keys overwrite earlier ones. Example: {a=1} then {a=2, b=3} delivers
                    // one changeset {a=2, b=3}.
                    mChangeset.putAll(changeset);
                } else {
                    // The first changeset is stored by reference, so later merges write into the
                    // Bundle that caller passed.
                    mChangeset = changeset;
                }
                mFlag |= FLAG_ON_PLAYBACK_STATUS_CHANGE;
                mHandler.post(this);
            }
        } else {
            onPlaybackStatusChangeImpl(changeset);
        }
    }

    /**
     * Merges the status for the handler, or reports it at once if there is no handler.
     */
    protected final void onPlaybackStatusObtainedDefault(Bundle status)
    {
        if (mHandler != null) {
            synchronized (this) {
                mHandler.removeCallbacks(this);
                if (mStatus != null) {
                    mStatus.putAll(status);
                } else {
                    mStatus = status;
                }
                mFlag |= FLAG_ON_PLAYBACK_STATUS_OBTAINED;
                mHandler.post(this);
            }
        } else {
            onPlaybackStatusObtainedImpl(status);
        }
    }

    // IServiceDLNACallback2

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback2#onServerLost(java.lang.String)
     */
    @Override
    public void onServerLost(String udn) throws RemoteException
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback2#onPlaybackStatusChange(android.os.Bundle)
     */
    @Override
    public void onPlaybackStatusChange(Bundle changeset) throws RemoteException
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zendanor.CocoonLib.IServiceDLNACallback2#onPlaybackStatusObtained(android.os.Bundle)
     */
    @Override
    public void onPlaybackStatusObtained(Bundle status) throws RemoteException
    {
    }

}
