/*
 * A horizontal row of star images showing a score in whole, half and empty stars. setupStars
 * stores the three image resources, creates count stars and shows the initial score. While clicks
 * are enabled, tapping star i redraws the row with a score of i.
 */
package com.dorbelor.pm.widget.score;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 星级评分：count 颗星显示 score 分（整星、半星、空星），可点击时点第 i 颗星评为 i 分
 */
public class ScoreLayout extends LinearLayout {

	/**
	 * The resources are kept because showScore reads them on every tap.
	 */
	private int uncheckedRes, checkedRes, halfRes;
	private boolean clickEnabled = true;

	public ScoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setupStars(int uncheckedRes, int checkedRes, int halfRes, int count, double score) {
		this.uncheckedRes = uncheckedRes;
		this.checkedRes = checkedRes;
		this.halfRes = halfRes;
		removeAllViews();
		for (int i = 0; i < count; i++) {
			// The star's 1-based number, captured for its click handler.
			final int stars = i + 1;
			ImageView star = new ImageView(getContext());
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickEnabled) {
						// Redraws the row only; the tapped value is neither kept in a field nor
						// passed out.
						showScore(stars);
					}
				}
			});
			addView(star);
		}
		showScore(score);
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	private void showScore(double score) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(score >= i + 1 ? checkedRes : score >= i + 0.5 ? halfRes : uncheckedRes);
		}
	}
}
