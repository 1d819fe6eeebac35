/*
 * Shows the QR code for the string passed in the "qrcode" extra, under a fixed title, with a back
 * button that closes the screen.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnodor.mcrp_student.R;
import cn.zenlatra.media.DisplayUtils;
import com.dorbelor.pm.util.QrCodeUtils;
import com.dorbelor.pm.main.MCRPStudentApplication;

/**
 * 社团二维码界面
 */
public class QRCodeActivity extends BaseActivity {

    @Bind(R.id.topbar_title)
    TextView topbarTitle;
    @Bind(R.id.leftButton)
    Button leftButton; //返回
    @Bind(R.id.iv_qr)
    ImageView qr_view;  //显示二维码的图像


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_layout);
        ButterKnife.bind(this);
        topbarTitle.setText("社团二维码");

        Intent intent = getIntent();
        if (null != intent) {
            // 250 dp is converted to pixels so the bitmap is the same physical size on any screen
            // density.
            int width = DisplayUtils.dpToPx(this, 250.0F);
            String qr_content = intent.getStringExtra("qrcode");
            qr_view.setImageBitmap(QrCodeUtils.createQrBitmapWithSize(qr_content, width));
        }
    }


    @OnClick(R.id.leftButton)
    public void exit(){
        finish();
        MCRPStudentApplication.getInstance().applyRightTransition(this);
    }

}
