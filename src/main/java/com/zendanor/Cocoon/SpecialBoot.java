/*
 * A Boot variant that reports false from isContentView and leaves dispStartLoading empty. Once
 * boot has completed, doStart registers the app, DLNA and network callbacks and the
 * restricted-command filter with the service. It then starts device search unless the app is still
 * booting.
 */
package com.zendanor.Cocoon;

import android.os.Bundle;

public class SpecialBoot extends Boot {

	/* (non-Javadoc)
	 * @see com.zendanor.Cocoon.Boot#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState );
	}

	@Override
	public void doStart() {

		if (isBootCompleted()) {
			mService.registerCallback(mAppCallback);
			mService.registerCallback(mDLNACallback);
			mService.registerCallback(mNetCallback);
			mService.registerResitctCmdFilter(mNetCallback);
			if (mIsAppBooting == false) {
				startDeviceSearch();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.zendanor.Cocoon.Boot#dispStartLoading()
	 */
	@Override
	protected void dispStartLoading() {
    }
	/* (non-Javadoc)
	 * @see com.zendanor.Cocoon.Boot#isContentView()
	 */
	@Override
	protected boolean isContentView() {
		return false;
	}
}
