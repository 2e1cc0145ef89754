/*
 * Builds a badge view around a LorleVexButton and places it by the button's badge corner, and
 * every click on it is passed on to a ButtonChild. The button's type picks one of three contents:
 * a slide-type ticker of two stacked RotatingTextView items, a front and back image pair flipped
 * by Rotate3dAnimation, or a single static icon. The ticker cycles through the comma-separated
 * entries of fetchAdUrl via updateText. startScrollAnimation moves one item from its resting spot
 * off the edge, while startDelayedScroll brings the other in from the far edge to that same spot,
 * and both listeners receive this frame and the two views. Scroll distances and timings come from
 * measuring the text with the same bold, badge-size paint used to draw it.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVexState;
import com.lorlevex.animation.FlipAnimationListener;
import com.lorlevex.animation.Rotate3dAnimation;
import com.lorlevex.model.TabPosition;
import com.lorlevex.util.IconCache;
import com.lorlevex.widget.LorleVexButton;

public class Frame extends FrameLayout implements View.OnClickListener {
	
	/**
	 * Supplies the sizes, type, text and badge settings that the methods below read on each call.
	 */
	private LorleVexButton button;
	private ButtonChild buttonChild;
	private ImageView frontImage;
	private ImageView backImage;
	private Animation frontAnimation, backAnimation;
	/**
	 * Holds the two ticker views and exists only for slide types, so applyTextPadding and the true
	 * branch of updateText need it set.
	 */
	private FrameLayout textContainer;
	/**
	 * Built only after both flip animations exist, because it takes them as arguments, so it is
	 * still null while createFlipAnimation runs.
	 */
	private FlipAnimationListener flipListener;
	
	private Context context;
	boolean ready = true;
	boolean pending = false;
	int pendingDelay = 0;
	
	/**
	 * Comma-separated entries of the button's fetchAdUrl string, so "A,B" gives {"A","B"} and an
	 * empty string gives one empty entry; it is filled before init because init's updateText calls
	 * read it.
	 */
	final String[] texts;
	/**
	 * Index of the entry shown last; starting at -1 makes the first updateText call pick entry 0.
	 */
	private int textIndex = -1;
	
	public Frame(Context context, LorleVexButton button) {
		super(context);
		this.context = context;
		this.button = button;
		texts = button.fetchAdUrl().split(",");
		init();
	}
	
	public Frame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		texts = button.fetchAdUrl().split(",");
		init();
	}
	
    public Frame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        texts = button.fetchAdUrl().split(",");
        init();
    }

	/**
	 * Builds a 500 ms accelerating quarter turn, from 0 to 90 degrees, around a centre taken from
	 * the image's layout params, so a 100x60 image turns about 50,30 and the params must be set
	 * first; fill-after leaves the image edge-on when it ends.
	 */
	private Animation createFlipAnimation(ImageView imageView) {

		float centerX = imageView.getLayoutParams().width / 2.0f;
		float centerY = imageView.getLayoutParams().height / 2.0f;

		Rotate3dAnimation animation = new Rotate3dAnimation(0, 90, centerX, centerY);
		animation.setDuration(500L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		// flipListener is still null on these first calls; the listener is attached again once it
		// has been built.
		animation.setAnimationListener(flipListener);

		return animation;
	}
	
    private void init() {
    	// Taps anywhere on the frame reach onClick.
    	setOnClickListener(this);
    	setPadding(0, 0, 0, 0);
    	setBackgroundColor(Color.TRANSPARENT);
    	LorleVexState.setState(EnabledState.ENABLED);
    	
		if (buttonChild == null)
			buttonChild = new ButtonChild(context, button);

		Point size = button.getBaseSize();
		// Added first, so the content views added later draw over it.
		addView(buttonChild);

		// Centred base-size params, used only by the image branches.
		LayoutParams layoutParam = new FrameLayout.LayoutParams(size.x, size.y);
		layoutParam.gravity = Gravity.CENTER;

		// A sliding tab shows the two-view text ticker instead of an image.
		if (TabPosition.isSlide(button.getType())) {
			RotatingTextView textView = new RotatingTextView(context, button, buttonChild);
			
			LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			textContainer = new FrameLayout(context);
			textView.setLayoutParams(layoutParams1);
			
			LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Also gives textContainer its padding and these same params, so textContainer must
			// already exist; textView2 then shares this params object.
			applyTextPadding(layoutParams2);
			textContainer.addView(textView);
			
			RotatingTextView textView2 = new RotatingTextView(context, button, buttonChild);

			textView2.setLayoutParams(layoutParams2);
			textContainer.addView(textView2);

			addView(textContainer);
			// Fills both items in turn and advances textIndex twice, so long text puts consecutive
			// entries in them; this must come before the scroll calls, which measure each view's
			// current text.
			updateText(textView);
			updateText(textView2);
			// textView leaves its resting spot after a 2 s pause, while textView2 (passed first
			// below) slides in from the far edge to that same spot after the same 2 s; both items
			// start hidden.
			startScrollAnimation(textView, textView2);
			textView.setVisibility(View.INVISIBLE);
			textView2.setVisibility(View.INVISIBLE);
			startDelayedScroll(textView2, textView, 0);
        } else {
        	
			View imageView;
			if (TabPosition.ROTATING.equals(button.getType())) {
				// The container takes the centred base-size params, and both images share one
				// params object of the same size.
				FrameLayout container = new FrameLayout(context);
				imageView = container;
				imageView.setLayoutParams(layoutParam);
				
				frontImage = new ImageView(context);
				backImage = new ImageView(context);
				LayoutParams imageParams = new FrameLayout.LayoutParams(button.getBaseSize().x, button.getBaseSize().y);
				imageParams.gravity = Gravity.CENTER;
				frontImage.setLayoutParams(imageParams);
				backImage.setLayoutParams(imageParams);
				
				IconCache.getInstance(context).setIcon(button.getNormalStyle(), frontImage);
				IconCache.getInstance(context).setIcon(button.getFlipStyle(), backImage);
				
				container.addView(frontImage);
				container.addView(backImage);
				
				// Both images start GONE and only the front flip is started; the listener gets
				// both images and both animations.
				frontImage.setVisibility(View.GONE);
				backImage.setVisibility(View.GONE);
				
				frontAnimation = createFlipAnimation(frontImage);
				backAnimation = createFlipAnimation(backImage);
				
				flipListener = new FlipAnimationListener(frontImage, backImage, frontAnimation, backAnimation);
				// Attached again now that flipListener exists, replacing the null that was set
				// during creation.
				frontAnimation.setAnimationListener(flipListener);
				backAnimation.setAnimationListener(flipListener);
				
				frontImage.startAnimation(frontAnimation);
			} else {
				imageView = new ImageView(context);
				imageView.setLayoutParams(layoutParam);
				IconCache.getInstance(context).setIcon(button.getNormalStyle(), imageView);
				imageView.setVisibility(View.VISIBLE);
			}
			addView(imageView);
		}
        		
		// The frame uses the button's layout size and sits opposite its badge corner, so
		// "left_top" pins it to the bottom right; a value that matches none of the eight names
		// leaves gravity unset.
		LayoutParams frameParams = new FrameLayout.LayoutParams(button.getLayoutSize().x, button.getLayoutSize().y);

		if (button.getBadgeCorner().equals("left_top")) {
			frameParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		} else if (button.getBadgeCorner().equals("right_top")) {
			frameParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		} else if (button.getBadgeCorner().equals("left_bottom")) {
			frameParams.gravity = Gravity.RIGHT | Gravity.TOP;
		} else if (button.getBadgeCorner().equals("right_bottom")) {
			frameParams.gravity = Gravity.LEFT | Gravity.TOP;
		} else if (button.getBadgeCorner().equals("top")) {
			frameParams.gravity = Gravity.BOTTOM;
		} else if (button.getBadgeCorner().equals("right")) {
			frameParams.gravity = Gravity.LEFT;
		} else if (button.getBadgeCorner().equals("bottom")) {
			frameParams.gravity = Gravity.TOP;
		} else if (button.getBadgeCorner().equals("left")) {
			frameParams.gravity = Gravity.RIGHT;
		}
		setLayoutParams(frameParams);
    }
    
    /**
     * Centres the given params and gives textContainer 3 px padding, with -3 on the bottom for a
     * TOP tab or on the left for a LEFT tab, then applies the params to textContainer; other types
     * keep the old padding.
     */
    private void applyTextPadding(LayoutParams layoutParams) {
		layoutParams.gravity = Gravity.CENTER;
		if (TabPosition.TOP.equals(button.getType())) {
			textContainer.setPadding(3, 3, 3, -3);
		} else if (TabPosition.BOTTOM.equals(button.getType())) {
			textContainer.setPadding(3, 3, 3, 3);
		} else if (TabPosition.LEFT.equals(button.getType())) {
			textContainer.setPadding(-3, 3, 3, 3);
		} else if (TabPosition.RIGHT.equals(button.getType())) {
			textContainer.setPadding(3, 3, 3, 3);
		}	
		textContainer.setLayoutParams(layoutParams);
    }

	/**
	 * Scrolls textView1 out after a 2 s pause. The scroll length is the layout height for LEFT and
	 * RIGHT tabs and the layout width otherwise.
	 */
	final void startScrollAnimation(final TextView textView1, final TextView textView2) {
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(button.getBadgeSize());
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		String text = textView1.getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		int scrollLength;
		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			scrollLength = button.getLayoutSize().y;
		} else {
			scrollLength = button.getLayoutSize().x;
		}
		int startPoint = 0;
		int endPoint = 0;

		// Text that fits inside 3 px margins starts centred: a length of 100 and a width of 40
		// give a start of 27 and an end of -40, off the start edge, while RIGHT runs the other way
		// from 24 to 97. Longer text starts at the 3 px margin.
		if (bounds.width() <= scrollLength - 6) {
			if (TabPosition.LEFT.equals(button.getType())) {
				startPoint = scrollLength / 2 - bounds.width() / 2 - 3;
				endPoint = -bounds.width();
			} else if (TabPosition.RIGHT.equals(button.getType())) {
				startPoint = scrollLength / 2 - bounds.width() / 2 - 6;
				endPoint = scrollLength - 3;
			} else {
				startPoint = scrollLength / 2 - bounds.width() / 2 - 3;
				endPoint = -bounds.width();
			}
		} else {
			if (TabPosition.LEFT.equals(button.getType())) {
				startPoint = 3;
				endPoint = -bounds.width();
			} else if (TabPosition.RIGHT.equals(button.getType())) {
				startPoint = -bounds.width() - 9 + scrollLength;
				endPoint = scrollLength - 3;
			} else {
				startPoint = 3;
				endPoint = -bounds.width();
			}
		}
		Animation scrollTextAnimation;
		// Side tabs move along y and the others along x.
		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			scrollTextAnimation = new TranslateAnimation(0.0F, 0.0F, startPoint, endPoint);
		} else {
			scrollTextAnimation = new TranslateAnimation(startPoint, endPoint, 0, 0);
		}
		// getBadgeOffset works as milliseconds per pixel, so 67 px at 10 gives 670 ms.
		int absDistance = Math.abs(startPoint - endPoint);
		int durationScrollText = absDistance * button.getBadgeOffset();
		int durationShowNextText = 0;
		
		// Only text wider than the whole length delays the next item: a width of 150, a length of
		// 100 and an offset of 10 give (150-50)*10 = 1000 ms. Widths between length-6 and length
		// take the long path with no delay.
		if (bounds.width() > scrollLength) {
			durationShowNextText = (bounds.width() - (scrollLength / 2)) * button.getBadgeOffset();
		}
		scrollTextAnimation.setStartOffset(2000);
		scrollTextAnimation.setDuration(durationScrollText);
		scrollTextAnimation.setInterpolator(new LinearInterpolator());
		// The listener gets the two views in swapped order, plus the delay.
		ScrollTextListener listener = new ScrollTextListener(this, textView2, textView1, durationShowNextText);
		
		scrollTextAnimation.setAnimationListener(listener);
		// start the animation of first text item
		textView1.startAnimation(scrollTextAnimation);

    }
	
	/**
	 * Brings textView1 in from the far edge to the point where startScrollAnimation begins, so the
	 * next outgoing scroll starts where this one stops: a length of 100 and a width of 40 give 97
	 * to 27, or -46 to 24 for RIGHT.
	 */
	final void startDelayedScroll(final TextView textView1, final TextView textView2, int durationShowNextText) {
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(button.getBadgeSize());
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		String text = textView1.getText().toString();
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		int scrollLength;
		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			scrollLength = button.getLayoutSize().y;
		} else {
			scrollLength = button.getLayoutSize().x;
		}
		int startPoint = 0;
		int endPoint = 0;

		if (bounds.width() <= scrollLength - 6) {
			if (TabPosition.LEFT.equals(button.getType())) {
				startPoint = scrollLength - 3;
				endPoint = scrollLength / 2 - bounds.width() / 2 - 3;
			} else if (TabPosition.RIGHT.equals(button.getType())) {
				startPoint = -bounds.width() - 6;
				endPoint = scrollLength / 2 - bounds.width() / 2 - 6;
			} else {
				startPoint = scrollLength - 3;
				endPoint = scrollLength / 2 - bounds.width() / 2 - 3;
			}
		} else {
			if (TabPosition.LEFT.equals(button.getType())) {
				startPoint = scrollLength - 3;
				endPoint = 3;
			} else if (TabPosition.RIGHT.equals(button.getType())) {
				startPoint = -bounds.width() - 6;
				endPoint = -bounds.width() - 9 + scrollLength;
			} else {
				startPoint = scrollLength - 3;
				endPoint = 3;
			}
		}
		Animation scrollTextAnimation;
		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			scrollTextAnimation = new TranslateAnimation(0.0F, 0.0F, startPoint, endPoint);
		} else {
			scrollTextAnimation = new TranslateAnimation(startPoint, endPoint, 0, 0);
		}
		// Waits for the outgoing item's extra delay plus the same 2 s.
		scrollTextAnimation.setStartOffset(durationShowNextText + 2000);
		int absDistance = Math.abs(startPoint - endPoint);
		int durationScrollText = absDistance * button.getBadgeOffset();
		scrollTextAnimation.setDuration(durationScrollText);
		scrollTextAnimation.setInterpolator(new LinearInterpolator());
		// This listener gets the frame and the views in the order they were passed.
		DelayedScrollListener listener = new DelayedScrollListener(this, textView1, textView2);
		
		scrollTextAnimation.setAnimationListener(listener);
		// start the animation of second text item
		textView1.startAnimation(scrollTextAnimation);
    }
	
	/**
	 * Moves to the next entry, wrapping to 0 past the end and also when overflow makes the index
	 * negative. The choice depends on the width of the full unsplit string: if it is wider than
	 * the scroll length less 6 px, the view gets the trimmed current entry and the method returns
	 * true; otherwise the view gets the whole string, commas included, and the method returns
	 * false. The index advances in both cases.
	 */
	boolean updateText(final TextView textView) {

		textIndex++;

		if (textIndex > texts.length - 1 || textIndex < 0) {
			textIndex = 0;
		}
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(button.getBadgeSize());
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		String text = texts[textIndex];
		
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		int scrollLength;

		if (TabPosition.LEFT.equals(button.getType()) || TabPosition.RIGHT.equals(button.getType())) {
			scrollLength = button.getLayoutSize().y;
		} else {
			scrollLength = button.getLayoutSize().x;
		}
		
		String fullText = button.fetchAdUrl(); 
		textPaint.getTextBounds(fullText, 0, fullText.length(), bounds);
		if (bounds.width() > scrollLength - 6) {
			fullText = button.fetchAdUrl(); 
			textPaint.getTextBounds(fullText, 0, fullText.length(), bounds);
			
			// Applying the padding again also resets textContainer to the button's layout size.
			LayoutParams layoutParam = new FrameLayout.LayoutParams(button.getLayoutSize().x, button.getLayoutSize().y);
			applyTextPadding(layoutParam);
			textView.setText(texts[textIndex].trim());
			return true;
		} else {
			textView.setText(button.fetchAdUrl());	 
			return false; 
		}
		
  }

	/**
	 * Forwards the tap to buttonChild, so its click handling covers the whole frame.
	 */
	@Override
	public void onClick(View v) {
		buttonChild.performClick();
	}	

}
