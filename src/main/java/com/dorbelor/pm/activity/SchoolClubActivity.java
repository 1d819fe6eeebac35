/*
 * Hosts a club list fragment under a title bar and offers a drop-down popup from the right button
 * with search and QR-scan entries. onCreate binds the views, builds the popup once in
 * initPopupWindow, then adds CircleListFragment to frame_layout. The right button toggles the
 * popup and the left button closes the screen. A successful result returned with request code 0 is
 * forwarded to QRCodeResultActivity.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.fragment.CircleListFragment;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.QrScanHelper;

public class SchoolClubActivity extends BaseActivity implements View.OnClickListener{

	@Bind(R.id.topbar_title)
	TextView topbarTitle;
	@Bind(R.id.leftButton)
	Button leftButton;
	@Bind(R.id.rightButton)
	Button rightButton;
	/**
	 * Built once in initPopupWindow during onCreate; togglePopupWindow and every popup entry
	 * listener dereference it, so it must exist before any click arrives.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_fragment);
		ButterKnife.bind(this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		rightButton.setBackgroundResource(R.drawable.ic_add);
		// The second visibility call wins, so the button ends up invisible with its listener and
		// icon still attached; an invisible view takes no taps.
		rightButton.setVisibility(View.INVISIBLE);
		topbarTitle.setText("校园社团");
		leftButton.setOnClickListener(this);
		// The popup is built before the fragment is added, so it already exists by the time any
		// click can reach togglePopupWindow.
		initPopupWindow();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frame_layout, new CircleListFragment()).commit();
	}
	
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.dialog_popup_more_circle, null);
		// The create entry is hidden, although a dismiss-only listener is still attached to it
		// below.
		rootView.findViewById(R.id.club_create).setVisibility(View.GONE);
		rootView.findViewById(R.id.club_search).setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each entry dismisses the popup first, so the popup is closed before the next
				// screen opens.
				popupWindow.dismiss();
				Intent intent = new Intent(SchoolClubActivity.this,SchoolClubSearchActivity.class);
				startActivity(intent);
				MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubActivity.this);
			}
		});
		rootView.findViewById(R.id.club_create).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		rootView.findViewById(R.id.club_scan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						QrScanHelper.openCaptureActivity(SchoolClubActivity.this);
						MCRPStudentApplication.getInstance().applyLeftTransition(SchoolClubActivity.this);
					}
				});
		popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A transparent background drawable lets a focusable, outside-touchable PopupWindow close
		// on an outside touch on older Android versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.PopupWindow_More_Animation);
	}


	private void togglePopupWindow() {
		if (!popupWindow.isShowing()) {
			// Drops down under the right button, shifted 28 pixels lower; a tap while it is
			// showing closes it instead.
			popupWindow.showAsDropDown(rightButton, 0, 28);
		} else {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			MCRPStudentApplication.getInstance().applyRightTransition(this);
			break;
		case R.id.rightButton:
			togglePopupWindow();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled: the "result" string extra is read from
		// the returned intent and passed on under the same key.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("result");
				Intent resultIntent = new Intent(this, QRCodeResultActivity.class);
				resultIntent.putExtra("result", result);
				startActivity(resultIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
