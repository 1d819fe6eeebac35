/*
 * Shows three on/off switches for notification voice, vibration and auto-delete, each an ImageView
 * showing an open or closed image. When the activity is created, it reads the three flags from the
 * application's shared preferences and sets each image; voice and vibrate default to on,
 * auto-delete to off. Each click flips the cached flag, swaps the image, commits the flag under
 * the key it was read from, then calls the application's setNotifySettings. The flags and a single
 * editor are fields shared by the click handlers.
 */
package com.dorbelor.pm.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenlatra.base.BaseApplication;

import com.pelnodor.mcrp_student.R;

public class NotificationSettingFragment extends Fragment{

	private ImageView voiceImage;
	private ImageView vibrateImage;
	private ImageView autoDeleteImage;
	
	//shareprefences配置文件
	private SharedPreferences preferences;

	//true-open  false-close
	private boolean voiceEnabled;
	private boolean vibrateEnabled;
	//自动删除
	private boolean autoDeleteEnabled;
	//配置编辑文件
	private SharedPreferences.Editor editor;
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			return inflater.inflate(R.layout.fragment_edit_settingnotification_layout, container,false);
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// getView() returns the layout inflated in onCreateView, which exists by the time
			// onActivityCreated is called.
			voiceImage  = (ImageView) getView().findViewById(R.id.voice);
			vibrateImage = (ImageView) getView().findViewById(R.id.vibrate);
			autoDeleteImage = (ImageView) getView().findViewById(R.id.autodetele);
			
			preferences = BaseApplication.getInstance().getPreferences();
			
			// One editor is kept and reused by all three click handlers.
			editor = preferences.edit();
			
			voiceEnabled = preferences.getBoolean("isVoice", true);
			vibrateEnabled = preferences.getBoolean("isVibrate", true);
			autoDeleteEnabled = preferences.getBoolean("isAutodetele", false);
			
			if (voiceEnabled) {
				voiceImage.setImageResource(R.drawable.btn_open);
			}else {
				voiceImage.setImageResource(R.drawable.btn_close);
			}
			if (vibrateEnabled) {
				vibrateImage.setImageResource(R.drawable.btn_open);
			}else {
				vibrateImage.setImageResource(R.drawable.btn_close);
			}
			if (autoDeleteEnabled) {
				autoDeleteImage.setImageResource(R.drawable.btn_open);
			}else {
				autoDeleteImage.setImageResource(R.drawable.btn_close);
			}
			
			voiceImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//声音开关
					if (voiceEnabled) {
						voiceImage.setImageResource(R.drawable.btn_close);
						// Both branches negate the flag after setting the image, so the image
						// shown always matches the new value.
						voiceEnabled = !voiceEnabled;
					}else {
						voiceImage.setImageResource(R.drawable.btn_open);
						voiceEnabled = !voiceEnabled;
					}
					// commit() writes synchronously, so the new value is stored before
					// setNotifySettings is called.
					editor.putBoolean("isVoice", voiceEnabled).commit();
					BaseApplication.getInstance().setNotifySettings();
				}
			});
			vibrateImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//震动开关
					if (vibrateEnabled) {
						vibrateImage.setImageResource(R.drawable.btn_close);
						vibrateEnabled = !vibrateEnabled;
					}else {
						vibrateImage.setImageResource(R.drawable.btn_open);
						vibrateEnabled = !vibrateEnabled;
					}
					editor.putBoolean("isVibrate", vibrateEnabled).commit();
					BaseApplication.getInstance().setNotifySettings();
				}
			});
			
			autoDeleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//自动删除开关
					if (autoDeleteEnabled) {
						autoDeleteImage.setImageResource(R.drawable.btn_close);
						autoDeleteEnabled = !autoDeleteEnabled;
					}else {
						autoDeleteImage.setImageResource(R.drawable.btn_open);
						autoDeleteEnabled = !autoDeleteEnabled;
					}
					// This key must match the one read in onActivityCreated, spelling included.
					editor.putBoolean("isAutodetele", autoDeleteEnabled).commit();
					BaseApplication.getInstance().setNotifySettings();
				}
			});
		}
		
}
