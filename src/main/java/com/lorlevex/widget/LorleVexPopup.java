package com.lorlevex.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lorlevex.EnabledState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexState;
import com.lorlevex.task.AdLoadTask;
import com.lorlevex.util.CommonUtils;

/**
 * View whose only job is to start an ad load from setAppKey. The constructors that take attributes
 * load only when an app_key attribute is present.
 */
public final class LorleVexPopup extends View {
	private static String appKey;
	private String headerColor;
	private Context context;
	private boolean testMode;

	public LorleVexPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		headerColor = "#9e0b0f";
		this.context = context;
		readAttributes(attrs);
	}

	public LorleVexPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerColor = "#9e0b0f";
		this.context = context;
		readAttributes(attrs);
	}

	public LorleVexPopup(Context context) {
		super(context);
		headerColor = "#9e0b0f";
		this.context = context;
		readAttributes(null);
		setAppKey(LorleVex.getInstance(context).getAppKey());
	}

    public LorleVexPopup(Context context, String appKey) {
        super(context);
        headerColor = "#9e0b0f";
        this.context = context;
        readAttributes(null);
        setAppKey(appKey);
    }

	private void readAttributes(AttributeSet attrs) {
		LorleVex instance = LorleVex.getInstance(context);
		if (!"".equals(instance.getAppKey())) {
			LorleVexPopup.appKey = instance.getAppKey();
		}
		if (!"".equals(instance.getHeaderColor())) {
			this.headerColor = instance.getHeaderColor();
		}
		int testIndex = CommonUtils.indexOfAttribute(attrs, "test");
		if (testIndex > 0) {
			this.testMode = attrs.getAttributeBooleanValue(testIndex, false);
		}
		int headerColorIndex = CommonUtils.indexOfAttribute(attrs, "headerColor");
		if (headerColorIndex > 0) {
			this.headerColor = attrs.getAttributeValue(headerColorIndex);
		}
		// Because the LorleVex key was already stored above, an XML key is ignored when LorleVex has
		// one, but the call still triggers a load attempt, with the test mode and colour read above.
		int appKeyIndex = CommonUtils.indexOfAttribute(attrs, "app_key");
		if (appKeyIndex > 0) {
			setAppKey(attrs.getAttributeValue(appKeyIndex));
		}
	}

	/**
	 * The first non-null key is stored and reported once. A load starts only with network and
	 * ENABLED state. The state is flipped to DISABLED first, so further calls start nothing until
	 * LorleVexButton.updateVisibility enables it again.
	 */
	public final synchronized void setAppKey(String newAppKey) {
		if (LorleVexPopup.appKey == null && newAppKey != null) {
			LorleVexPopup.appKey = newAppKey;
			CommonUtils.reportAppInstall(getContext(), LorleVexPopup.appKey);
		}

		if (CommonUtils.isNetworkAvailable(getContext()) && EnabledState.ENABLED.equals(LorleVexState.getState())) {
			LorleVexState.setState(EnabledState.DISABLED);
			Display display = ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
			// The rotation of the default display, handed to the load task.
			int displayOrientation = display.getOrientation();

            if (headerColor == null || headerColor.equals("")) {
                headerColor = "#9e0b0f";
            }

			AdLoadTask adLoadTask = AdLoadTask.create(context, this, testMode, headerColor, null, displayOrientation);
			if (!adLoadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
				adLoadTask.execute(new String[] { appKey });
			}
		}
	}

	public final void setHeaderColor(String color) {
		this.headerColor = color;
	}
}
