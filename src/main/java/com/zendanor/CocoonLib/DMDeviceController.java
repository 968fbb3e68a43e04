/*
 * Forwards media-server browsing and playback control calls to one replaceable implementation,
 * either a real one or a demo one, picked by setIsDemoMode. The listener, the control device and a
 * count of each playback notification event are kept here as well, so that a newly created
 * implementation can be given them again when the mode changes. refreshServerList, the content
 * list methods, requestPlaybackStatus and registerPlaybackNotificationEvents use the
 * implementation without a null check, so setIsDemoMode has to be called before them.
 */
package com.zendanor.CocoonLib;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.zendanor.CocoonLib.dmdevice.DMDeviceCommandBuilder;
import com.zendanor.CocoonLib.dmdevice.DMDeviceControllerImpl;
import com.zendanor.CocoonLib.dmdevice.DemoDMDeviceControllerImpl;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;
import com.zendanor.CocoonLib.service.ContentInfo;

import java.util.HashMap;

/**
 * This class controls the DM device that shares its contents
 */
public final class DMDeviceController {

    /**
     * Contract met by both the real and the demo implementation; this facade only ever talks to
     * one instance of it at a time.
     */
    public interface Implementation {

        public void refreshServerList();

        public int startGetContentList(final String udn, final String parentObjectId,
                final String withTrackNumberStr);

        public int startSearchContentList(final String udn, final String parentObjectId,
                final String query);

        public void cancelContentListOperation(final int iClientID);

        public void cancelAllContentListOperation();

        public void setControlDevice(final DSDDevice controlDevice);

        public void setPlaybackNotificationEvents(String[] events, boolean remove);
        
        public void setNotificationListener(NotificationListener listener);

        public void requestPlaybackStatus();

        public boolean isPlaybackControlling();

        public ContentInfo getPlayContentInfo();

        public void executePlaybackCommand(final Bundle bundle);

        public void shutdown();
    }

    /**
     * Callbacks come from the active implementation; this facade only hands the listener on to it.
     */
    public interface NotificationListener {

        public void onPlayStatusChange(Bundle bundle);

        public void onPlayStatusObtained(Bundle bundle);

        public void onServerLost(String serverName);
    }


    /**
     * Stays null until setIsDemoMode is first called, and is replaced on every change of mode.
     */
    private Implementation mImpl;
    
    private Context mContext;
    
    private Looper mLooper;
    
    private NotificationListener mListener;
    
    private DSDDevice mControlDevice;
    
    /**
     * Maps each event name to how many registrations are still open for it; only its key set is
     * sent to the implementation.
     */
    private HashMap<String, Integer> mNotificationEvents = new HashMap<String, Integer>();
    
    /**
     * Constructor
     */
    public DMDeviceController(Context context, Looper looper) {
        mContext = context;
        mLooper = looper;
    }

    /**
     * DMDeviceController::isSetDemoMode
     * 
     * This method states whether mode of this class is set.
     */
    public boolean isSetDemoMode() {
        
        // Reports whether any mode has been chosen yet, not whether the chosen mode is the demo
        // one.
        return (mImpl != null);
    }

    /**
     * DMDeviceController::setIsDemoMode
     * 
     * This method determines whether to use the actual device or virtual implementation.
     */
    public void setIsDemoMode(boolean isDemoMode) {

        if (mImpl != null) {
            
            // If the kind of implementation already matches the request, it is kept as it is, e.g.
            // a demo instance with isDemoMode true gives true == true and returns without a
            // shutdown or a replay.
            if (mImpl instanceof DemoDMDeviceControllerImpl == isDemoMode) {
                
                return;
            }

            // Detaching the listener first stops the old implementation from calling the app back
            // while it shuts down.
            mImpl.setNotificationListener(null);
            
            mImpl.shutdown();
        }
        
        if (isDemoMode) {
            
            mImpl = new DemoDMDeviceControllerImpl(mContext, mLooper);
            
        } else {
            
            mImpl = new DMDeviceControllerImpl(mContext, mLooper);
        }
        
        if (mListener != null) {
            
            mImpl.setNotificationListener(mListener);
        }
        
        // The control device and registered playback events are carried over as well.
        if (mControlDevice != null) {
            
            mImpl.setControlDevice(mControlDevice);
        }
        
        if (!mNotificationEvents.isEmpty()) {
            
            // Sends every event name still held, with remove set to false, so the new
            // implementation gets the same subscriptions as the old one.
            mImpl.setPlaybackNotificationEvents(mNotificationEvents.keySet().toArray(new String[0]), false);
        }
    }
    
