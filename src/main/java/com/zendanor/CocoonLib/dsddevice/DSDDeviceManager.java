/*
 * Keeps one shared list of discovered devices and forwards search control to a DlnaManagerService.
 * A search clears the list, starts the service and registers a callback. add and remove then
 * update the list and notify that callback, and finalize stops the service. The list, callback and
 * current device are all guarded by one reentrant lock, so nested calls such as deviceSearch into
 * finalize cannot deadlock.
 */
package com.zendanor.CocoonLib.dsddevice;

import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.CocoonLib.service.DlnaManagerService;

import java.util.ArrayList;
import java.util.List;

public class DSDDeviceManager {
	public interface OnDeviceSearchResult{
		void onAddDevice(DSDDevice device);
		void onRemoveDevice();
	}

	/**
	 * Created eagerly; the private constructor makes this the only instance.
	 */
	private static final DSDDeviceManager instance = new DSDDeviceManager();
	public static DSDDeviceManager Instance(){
		return instance;
	}

	protected OnDeviceSearchResult mCallback;
	protected List<DSDDevice> mDeviceList;
	protected DlnaManagerService mController;
	protected Object mLock;

	protected DSDDevice mCurrentDevice;

	private DSDDeviceManager(){
		mDeviceList = new ArrayList<DSDDevice>();
		mController = new DlnaManagerService();
		mLock = new Object();
	}

	/**
	 * Stops any running search first, so a repeat call replaces the callback rather than running
	 * two searches.
	 */
	public void deviceSearch(OnDeviceSearchResult callback, String lastUdn){
		synchronized(mLock){
			this.finalize();
			mDeviceList.clear();
			LogUtil.d("search>>>");

			mCallback = callback;
			mController.start(lastUdn);
			mController.searchDevice();
		}
	}

	/**
	 * While a search is running the callback argument is ignored; it is used only to start a fresh
	 * search when none is active.
	 */
	public void refreshDeviceList(OnDeviceSearchResult callback){
		synchronized(mLock){
			if(mCallback != null){
				mDeviceList.clear();
				mController.refreshDeviceList();
			}else{
				this.deviceSearch(callback, null);
			}
		}
	}

	public boolean isLastDeviceFind(String udn){
		synchronized(mLock){
			// A null or empty udn returns false without asking the service.
			if ((udn != null)&&(!udn.isEmpty())) {
				return mController.isLastDeviceFind(udn);
			}
			return false;
		}
	}

	@Override
	public void finalize(){
		synchronized(mLock){
			if(mCallback != null){
				mController.stop();
				mCallback = null;
			}
		}
	}

	public void add(DSDDevice device){
		synchronized(mLock){
			// Removing by udn first keeps one entry per udn: adding a known device again replaces
			// its entry and moves it to the end.
			removeItem(device.getUdn());
			mDeviceList.add(device);
			if(mCallback != null){
			    mCallback.onAddDevice(device);
			}
		}
		
	}

	public void remove(String udn){
		synchronized(mLock){
			removeItem(udn);
			if(mCallback != null){
				mCallback.onRemoveDevice();
			}
		}
	}

	//Device List上から指定のudnを排除する
	private void removeItem(String udn){
		synchronized(mLock){
			int target = -1;
			// Every listed device needs a non-null udn, or equals throws NullPointerException;
			// when several entries match, the last one is removed.
			for(int i = 0; i < mDeviceList.size(); ++i){
				if(mDeviceList.get(i).getUdn().equals(udn)){
					target = i;
				}
			}
			if(target >= 0){
				mDeviceList.remove(target);
			}
		}
		
	}

	public void setCurrentDevice(DSDDevice currentDevice){
		synchronized(mLock){
			mCurrentDevice = currentDevice;
		}
	}

	public DSDDevice getCurrentDevice(){
		synchronized(mLock){
			return mCurrentDevice;
		}
	}

	/**
	 * Returns a copy of the list taken under the lock, so later changes to the device list do not
	 * affect it.
	 */
	public List<DSDDevice> deviceList(){
		synchronized(mLock){
			return new ArrayList<DSDDevice>(mDeviceList);
		}
	}

	protected DSDDevice getDeviceForUdn(String udn){
		synchronized(mLock){
			for(DSDDevice device : mDeviceList){
				if(udn.equals(device.getUdn())){
					return device;
				}
			}
			// An unmatched udn, including an empty list, throws rather than returning null.
			throw new RuntimeException("Error DSDDeviceManager#getDeviceForUdn "+udn);
		}
	}

	protected DSDDevice getDeviceForMac(String mac){
		synchronized(mLock){
			for(DSDDevice device : mDeviceList){
				if(mac.equals(device.getMacAddress())){
					return device;
				}
			}
			// An unmatched MAC address throws, and a null argument throws NullPointerException
			// before any comparison.
			throw new RuntimeException("Error DSDDeviceManager#getDeviceForMac "+mac);
		}
	}
}
