/*
 * Listener for the end of a marquee run; onFinishMarquee is called once scrolling completes
 * without being cancelled.
 */
package com.zendanor.Cocoon.widget;

public interface MarqueeViewCallback {

    void onFinishMarquee();
}
