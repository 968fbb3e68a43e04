/*
 * Abstract base for internet radio playback views. It holds the latest net status and a
 * mute-updating flag for subclasses, and adds nothing beyond the constructors.
 */
package com.zendanor.Cocoon.iradio;

import android.content.Context;
import android.util.AttributeSet;

import com.zendanor.Cocoon.Iradio;
import com.zendanor.Cocoon.util.command.NetControl;

public abstract class IradioPlaybackBase  extends Iradio.IradioViewBase {
	protected NetControl mNetControl;
	protected boolean isMuteStatusUpdating;

	public IradioPlaybackBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IradioPlaybackBase(Context context) {
		super(context);
	}
}
