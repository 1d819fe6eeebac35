/*
 * Hosts one of four post-editing fragments, chosen by the "Post_Index" intent extra, and forwards
 * the top bar's send button to that fragment's submit method. onCreate reads the extras, commits
 * the fragment into R.id.post_layout and wires both buttons. The same index drives both switches,
 * so the field filled in onCreate is the one the send handler calls. Leaving by the left button or
 * the back key finishes with the application's right transition.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.EditPostAlbumFragment;
import com.dorbelor.pm.fragment.EditPostAlbumFragment2;
import com.dorbelor.pm.fragment.PostEditTextFragment;
import com.dorbelor.pm.fragment.PostEditVideoFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class PostActivity extends BaseActivity {
	/**
	 * Only the field matching the post index is assigned; the other three stay null for the life
	 * of the activity.
	 */
	private PostEditTextFragment noticeFragment;
	private EditPostAlbumFragment activityFragment;
	private EditPostAlbumFragment2 secondHandFragment;
	private PostEditVideoFragment helpFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_layout);
		
		TextView topbar_title = (TextView)findViewById(R.id.topbar_title);
		topbar_title.setText("发帖");

		Button rightButton = (Button) findViewById(R.id.rightButton);
		Button leftButton = (Button) findViewById(R.id.leftButton);

		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText("发送");
		rightButton.setVisibility(View.VISIBLE);
		
		// When opened with "fromAct" true, the title is hidden but still takes its space, so the
		// buttons keep their places.
		boolean fromAct = getIntent().getBooleanExtra("fromAct", false);
		
		if (fromAct) {
			topbar_title.setVisibility(View.INVISIBLE);
		}
		
		// Defaults to 1, the text fragment, and is final so the send listener can read it. An
		// index outside 1 to 4 adds no fragment, and an empty transaction is committed.
		final int mPostIndex = getIntent().getIntExtra("Post_Index", 1);
		String mPostId = getIntent().getStringExtra("Post_Id");
		// The post id and status are passed unchanged to whichever fragment's newInstance is
		// chosen.
		int mPostStatus = getIntent().getIntExtra("Post_Status", 0);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		switch (mPostIndex) {
		case 1:
			noticeFragment = PostEditTextFragment.newInstance(mPostId,
					mPostStatus);
			ft.replace(R.id.post_layout, noticeFragment);
			break;
		case 2:
			activityFragment = EditPostAlbumFragment.newInstance(mPostId,
					mPostStatus);
			ft.replace(R.id.post_layout, activityFragment);
			break;
			
		case 3:
			secondHandFragment = EditPostAlbumFragment2.newInstance(mPostId,
					mPostStatus);
			ft.replace(R.id.post_layout, secondHandFragment);
			break;
		case 4:
			helpFragment = PostEditVideoFragment.newInstance(mPostId,
					mPostStatus);
			ft.replace(R.id.post_layout, helpFragment);
			break;
		}
		ft.commit();

		
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				MCRPStudentApplication.getInstance().applyRightTransition(PostActivity.this);
			}
		});
		
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (mPostIndex) {
				case 1:
					noticeFragment.submitPost();
					break;
				case 2:
					activityFragment.submitPost();
					break;
					
				case 3:
					// This fragment type exposes submit() rather than submitPost().
					secondHandFragment.submit();
					break;
				case 4:
					helpFragment.submitPost();
					break;
				}
				
			
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled, so a held key does not finish twice;
		// any other key returns false and is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			return true;
		}
		return false;
	}

}
