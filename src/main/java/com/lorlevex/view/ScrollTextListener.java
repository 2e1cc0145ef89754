/*
 * Listeners on one Frame share its ready, pending and pendingDelay fields, so together they keep a
 * single scroll in flight. When a queued start is replayed, the two views trade places and the
 * texts keep alternating.
 */
package com.lorlevex.view;

import android.view.animation.Animation;
import android.widget.TextView;

final class ScrollTextListener implements Animation.AnimationListener {
	final Frame frame;
	final TextView fromView;
	final TextView toView;
	final int nextTextDelay;
	
	ScrollTextListener(Frame frame, TextView fromView, TextView toView, int nextTextDelay) {
		this.frame = frame;
		this.fromView = fromView;
		this.toView = toView;
		this.nextTextDelay = nextTextDelay;
	}
	
	/**
	 * Marks the frame free. If a start arrived while it was busy, it is replayed here with the
	 * views swapped and the stored delay.
	 */
	public final void onAnimationEnd(Animation animation) {
		frame.updateText(toView);
		frame.ready=true;
		if(frame.pending) {
			frame.startDelayedScroll(toView, fromView, frame.pendingDelay);
			// ready is cleared only after the replay call, so the replayed scroll counts as the
			// one in flight.
			frame.ready=false;
			frame.pending=false;
			frame.pendingDelay=0;
		}
	}
	
	public final void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * Only one scroll runs at a time. A start while busy is recorded in pending, and pendingDelay
	 * holds its delay (0 when nothing is pending).
	 */
	public final void onAnimationStart(Animation animation) {
		if(frame.ready) {
			frame.startDelayedScroll(fromView, toView, nextTextDelay);
			frame.ready=false;
			frame.pendingDelay=0;
			frame.pending=false;
		} else {
			// remember the request until the running animation ends
			frame.pending=true;
			// For example, a start with delay 3000 that arrives while busy leaves pending true and
			// pendingDelay 3000 until the running scroll ends.
			frame.pendingDelay = nextTextDelay;
		}
	}
}
