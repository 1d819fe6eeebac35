/*
 * Builds the about screen by inflating its layout, then, once the view exists, fills the version
 * label and renders a QR code bitmap into the image view that loadQrCode reads from the field set
 * here.
 */
package com.dorbelor.pm.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelor.pm.util.AppInfoUtils;
import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.util.QrCodeUtils;

public class AboutFragment extends Fragment {
    private ImageView qrCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_edit_settingabouts_layout,
                container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView app_version = (TextView) view.findViewById(R.id.tv_app_version);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
        // A version name of "1.2" is shown as "V1.2".
        app_version.setText("V" + AppInfoUtils.getVersionName(getActivity()));
        loadQrCode();
    }

    private void loadQrCode() {
        try {
            Bitmap qrBitmap = QrCodeUtils.createQrBitmap("http://test.campus-portal.example/portal/view/school/download.html");
            qrCodeView.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
