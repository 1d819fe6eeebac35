/*
 * Second wizard step: it lists two reporting dates, and on the finish button shows a toast with
 * the payment index received from FreshManWizard1 and the checked date index, then closes. It
 * reuses the first step's layout and keeps checked state in wizardItems, the list the adapter is
 * given and getCheckedIndex scans; unlike the first step it sets no item-check listener.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.adapter.FreshManWizrdAdapter;
import cn.zenlatra.media.ToastUtil;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.WizardInfo;

import java.util.ArrayList;
import java.util.List;

public class FreshManWizard2 extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.topbar_title)TextView topbarTitle;
    @Bind(R.id.info)TextView infoTV;
    @Bind(R.id.leftButton) Button leftButton;
    @Bind(R.id.listview) ListView listView;
    @Bind(R.id.next_tv)TextView nextTV;

    private FreshManWizrdAdapter adapter;
    private List<WizardInfo> wizardItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshman_wizard);
        ButterKnife.bind(this);

        //初始化
        topbarTitle.setText("新生指南");
        infoTV.setText("选择报道日期");
        nextTV.setText("完成");

        leftButton.setOnClickListener(this);
        nextTV.setOnClickListener(this);

        // Item 0 starts checked, so getCheckedIndex returns 0 unless the adapter changes the
        // flags.
        wizardItems.add(new WizardInfo("2015年9月1日 ", true));
        wizardItems.add(new WizardInfo("2015年9月2日", false));
        setupList();
    }

    private void setupList(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else{
            adapter = new FreshManWizrdAdapter(this,wizardItems);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton: {
                finish();
                MCRPStudentApplication.getInstance().applyRightTransition(this);
                break;
            }
            case R.id.next_tv: {
                int checkedIndex = getCheckedIndex();
                if(checkedIndex == -1){
                    ToastUtil.showDefaultToast(this, "请选择报道日期!", Toast.LENGTH_SHORT);
                    return;
                }

                // Only reached with an index of 0 or above; -1 stops earlier with a toast.
                showResult(checkedIndex);
                break;
            }
        }
    }

    private void showResult(int checkedIndex){
        Intent intent = getIntent();
        if(intent != null){
            // Falls back to 0 when the extra is missing, which reads the same as choosing the
            // first payment item.
            int id = intent.getIntExtra("id",0);

            // Shows raw indices; for example, payment 1 and date 0 put the numbers 1 and 0 in the
            // text.
            ToastUtil.showDefaultToast(this,"交费方式:"+id + "报道日期：" + checkedIndex,Toast.LENGTH_SHORT);

            // Finishing sits inside the null check, so a null intent leaves the screen open.
            finish();
            MCRPStudentApplication.getInstance().applyLeftTransition(this);
        }
    }

    private int getCheckedIndex(){
        int index = -1;
        for (int i=0;i<wizardItems.size();i++){
            WizardInfo wizardInfo = wizardItems.get(i);
            if(wizardInfo.isChecked){
                index = i;
                break;
            }
        }
        return index;
    }
}
