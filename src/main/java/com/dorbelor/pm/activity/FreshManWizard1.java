/*
 * First step of a two-screen wizard: it lists three payment choices, shows a hint toast when the
 * adapter reports an item checked, and on the next button passes the index of the checked item to
 * FreshManWizard2. The choices live in wizardItems, which the adapter and getCheckedIndex both
 * use, so the next step reads whatever checked state the adapter has written into those WizardInfo
 * objects. The back button and the next button both finish this screen, each with its own
 * transition.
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

public class FreshManWizard1 extends BaseActivity implements View.OnClickListener{

    @Bind(R.id.topbar_title)TextView topbarTitle;
    @Bind(R.id.info)TextView infoTV;
    @Bind(R.id.leftButton) Button leftButton;
    @Bind(R.id.listview) ListView listView;

    @Bind(R.id.next_tv)TextView nextTV;

    private FreshManWizrdAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; item 0 starts checked, so next works
     * without any tap.
     */
    private List<WizardInfo> wizardItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshman_wizard);
        // Must follow setContentView so the bound views exist; the field accesses below depend on
        // it.
        ButterKnife.bind(this);

        //初始化
        topbarTitle.setText("新生指南");
        infoTV.setText("选择交费方式");
        nextTV.setText("下一步");

        leftButton.setOnClickListener(this);
        nextTV.setOnClickListener(this);

        wizardItems.add(new WizardInfo("银行卡代扣", true));
        wizardItems.add(new WizardInfo("POS机划扣", false));
        wizardItems.add(new WizardInfo("助学贷款", false));
        setupList();
    }

    private void setupList(){
        // Later calls reuse the adapter and only refresh it, so the listener and setAdapter run
        // once.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }else{
            adapter = new FreshManWizrdAdapter(this,wizardItems);
            adapter.setOnItemCheckListener(new FreshManWizrdAdapter.OnItemCheckListener() {
                @Override
                public void onItemChecked(int position) {
                    // Positions match the order in which wizardItems were added in onCreate; any
                    // other position shows nothing.
                    switch (position) {
                        case 0:
                            ToastUtil.showDefaultToast(FreshManWizard1.this, "学校将自动从与录取通知书下发的银行卡中扣除学费", Toast.LENGTH_SHORT);
                            break;
                        case 1:
                            ToastUtil.showDefaultToast(FreshManWizard1.this, "为避免在报到日交费拥挤，影响注册，请尽量选择银行卡划扣交费", Toast.LENGTH_SHORT);
                            break;
                        case 2:
                            ToastUtil.showDefaultToast(FreshManWizard1.this, "请查看新生指南中的“助学贷款须知”，并按指引准备相关材料", Toast.LENGTH_SHORT);
                            break;
                    }
                }
            });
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
                    ToastUtil.showDefaultToast(this, "请选择缴费方式!", Toast.LENGTH_SHORT);
                    return;
                }

                Intent intent = new Intent(this, FreshManWizard2.class);
                // Sends the list index, 0 to 2, under the key id, which FreshManWizard2 reads back
                // with a default of 0.
                intent.putExtra("id",checkedIndex);
                startActivity(intent);

                finish();
                MCRPStudentApplication.getInstance().applyLeftTransition(this);
                break;
            }
        }
    }

    /**
     * Returns the first item with isChecked set, or -1 if none; for flags [false, true, true] it
     * returns 1.
     */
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
