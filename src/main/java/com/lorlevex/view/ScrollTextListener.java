package com.lorlevex.view;

import android.view.animation.Animation;
import android.widget.TextView;

final class ScrollTextListener implements Animation.AnimationListener {
	final Frame frame;
	final TextView fromView;
	final TextView toView;
	final int swapDirection;
	
	ScrollTextListener(Frame frame, TextView fromView, TextView toView, int swapDirection) {
		this.frame = frame;
		this.fromView = fromView;
		this.toView = toView;
		this.swapDirection = swapDirection;
	}
	
	/**
	 * Marks the frame free. If a start arrived while it was busy, it is replayed here with the
	 * views swapped and the stored direction.
	 */
	public final void onAnimationEnd(Animation animation) {
		frame.updateText(toView);
		frame.ready=true;
		if(frame.paused) {
			frame.startDelayedScroll(toView, fromView, frame.scrollPosition);
			frame.ready=false;
			frame.paused=false;
			frame.scrollPosition=0;
		}
	}
	
	public final void onAnimationRepeat(Animation animation) {
		
	}
	
	/**
	 * Only one scroll runs at a time. A start while busy is recorded in paused, and scrollPosition
	 * holds its direction (0 when nothing is pending).
	 */
	public final void onAnimationStart(Animation animation) {
		if(frame.ready) {
			frame.startDelayedScroll(fromView, toView, swapDirection);
			frame.ready=false;
			frame.scrollPosition=0;
			frame.paused=false;
		} else {
			// remember the request until the running animation ends
			frame.paused=true;
			frame.scrollPosition = swapDirection;
		}
	}
}
