package com.lorlevex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Flips between two images: the image whose animation starts is shown, and when it ends it is
 * hidden and the other image starts its own animation.
 */
public final class FlipAnimationListener implements Animation.AnimationListener {
	private final ImageView front;
	private final ImageView back;
	private final Animation frontAnimation;
	private final Animation backAnimation;

	public FlipAnimationListener(ImageView front, ImageView back, Animation frontAnimation, Animation backAnimation) {
		this.front = front;
		this.back = back;
		this.frontAnimation = frontAnimation;
		this.backAnimation = backAnimation;
	}

	public final void onAnimationStart(Animation animation) {
		if (animation == frontAnimation) {
			front.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
		}
	}

	public final void onAnimationEnd(Animation animation) {
		if (animation == frontAnimation) {
			front.setVisibility(View.GONE);
			back.startAnimation(backAnimation);
		} else {
			back.setVisibility(View.GONE);
			front.startAnimation(frontAnimation);
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}
}
