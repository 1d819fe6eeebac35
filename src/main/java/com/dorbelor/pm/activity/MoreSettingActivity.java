/*
 * Shows the settings screen with rows for message settings, version update, cache clearing and
 * logout, and sends every tap through the single onClick switch, keyed on view id. Each onStart
 * recomputes the displayed cache size for the current user id through FileUtils and resets
 * cacheCleared. Until the screen starts again, that flag lets the clear-cache confirmation clear
 * the image caches only once. Back presses reuse the top-bar left button's click, so both leave
 * with the same finish and transition.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.AppInfoUtils;
import com.dorbelor.pm.util.FileUtils;
import com.dorbelor.pm.util.UpgradeManager;
import com.dorbelor.pm.widget.ActionSheetDialog;

/**
 * 更多设置界面：包括消息设置、版本更新、清除缓存、注销
 */

public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton; // 返回按钮
    private LinearLayout msgSettingLayout; // 消息设置
    private LinearLayout versionUpdateLayout; // 版本更新
    private LinearLayout clearCacheLayout; // 清除缓存
    private TextView versionText; // 版本
    private TextView cacheSizeText; // 缓存大小
    private Button logoutButton; // 注销
    /**
     * Text last shown in cacheSizeText; it is set to "0MB" after a clear instead of being
     * recomputed.
     */
    private String cacheSize;
    /**
     * Guard that makes repeated clear confirmations do nothing until onStart resets it.
     */
    private boolean cacheCleared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        backButton = (Button) findViewById(R.id.leftButton);
        ((TextView) findViewById(R.id.topbar_title)).setText("设置");
        // INVISIBLE rather than GONE, so the right button still takes its space and the top-bar
        // title keeps its position.
        findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);
        msgSettingLayout = (LinearLayout) findViewById(R.id.ll_msg_setting);
        versionUpdateLayout = (LinearLayout) findViewById(R.id.ll_version_update);
        clearCacheLayout = (LinearLayout) findViewById(R.id.ll_clear_cache);
        versionText = (TextView) findViewById(R.id.version);
        String versionName = AppInfoUtils.getVersionName(this);
        // When no version name is returned, the layout's default text for the version view stays.
        if (!TextUtils.isEmpty(versionName)) {
            versionText.setText(versionName);
        }
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        logoutButton = (Button) findViewById(R.id.logout);

        msgSettingLayout.setOnClickListener(this);
        versionUpdateLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible again, for example after returning
        // from SettingDetailActivity, so the size is refreshed then.
        cacheSize = FileUtils.getCacheSize(MCRPStudentApplication.getInstance().getCurrentUserId());
        cacheSizeText.setText(cacheSize);
        cacheCleared = false;
    }

    @Override
    public void onBackPressed() {
        // performClick sends the event to the leftButton case of onClick, so the hardware back key
        // also gets applyRightTransition.
        backButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftButton: // 返回按钮
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            break;
        case R.id.ll_version_update: // 版本更新
            UpgradeManager.getInstance().requestUpgradeInfo(this, true);
            break;
        case R.id.ll_clear_cache: // 清除缓存
            showClearCacheDialog();
            break;
        case R.id.ll_msg_setting: // 消息设置
            Intent msgSettingIntent = new Intent(this, SettingDetailActivity.class);
            // SettingDetailActivity reads the value 1 from the "setting_index" extra.
            msgSettingIntent.putExtra("setting_index", 1);
            startActivity(msgSettingIntent);
            MCRPStudentApplication.getInstance().applyLeftTransition(this);
            break;
        case R.id.logout: // 注销
            showLogoutDialog();
            break;

        default:
            break;
        }
    }

    public void showLogoutDialog() {
        ActionSheetDialog.showConfirmDialog(this, null, getString(R.string.dialog_logout_message), null, null,
                new ActionSheetDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                // logout(true) runs before the login screen starts; this activity is not finished
                // here.
                MCRPStudentApplication.getInstance().logout(true);

                Intent intent = new Intent(MoreSettingActivity.this, LoginByNumberActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }

        });
    }

    private void clearImageCache() {
        // Clears both the memory cache and the disk cache of the shared ImageLoader instance.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public void showClearCacheDialog() {
        ActionSheetDialog.showConfirmDialog(this, null, getString(R.string.dialog_clearmemory_message), null, null,
                new ActionSheetDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (!cacheCleared) {
                    clearImageCache();
                    // The label is set directly to "0MB" without calling FileUtils.getCacheSize
                    // again; the next onStart replaces it with a recomputed value.
                    cacheSizeText.setText("0MB");
                    cacheSize = "0MB";
                    cacheCleared = true;
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