    public void setNotificationListener(NotificationListener listener) {
        
        // Kept here so that it survives a later change of mode.
        mListener = listener;
        
        if (mImpl != null) {
            
            mImpl.setNotificationListener(listener);
        }
    }
    
    /**
     * DMDeviceController::shutdown
     * 
     * Shuts down this class.
     */
    public void shutdown() {

        if (mImpl != null) {
            
            mImpl.shutdown();
        }
    }

    /**
     * DMDeviceController::refreshServerList
     * 
     * The method to enumerate the DM servers again
     */
    public void refreshServerList() {

        mImpl.refreshServerList();
    }

    /**
     * DMDeviceController::startGetContentList
     * 
     * This method gets contents list from the DMS.
     */
    public int startGetContentList(final String udn, final String parentObjectId,
            final String withTrackNumberStr) {
        
        return mImpl.startGetContentList(udn, parentObjectId, withTrackNumberStr);
    }

    /**
     * DMDeviceController::startSearchContentList
     * 
     * This method gets searched content list from the DMS.
     */
    public int startSearchContentList(final String udn, final String parentObjectId,
            final String query) {
        
        return mImpl.startSearchContentList(udn, parentObjectId, query);
    }

    /**
     * DMDeviceController::cancelContentListOperation
     * 
     * This method cancels the pending content list retrieval operation.
     */
    public void cancelContentListOperation(final int iClientID) {
        
        mImpl.cancelContentListOperation(iClientID);
    }

    /**
     * DMDeviceController::cancelAllContentListOperation
     *
     * This method cancels the all content list retrieval operation.
     */
    public void cancelAllContentListOperation() {
        
        mImpl.cancelAllContentListOperation();
    }

    public void setControlDevice(DSDDevice controlDevice) {
        
        // Kept so that setIsDemoMode can pass it on to a replacement implementation.
        mControlDevice = controlDevice;
        
        if (mImpl != null) {
            
            mImpl.setControlDevice(controlDevice);
        }
    }
    
    /**
     * Each name raises its count by one, e.g. registering ["A"] twice leaves A mapped to 2;
     * afterwards the whole key set, not only the new names, is sent.
     */
    public void registerPlaybackNotificationEvents(String[] events, boolean register) {
        
        for (String event : events) {
            
            if (!mNotificationEvents.containsKey(event)) {
                
                mNotificationEvents.put(event, 1);
                
            } else {
                
                mNotificationEvents.put(event, mNotificationEvents.get(event) + 1);
            }
        }
        
        String[] send_events = mNotificationEvents.keySet().toArray(new String[0]);
        
        mImpl.setPlaybackNotificationEvents(send_events, register);
    }
    
    public void unregisterPlaybackNotificationEvents(String[] events, boolean register) {
        
        // Nothing is sent when no events are held; names that were never registered are skipped.
        if (!mNotificationEvents.isEmpty()) {
        
            for (String event : events) {
                
                Integer count = mNotificationEvents.get(event);
                
                if (count != null) {
                    
                    // Counts go down one at a time, e.g. A at 2 drops to 1 and is still sent, and
                    // a second unregister removes it from the set that is sent.
                    count = count - 1;
                    
                    if (count == 0) {
                        
                        mNotificationEvents.remove(event);
                        
                    } else {
                        
                        mNotificationEvents.put(event, count);
                    }
                }
            }
            
            String[] send_events = mNotificationEvents.keySet().toArray(new String[0]);
            
            mImpl.setPlaybackNotificationEvents(send_events, register);
        }
    }
    
    public void requestPlaybackStatus() {
        
        mImpl.requestPlaybackStatus();
    }
    
    public void executePlaybackCommand(final Bundle bundle) {
        
        // A bundle that is null or has no PARAM_ACTION entry is dropped without any message, as is
        // any call made before a mode is set.
        if (mImpl != null && bundle != null) {
            
            if (bundle.containsKey(DMDeviceCommandBuilder.PARAM_ACTION)) {
                
                mImpl.executePlaybackCommand(bundle);
            }
        }
    }

    public boolean isPlaybackControlling() {

        if (mImpl != null) {

            return mImpl.isPlaybackControlling();
        }

        // Before a mode is set, nothing is being controlled.
        return false;
    }

    public ContentInfo getPlayContentInfo() {

        if (mImpl != null) {

            return mImpl.getPlayContentInfo();
        }

        // Before a mode is set, there is no content info.
        return null;
    }

}
