/*
 * A composite tab button that combines global LorleVex settings with XML attributes, builds a
 * Frame and a Badge child, and starts a ButtonConfigTask for the shared app key. Construction runs
 * init, which reads LorleVex values, then getAttrsValues, then setBadge. updateVisibility decides
 * whether the button shows, from network availability, the campaign size or test flag, and the
 * hidden flag. It reruns whenever the window becomes visible, and a NetworkStateReceiver
 * registered while attached is handed this view as its NetworkController. Sliding tab types
 * animate in and out, and clicks are forwarded to the Frame.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lorlevex.ConfigException;
import com.lorlevex.EnabledState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.NetworkController;
import com.lorlevex.animation.SlideAnimation;
import com.lorlevex.request.AdRequestManager;
import com.lorlevex.model.TabPosition;
import com.lorlevex.task.ButtonConfigTask;
import com.lorlevex.task.ConnectionCheckTask;
import com.lorlevex.util.ButtonIcon;
import com.lorlevex.util.CommonUtils;
import com.lorlevex.util.NetworkStateReceiver;
import com.lorlevex.util.Size;
import com.lorlevex.view.Badge;
import com.lorlevex.view.Frame;

public class LorleVexButton extends FrameLayout implements View.OnClickListener, NetworkController {
	private Badge badge;
	private Frame frame;
	private String badgeCorner;
	private TabPosition type;
	private ButtonIcon flipStyle;
	private ButtonIcon normalStyle;
	private ConnectionCheckTask connectionChecker;

	private Context context;
	/**
	 * Set from outside through setCampInfo. Outside test mode, a non-null value with positive
	 * width is one of the conditions for showing the button.
	 */
	private Size campInfo;
	private AttributeSet attrs;
	private NetworkStateReceiver connectionReceiver;
	/**
	 * Shared by every button. setAppKey keeps only the first non-null key, but init overwrites it
	 * whenever LorleVex reports a non-empty key.
	 */
	private static String appKey;

	private String headerColor;
	/**
	 * -1 means no size came from XML. parseSize can also yield -2 for wrap_content, and
	 * getLayoutSize only uses values of 0 or more.
	 */
	private int layoutHeight;
	private int layoutWidth;
	private int badgeSize = 0;
	private int badgeOffset = 0;
	private boolean hidden = false;
	private boolean badgeVisible;
	private boolean test;
	/**
	 * Cleared by updateVisibility whenever the button is shown; nothing else in this class reads
	 * it.
	 */
	private boolean needButtonUpdate = false;
	private String color;

	public LorleVexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		badgeVisible = true;
		type = TabPosition.DEFAULT;
		normalStyle = ButtonIcon.BTN_SQUARE_45;
		flipStyle = ButtonIcon.BTN_SQUARE_45_FLIP;
		layoutHeight = -1;
		layoutWidth = -1;
		badgeCorner = "left_top";
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public LorleVexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		badgeVisible = true;
		type = TabPosition.DEFAULT;
		normalStyle = ButtonIcon.BTN_SQUARE_45;
		flipStyle = ButtonIcon.BTN_SQUARE_45_FLIP;
		layoutHeight = -1;
		layoutWidth = -1;
		badgeCorner = "left_top";
		this.context = context;
		this.attrs = attrs;
		init();
	}

	/**
	 * Without an AttributeSet the attrs field stays null, so getAttrsValues runs against null
	 * attributes.
	 */
	public LorleVexButton(Context context) {
		super(context);
		badgeVisible = true;
		type = TabPosition.DEFAULT;
		normalStyle = ButtonIcon.BTN_SQUARE_45;
		flipStyle = ButtonIcon.BTN_SQUARE_45_FLIP;
		layoutHeight = -1;
		layoutWidth = -1;
		badgeCorner = "left_top";
		this.context = context;
		init();
	}

	/**
	 * Converts density-independent pixels with the resources' metrics and truncates the result: 10
	 * dp at a scale of 1.5 gives 15.
	 */
	private int dpToPx(float param) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, param, getResources().getDisplayMetrics());
	}

	/**
	 * Accepts the named or numeric layout constants, or a number followed by px, dp or dip. A px
	 * value is used as is, and a dp or dip value is converted, so "10dp" gives dpToPx(10). Any
	 * other non-null text, such as "12sp", returns 0.
	 */
	private int parseSize(String param) {
		if ("wrap_content".equals(param) || param.equals("-2")) {
			return ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if ("fill_parent".equals(param) || param.equals("-1")) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		if (param != null) {
			int px = param.indexOf("px");
			int dp = param.indexOf("dp");
			int dip = param.indexOf("dip");
			if (px != -1) {
				return Integer.parseInt(param.substring(0, px));
			} else if (dp != -1) {
				return dpToPx(Float.parseFloat(param.substring(0, dp)));
			} else if (dip != -1) {
				return dpToPx(Float.parseFloat(param.substring(0, dip)));
			}
			return 0;
		}
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Does nothing for non-sliding types. Otherwise it builds a translate animation from the
	 * type's slide-in or slide-out values with an accelerate-decelerate curve, makes the view
	 * visible so the motion can be seen, and starts it.
	 */
	private void animate(boolean visible) {
		if (!TabPosition.isSlide(type)) {
			return;
		}

		if (type == null) {
			throw new ConfigException("edge attribute is required in combination with sliding");
		}

		SlideAnimation slideAnimation;
		if (visible) {
			slideAnimation = type.getSlideInAnimation();
		} else {
			slideAnimation = type.getSlideOutAnimation();
		}
		TranslateAnimation anim = new TranslateAnimation(
				slideAnimation.getFromX(),
				slideAnimation.getToX(),
				slideAnimation.getFromY(),
				slideAnimation.getToY()
		);
		anim.setDuration(slideAnimation.getDuration());
		anim.setInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);

		this.setVisibility(VISIBLE);
		this.startAnimation(anim);
	}

    public static String getAppKey() {
        return appKey;
    }

	/**
	 * Order matters. LorleVex values are read first, XML attributes then override them, and setBadge
	 * builds the children with the resulting corner and badge visibility.
	 */
	private void init() {
		// Clicks anywhere on the button go to onClick, which hands them to the Frame child.
		this.setOnClickListener(this);
		LorleVex instance = LorleVex.getInstance(context);
		// Empty LorleVex values leave the current fields untouched, so the XML attributes read
		// next and the getters' defaults still apply.
		if (!"".equals(instance.getAppKey())) {
			LorleVexButton.appKey = instance.getAppKey();
		}
		if (!"".equals(instance.getHeaderColor())) {
			headerColor = instance.getHeaderColor();
		}
		if (!"".equals(instance.getButtonColor())) {
			color = instance.getButtonColor();
		}

		getAttrsValues();
		setBadge();
	}

	@Override
	public final void updateVisibility() {
		int visibility = this.getVisibility();
		// && binds tighter than ||, so test mode alone satisfies the middle condition. Otherwise
		// campInfo must be set with positive width and a key must exist. Network availability and
		// not being hidden are needed in either case.
		boolean showButton = CommonUtils.isNetworkAvailable(getContext())
				&& (campInfo != null && campInfo.getWidth() > 0 && appKey != null || test)
				&& !hidden;
		if (showButton) {
			// LorleVexPopup.setAppKey only starts a load while this state is ENABLED.
			LorleVexState.setState(EnabledState.ENABLED);
			if (needButtonUpdate) {
				needButtonUpdate = false;
			}
			// Sliding types animate in only when coming from a hidden state; a button that is
			// already visible just stays visible.
			if (visibility != View.VISIBLE && TabPosition.isSlide(type)) {
				animate(true);
			} else {
				this.setVisibility(View.VISIBLE);
			}
		} else {
			// animate(false) returns at once for non-sliding types, and either way the view ends
			// GONE.
			if (visibility != View.GONE) {
				animate(false);
			}
			this.setVisibility(View.GONE);
		}
	}

	public final String getColor() {
		// A null or empty colour is replaced by the default and stored, so later calls return the
		// same value.
		if (color == null || color.equals("")) {
			color = "#9e0b0f";
		}
		return color;
	}

	public final TabPosition getType() {
		return type;
	}

	public final String getHeaderColor() {
		if (headerColor == null || headerColor.equals("")) {
			headerColor = "#9e0b0f";
		}
		return headerColor;
	}

	public final boolean isTest() {
		return test;
	}

	public final int getBadgeSize() {
		return badgeSize;
	}

	public final int getBadgeOffset() {
		return badgeOffset;
	}

	public final ButtonIcon getNormalStyle() {
		return normalStyle;
	}

	public final ButtonIcon getFlipStyle() {
		return flipStyle;
	}

	public final ConnectionCheckTask getConnectionChecker() {
		return connectionChecker;
	}

	public final String getBadgeCorner() {
		return badgeCorner;
	}

	public void getAttrsValues() {
		int testIndex = CommonUtils.indexOfAttribute(attrs, "test");
		// Each attribute applies only when indexOfAttribute returns a value above zero; otherwise
		// the value from init or the constructor defaults stays.
		if (testIndex > 0) {
			test = attrs.getAttributeBooleanValue(testIndex, false);
		}

		int typeIndex = CommonUtils.indexOfAttribute(attrs, "type");
		if (typeIndex > 0) {
			type = TabPosition.fromLabel(attrs.getAttributeValue(typeIndex));
		}

		int colorIndex = CommonUtils.indexOfAttribute(attrs, "color");
		if (colorIndex > 0) {
			color = attrs.getAttributeValue(colorIndex);
		}

		int headerColorIndex = CommonUtils.indexOfAttribute(attrs, "headerColor");
		if (headerColorIndex > 0) {
			this.setHeaderColor(attrs.getAttributeValue(headerColorIndex));
		}

		int appKeyIndex = CommonUtils.indexOfAttribute(attrs, "app_key");
		if (appKeyIndex > 0) {
			// Goes through setAppKey, so the key is stored only if none is set yet, and a
			// ButtonConfigTask is started here as well as in setBadge.
			this.setAppKey(attrs.getAttributeValue(appKeyIndex));
		}

		int badgeVisibleIndex = CommonUtils.indexOfAttribute(attrs, "isBadgeVisible");
		if (badgeVisibleIndex > 0) {
			this.setBadgeVisibility(attrs.getAttributeBooleanValue(badgeVisibleIndex, false));
		}

		int widthIndex = CommonUtils.indexOfAttribute(attrs, "layout_width");
		if (widthIndex > 0) {
			this.layoutWidth = parseSize(attrs.getAttributeValue(widthIndex));
		}

		int heightIndex = CommonUtils.indexOfAttribute(attrs, "layout_height");
		if (heightIndex > 0) {
			this.layoutHeight = parseSize(attrs.getAttributeValue(heightIndex));
		}

		// The corner follows the edge: a TOP tab, for example, puts the badge at left_bottom.
		// Types other than the four edges keep the previous corner, and an explicit badge_corner
		// attribute overrides either.
		if (TabPosition.TOP.equals(type)) {
			badgeCorner = "left_bottom";
		} else if (TabPosition.BOTTOM.equals(type)) {
			badgeCorner = "left_top";
		} else if (TabPosition.LEFT.equals(type)) {
			badgeCorner = "right_top";
		} else if (TabPosition.RIGHT.equals(type)) {
			badgeCorner = "left_top";
		}

		int cornerIndex = CommonUtils.indexOfAttribute(attrs, "badge_corner");
		if (cornerIndex > 0) {
			badgeCorner = attrs.getAttributeValue(cornerIndex);
		}
	}

	/**
	 * Starts from the density base size. An XML width of 0 or more replaces y and an XML height
	 * replaces x, then x and y are swapped for every type except TOP and BOTTOM. An mdpi LEFT tab
	 * with no XML size gets the base (90, 30) and returns (30, 90).
	 */
	public final Point getLayoutSize() {
		Point result = getBaseSize();
		if (layoutWidth >= 0) {
			result = new Point(result.x, layoutWidth);
		}
		if (layoutHeight >= 0) {
			result = new Point(layoutHeight, result.y);
		}
		// axes are swapped unless the tab sits on the top or bottom edge
		if (!TabPosition.BOTTOM.equals(type) && !TabPosition.TOP.equals(type)) {
			result = new Point(result.y, result.x);
		}
		return result;
	}

	/**
	 * Edge types get a wide shape and all other types a square. Low density and any density
	 * without a case give (0, 0).
	 */
	public final Point getBaseSize() {
		Point point = null;
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		if (TabPosition.BOTTOM.equals(type) || TabPosition.LEFT.equals(type) || TabPosition.RIGHT.equals(type)
				|| TabPosition.TOP.equals(type)) {
			switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					point = new Point(0, 0);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					point = new Point(90, 30);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					point = new Point(115, 35);
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					point = new Point(160, 50);
					break;
				default:
					point = new Point(0, 0);
					break;
			}
		} else {
			switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					point = new Point(0, 0);
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					point = new Point(45, 45);
					break;
				case DisplayMetrics.DENSITY_HIGH:
					point = new Point(60, 60);
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					point = new Point(80, 80);
					break;
				default:
					point = new Point(0, 0);
					break;
			}
		}
		return point;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			getContext().registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			Log.w("com.lorlevex", e.toString());
		}
	}

	@Override
	public void onClick(View view) {
		if (frame != null) {
			frame.performClick();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			getContext().unregisterReceiver(connectionReceiver);
			// Both steps share one try, so when unregistering throws IllegalArgumentException a
			// running connection checker is left uncancelled.
			if (connectionChecker != null && connectionChecker.getStatus().equals(AsyncTask.Status.RUNNING)) {
				connectionChecker.cancel(true);
			}
		} catch (IllegalArgumentException e) {
			Log.w("com.lorlevex", e.toString());
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			updateVisibility();
		}
	}

	/**
	 * The first non-null key is kept in the shared static field and reported as an install once;
	 * later keys are ignored. Every call, including those whose key is ignored, starts a
	 * ButtonConfigTask with the stored key.
	 */
	public final void setAppKey(String newAppKey) {
		if (LorleVexButton.appKey == null && newAppKey != null) {
			LorleVexButton.appKey = newAppKey;
			CommonUtils.reportAppInstall(getContext(), appKey);
		}

		ButtonConfigTask buttonConfigTask = new ButtonConfigTask(context, badge, this, test);
		buttonConfigTask.execute(new String[] { appKey });
	}

	public void setBadge() {
		// Clearing the children first keeps repeated calls from stacking Frame and Badge views,
		// and the connectivity receiver is replaced as well.
		this.removeAllViews();
		connectionReceiver = new NetworkStateReceiver(this);
		// Low density zeroes badge size and offset but keeps the current icon styles, and
		// densities without a case change nothing.
		switch (getContext().getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				badgeSize = 0;
				badgeOffset = 0;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				badgeSize = 20;
				badgeOffset = 40;
				normalStyle = ButtonIcon.BTN_SQUARE_45;
				flipStyle = ButtonIcon.BTN_SQUARE_45_FLIP;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				badgeSize = 27;
				badgeOffset = 25;
				normalStyle = ButtonIcon.BTN_SQUARE_65;
				flipStyle = ButtonIcon.BTN_SQUARE_65_FLIP;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				badgeSize = 35;
				badgeOffset = 20;
				normalStyle = ButtonIcon.BTN_SQUARE_80;
				flipStyle = ButtonIcon.BTN_SQUARE_80_FLIP;
				break;
		}

		frame = new Frame(context, this);
		addView(frame);
		badge = new Badge(context, this);
		addView(badge);
		badge.setBadgeCorner(badgeCorner);
		badge.setBadgeVisible(badgeVisible);

		ButtonConfigTask buttonConfigTask = new ButtonConfigTask(context, badge, this, test);
		buttonConfigTask.execute(new String[] { appKey });
	}

	/**
	 * Only updates the field; the Badge child receives it the next time setBadge runs.
	 */
	public void setBadgeVisibility(boolean newBadgeVisible) {
		badgeVisible = newBadgeVisible;
	}

	public void setBadgeVisible(boolean badgeVisible) {
		this.badgeVisible = badgeVisible;
	}

	public void setCampInfo(Size info) {
		campInfo = info;
	}

	public final void setColor(String color) {
		this.color = color;
	}

	public void setConnectionChecker(ConnectionCheckTask connectionChecker) {
		this.connectionChecker = connectionChecker;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setNeedButtonUpdate(boolean needButtonUpdate) {
		this.needButtonUpdate = needButtonUpdate;
	}

	public final void setTest(boolean test) {
		this.test = test;
	}

	public final void setType(TabPosition type) {
		this.type = type;
	}

	/**
	 * Only sliding types request a URL; other types get "" and keep their hidden flag. An empty
	 * answer hides the view and sets hidden, which keeps updateVisibility from showing it until a
	 * later non-empty URL clears the flag.
	 */
	public final String fetchAdUrl() {
		String adUrl = "";
		if (TabPosition.isSlide(type)) {
			AdRequestManager adRequestManager = AdRequestManager.getInstance(getContext());
			adUrl = adRequestManager.requestAdUrl(this);
			if (adUrl.equals("")) {
				this.setVisibility(View.GONE);
				hidden = true;
			} else {
				hidden = false;
			}
		}
		return adUrl;
	}
}
