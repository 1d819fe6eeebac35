/*
 * Shows a read-only screen with a top bar and a star rating built from the "score" extra passed in
 * the launching Intent. The left top-bar button closes the screen.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.score.ScoreLayout;

public class CommentGetActivity extends BaseActivity implements OnClickListener {

	private Button leftButton, rightButton;
	private TextView titleTextView;
	
	private ScoreLayout scoreLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_get_layout);
		
		titleTextView = (TextView) findViewById(R.id.topbar_title);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		
		titleTextView.setText("查看评价");
		leftButton.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the right button's space in the top bar's layout.
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		// If the caller put no "score" extra, the rating falls back to 0.
		double score = getIntent().getDoubleExtra("score", 0);
		
		scoreLayout = (ScoreLayout) findViewById(R.id.score_layout);
		// The Intent's score goes straight to the layout with no range check.
		scoreLayout.setupStars(R.drawable.star_uncheck, R.drawable.star_check, R.drawable.star_half_check, 5, score);
		scoreLayout.setClickEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// Only the left button has this listener registered, so any other view's click is ignored.
		if (v == leftButton) {
			finish();
		}
	}

}
