/*
 * Keeps a display list of non-demo devices, each paired with a selected flag, and draws one row
 * per entry. Each row has a choose mark and an arrow, and the arrow shows only on the selected
 * row. clear resets the list and may seed it with the selected device. updateDisplayList then
 * appends only devices whose UDN is not yet listed, and updateCurrentItem refreshes a listed
 * device's friendly name in place. Taps on the mark or the arrow go to an OnChangeListener with
 * the row position, told apart by view id.
 */
package com.zendanor.Cocoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.util.LogUtil;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.TextResizeView;
import com.zendanor.CocoonLib.dsddevice.DSDDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the adapter for DeviceSelect screen
 */
public class DeviceAdapter extends BaseAdapter implements View.OnClickListener{
	private int mResource = 0;
	/**
	 * Entries stay in insertion order with no two sharing a UDN; nothing here removes single
	 * entries, and only clear empties the list.
	 */
	private ArrayList<DispDevice> mDisp = new ArrayList<DispDevice>();
	private LayoutInflater mInflater;
	private OnChangeListener mListener = null;

	/**
	 * Pairs a device with whether it is the current selection.
	 */
	public class DispDevice {
		private DSDDevice mDevice;
		private boolean mIsSelect;

		public DispDevice(DSDDevice device,boolean isSelect) {
			this.mDevice = device;
			this.mIsSelect = isSelect;
		}
		
		public DSDDevice getDevice() {
			return mDevice;
		}

		public void setDevice(DSDDevice device) {
			this.mDevice = device;
		}

		public boolean isSelect() {
			return mIsSelect;
		}

		public void setSelect(boolean select) {
			this.mIsSelect = select;
		}
		
	}

	/**
	 * Devices already listed are left as they are, selected flag included, and only new devices
	 * whose UDN equals selectDevice's are marked selected. Example: the list holds A (selected,
	 * from clear) and devices A, B and C arrive. A is skipped as a duplicate, and B and C are
	 * appended unselected.
	 */
	public void updateDisplayList(List<DSDDevice> devices,DSDDevice selectDevice) {
		for (DSDDevice dsdDevice : devices) {
			// filter demo device
			if (dsdDevice.isDemoDevice() == true)
				continue;

			boolean isExists = false;
			DispDevice dispDevice = new DispDevice(dsdDevice, false);

			// With no selectDevice, every new entry stays unselected.
			if(selectDevice != null) {
			    if(dsdDevice.getUdn().equals(selectDevice.getUdn())){
                    dispDevice.setSelect(true);
                }
			}else {
			    dispDevice.setSelect(false);
			}

			// skip devices already in the list
			for (DispDevice disp : mDisp) {
				DSDDevice d = disp.getDevice();

				if (d != null) {
					if (dsdDevice.getUdn().equals(d.getUdn())) {
						isExists = true;
						break;
					}
				}
			}

			if (!isExists) {
				mDisp.add(dispDevice);
			}
		}
	}
	
	public interface OnChangeListener{
        void onChooseCellClick(int postion);
        
        void onChooseArrowClick(int position);
	}
	
	public void setListener(OnChangeListener listener) {
		  mListener = listener;
	}

	public DeviceAdapter(Context ctx, int resource) {
        LogUtil.IN();
		mResource = resource;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LogUtil.OUT();
	}



	/**
	 * Empties the list and, for a non-null, non-demo selectDevice, makes it the only entry,
	 * already flagged as selected. Later updateDisplayList calls then treat that device as listed
	 * and keep its flag.
	 */
	public void clear(DSDDevice selectDevice) {
		mDisp.clear();

		if (selectDevice != null) {
    		// filter demo device
    		if (selectDevice.isDemoDevice() == true)
    			return;			
			DispDevice disp = new DispDevice(selectDevice, true);
			mDisp.add(disp);
		}
	}

	@Override
	public int getCount() {
		return mDisp.size();
	}

	@Override
	public Object getItem(int position) {
		return mDisp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies the new friendly name onto the stored device object with the same UDN instead of
	 * replacing that object. The name appears in a row on its next getView bind.
	 */
	public void updateCurrentItem(DSDDevice newDSDDevice) {
		for (DispDevice disp : mDisp) {
			DSDDevice d = disp.getDevice();

			if (d != null) {
				 if(newDSDDevice.getUdn().equals(d.getUdn())){ 
				   d.setFriendlyName(newDSDDevice.getFriendlyName()); 
				 }
			}
		}
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.IN();
        
        ViewCache viewcache = new ViewCache();
        
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewcache.itemView = (TextResizeView)convertView.findViewById(R.id.item_text);
            viewcache.imageView = (ImageViewEx)convertView.findViewById(R.id.item_image);
            viewcache.nextView = (ImageViewEx)convertView.findViewById(R.id.btn_next);
            convertView.setTag(viewcache);
        } else {
            viewcache = (ViewCache)convertView.getTag();
        }

        viewcache.imageView.setOnClickListener(this);
        viewcache.imageView.setTag(position);
        viewcache.nextView.setOnClickListener(this);
        viewcache.nextView.setTag(position);
        DispDevice disp = mDisp.get(position);

        // Both image and arrow visibility are set on every bind because row views are recycled
        // across positions.
        if(disp.isSelect()) {
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_chooseactive);
            viewcache.nextView.setVisibility(View.VISIBLE);
        }else{
            viewcache.imageView.setImageResourceSkin(R.drawable.btn_choose);
            viewcache.nextView.setVisibility(View.GONE);
        }

        viewcache.itemView.setText(disp.getDevice().getFriendlyName());

        LogUtil.OUT();
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            if(mListener != null) {
                int position = (Integer) v.getTag();
                // The mark is recognised by its id item_image. Any other tagged view, which here
                // can only be the arrow, counts as an arrow tap.
                if(v.getId() == R.id.item_image) {
                    mListener.onChooseCellClick(position);
                } else {
                    mListener.onChooseArrowClick(position);
                }
            }
        }
    }

    /**
     * Wrap item of the adapter.
     */
    static class ViewCache {
        public TextResizeView itemView;
        public ImageViewEx imageView;
        public ImageViewEx nextView;
    }
}
