/*
 * Builds the exit popup's view tree in code: a centred vertical column holding the question and a
 * row with two buttons. Both button listeners receive the popup activity.
 */
package com.lorlevex.view;

import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevex.activities.LorleVexExitPopupActivity;

/**
 * Builds the exit popup: a question and the Yes and No buttons on a rounded gradient background.
 */
public final class PopupLayoutFactory {
	/**
	 * backgroundColor must be a string Color.parseColor accepts, such as #336699, or an
	 * IllegalArgumentException is thrown.
	 */
	public static final LinearLayout buildPopupLayout(LorleVexExitPopupActivity activity, String backgroundColor) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(20, 20, 20, 20);
		// Eight radii, an x and a y for each of the four corners, all 10 px; with no inset the
		// shape is a filled rounded rectangle.
		float r = 10;
		layout.setBackgroundDrawable(new GradientBorderDrawable(new RoundRectShape(
				new float[] {r, r, r, r, r, r, r, r}, null, null), Color.parseColor(backgroundColor), Color.WHITE));

		TextView question = new TextView(activity);
		question.setTextColor(Color.WHITE);
		question.setTextSize(18);
		question.setGravity(Gravity.CENTER);
		question.setText("See more apps and offers before you leave?");
		layout.addView(question);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.CENTER);
		Button yes = new Button(activity);
		yes.setText("Yes");
		yes.setOnClickListener(new ExitYesClickListener(activity));
		buttons.addView(yes);
		Button no = new Button(activity);
		no.setText("No");
		no.setOnClickListener(new ExitNoClickListener(activity));
		buttons.addView(no);
		layout.addView(buttons);
		return layout;
	}
}
