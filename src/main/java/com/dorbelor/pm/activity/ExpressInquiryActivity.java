/*
 * Collects an express company and a waybill number and opens ExpressInquiryResultActivity on a
 * tracking page URL built from both. Tapping the company label opens ExpressCompanyPopup, which is
 * given this activity's handler; a message with what 0 on that handler replaces the selected
 * company. On inquiry, the selected display name is mapped to a company code by getExpressCode and
 * put into the URL extra together with the waybill.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.common.AppCache;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.ClearEditText;
import com.dorbelor.pm.widget.ExpressCompanyPopup;

/**
 * 快递查询页面
 */
public class ExpressInquiryActivity extends BaseActivity implements View.OnClickListener{
	
	private Button inquiryButton;
	private TextView companyView;
	private ClearEditText waybillInput;
	/**快递公司默认为第一项*/
	private String company = AppCache.companyNames[0];
	
	public Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // A message with what 0 carries the chosen company name in obj and updates both the
	        // field and the label; other what values are ignored.
	        switch (msg.what) {
	        case 0:
	        	company = (String)msg.obj;
                companyView.setText(company);
	        	break;
	        }
	    }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_inquiry);
        findViewById(R.id.leftButton).setOnClickListener(this);
        ((TextView)findViewById(R.id.topbar_title)).setText(R.string.express_inquiry);
        companyView = (TextView)findViewById(R.id.tv_express_company);
        waybillInput = (ClearEditText)findViewById(R.id.edtTxt_waybill);
        inquiryButton = (Button)findViewById(R.id.btn_inquiry);
        inquiryButton.setOnClickListener(this);
        companyView.setOnClickListener(this);
        companyView.setText(AppCache.companyNames[0]);
    }

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.leftButton:
            finish();
            MCRPStudentApplication.getInstance().applyRightTransition(this);
            break;
	    
        case R.id.tv_express_company:
		    // The label's current text is passed to the popup along with the handler.
		    String expressCompany = companyView.getText().toString();
		    ExpressCompanyPopup popWindow = new ExpressCompanyPopup(this, handler, expressCompany);
		    popWindow.toggle(findViewById(R.id.ll_root_layout));
		    break;
		    
	    case R.id.btn_inquiry:
	    	
	    	String waybill = waybillInput.getText().toString();
	        // An empty waybill shows a toast and stops before any activity starts.
	        if(TextUtils.isEmpty(waybill)){
	        	Toast.makeText(this, "运单号不能为空", Toast.LENGTH_SHORT).show();
	        	break;
	        }
	    	
	        Intent versioncontentIntent = new Intent(this, ExpressInquiryResultActivity.class);
	        // The type parameter is the code from getExpressCode and postid is the waybill text
	        // appended as typed, without encoding.
	        versioncontentIntent.putExtra("Express_Inquiry_Result_Http_Url", "http://m.kuaidi100.com/index_all.html?type="+getExpressCode(company)+"&postid="+waybill);
	        startActivity(versioncontentIntent);
	        MCRPStudentApplication.getInstance().applyLeftTransition(this);
	    	break;
	    }
    }
	
    /**
     * Compares the name with AppCache.companyNames entries 0 through 10 in order and returns the
     * companyCodes entry at the first matching index, so both arrays must line up by index and
     * hold at least eleven entries; a match at index 3, for example, returns companyCodes[3]. A
     * name matching none of them returns the empty string.
     */
    public String getExpressCode(String expressCompanyName){
        String code = "";
        if (expressCompanyName.equals(AppCache.companyNames[0])) {
            code = AppCache.companyCodes[0];
        } else if (expressCompanyName.equals(AppCache.companyNames[1])) {
            code = AppCache.companyCodes[1];
        } else if (expressCompanyName.equals(AppCache.companyNames[2])) {
            code = AppCache.companyCodes[2];
        } else if (expressCompanyName.equals(AppCache.companyNames[3])) {
            code = AppCache.companyCodes[3];
        } else if (expressCompanyName.equals(AppCache.companyNames[4])) {
            code = AppCache.companyCodes[4];
        } else if (expressCompanyName.equals(AppCache.companyNames[5])) {
            code = AppCache.companyCodes[5];
        } else if (expressCompanyName.equals(AppCache.companyNames[6])) {
            code = AppCache.companyCodes[6];
        } else if (expressCompanyName.equals(AppCache.companyNames[7])) {
            code = AppCache.companyCodes[7];
        } else if (expressCompanyName.equals(AppCache.companyNames[8])) {
            code = AppCache.companyCodes[8];
        } else if (expressCompanyName.equals(AppCache.companyNames[9])) {
            code = AppCache.companyCodes[9];
        } else if (expressCompanyName.equals(AppCache.companyNames[10])) {
            code = AppCache.companyCodes[10];
        }
        return code;
    }
   
    
}
