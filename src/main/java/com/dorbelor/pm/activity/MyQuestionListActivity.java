/*
 * Hosts a QuestionListFragment in own-posts mode under "my question" and "my answer" buttons. It
 * mirrors edits and deletions made on question detail screens into that list. Pending edits are
 * taken from static AppCache fields in onStart and cleared after use, so each edit is applied
 * once. Deletions come back as an activity result carrying Del_Type "Del_Question" and the
 * question id.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.fragment.QuestionListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;

public class MyQuestionListActivity extends BaseActivity implements View.OnClickListener {
	private Button myQuestionButton, myAnswerButton;
	private View myQuestionLine, myAnswerLine;
	private FragmentManager fragmentManager;
	private QuestionListFragment questionFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post_qa_notice_list);
		findViewById(R.id.leftButton).setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_title)).setText(R.string.my_question);
		
		myQuestionButton = (Button) findViewById(R.id.btn_my_question);
		myQuestionLine = findViewById(R.id.line_my_question);
		myAnswerButton = (Button) findViewById(R.id.btn_my_answer);
		myAnswerLine = findViewById(R.id.line_my_answer);
		myQuestionButton.setOnClickListener(this);
		myAnswerButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		questionFragment = new QuestionListFragment();
		// Own-post mode is set before the fragment is added to the content frame.
		questionFragment.setMyPost(true);
		fragmentTransaction.add(R.id.flyt_content, questionFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The update is applied only when both a nonzero id and a question object are pending.
		// Clearing them afterwards stops a later onStart from reapplying it.
		if (AppCache.updatedQuestionId != 0 && AppCache.updatedQuestion != null) {
			// The action string is set before the fragment call, so AppCache records that an
			// update of the user's own question took place.
			AppCache.questionAction = "Update_My_Question";
			questionFragment.replaceQuestion(AppCache.updatedQuestionId, AppCache.updatedQuestion);
			AppCache.updatedQuestionId = 0;
			AppCache.updatedQuestion = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 删除问题后从列表中移除
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Other Del_Type values, or none, leave the list unchanged.
			String delType = data.getStringExtra("Del_Type");
			if ("Del_Question".equals(delType)) {
				AppCache.questionAction = "Del_My_Question";
				// A result without Question_Id passes 0 to the fragment.
				questionFragment.removeQuestion(data.getLongExtra("Question_Id", 0));
			}
		}
	}
}
