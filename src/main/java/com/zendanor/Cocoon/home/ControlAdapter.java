package com.zendanor.Cocoon.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendanor.Cocoon.Home;
import com.zendanor.Cocoon.R;
import com.zendanor.Cocoon.widget.ImageViewEx;
import com.zendanor.Cocoon.widget.TextViewEx;

import java.util.List;

/**
 * Builds the icon views of ControlView from R.layout.home_control_item. In edit mode each icon
 * shows a mark: plus for a hidden icon, minus for a shown one.
 */
public class ControlAdapter extends BaseAdapter {

	private static final String SKIN_PLUS = "icon_plus";

	public static class ViewHolder {
		public ImageViewEx ivIcon;
		public TextViewEx tvName;
		public ImageViewEx ivPlusMinus;
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ControlItem> mItems;
	private ControlListener mListener;

	public ControlAdapter(Context context, List<ControlItem> items) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
	}

	public void setListener(ControlListener listener) {
		mListener = listener;
	}

	/**
	 * The list is held, not copied. ControlView picks the change up on its next setAdapter.
	 */
	public void setItems(List<ControlItem> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public ControlItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_control_item, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageViewEx) convertView.findViewById(R.id.home_control_icon);
			holder.tvName = (TextViewEx) convertView.findViewById(R.id.home_control_name);
			holder.ivPlusMinus = (ImageViewEx) convertView.findViewById(R.id.home_control_plusminus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ControlItem item = mItems.get(position);
		// Home reads the plus/minus mark's position through the item.
		item.holder = holder;

		holder.ivIcon.setImageResourceSkin(item.type.getIcon());
		holder.tvName.setText(item.dispName != null ? item.dispName : mContext.getString(item.type.getName()));
		// The current source is written in the highlight colour.
		holder.tvName.setTextColorSkin(item.display == ControlItem.Display.ACTIVE ? R.color.light_blue : R.color.white);

		if (mListener.getControlState() == Home.ControlState.Edit) {
			if (item.display == ControlItem.Display.INVISIBLE) {
				holder.ivPlusMinus.setImageResourceSkin(SKIN_PLUS);
			} else {
				holder.ivPlusMinus.setImageResourceSkin(R.drawable.btn_delete);
			}
			holder.ivPlusMinus.setVisibility(View.VISIBLE);
		} else {
			holder.ivPlusMinus.setVisibility(View.INVISIBLE);
		}

		// A dragged icon keeps its place but is not drawn.
		convertView.setVisibility(item.visible);

		return convertView;
	}
}
