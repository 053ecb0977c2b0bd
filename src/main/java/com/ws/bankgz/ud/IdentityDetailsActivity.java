/*
 * Shows the identity-card fields carried in the "udidResult" extra in editable boxes, lets the
 * user correct them, and hands the edited object back to the caller. onCreate reads the extra,
 * then initData copies the object's eight values into the string fields through getInformation and
 * fills each EditText with that value as both its text and its hint. On submit, modifyInformation
 * writes every box back into the same UDIDResult, and submitInformation returns it under
 * "mUdidResult" with result code 2. UploadInfoActivity waits for exactly that pair of request code
 * 4 and result code 2.
 */
package com.ws.bankgz.ud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ws.app.base.activity.CommonActivity;
import com.ws.bankgz.R;
import com.ws.bankgz.bean.UDIDResult;

/**
 * 二要素鉴别
 */
public class IdentityDetailsActivity extends CommonActivity {
    private EditText etAddress;
    private EditText etOrgan;
    private EditText etDateBirth;
    private EditText etGender;
    private EditText etName;
    private EditText etNumber;
    private EditText etEffective;
    private EditText etNational;
    private Button btnSubmit;
    private String addr_card;
    private String branch_issued;
    private String date_birthday;
    private String flag_sex;
    private String mIdName;
    private String mIdNo;
    private String start_card;
    private String state_id;
    private UDIDResult mUdidResult;
    private TextView tv_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_details);
        // The caller must supply this extra, because getInformation reads from mUdidResult with no
        // null check.
        mUdidResult = (UDIDResult) getIntent().getSerializableExtra("udidResult");
        // initData writes into the EditText fields, so initView must already have bound them
        // before this call.
        initData();

    }

    @Override
    protected void initView() {
            super.initView();
            etAddress = (EditText) findViewById(R.id.et_address);
            etOrgan = (EditText) findViewById(R.id.et_organ);
            etDateBirth = (EditText) findViewById(R.id.et_date_birth);
            etGender = (EditText) findViewById(R.id.et_gender);
            etName = (EditText) findViewById(R.id.et_name);
            etNumber = (EditText) findViewById(R.id.et_number);
            etEffective = (EditText) findViewById(R.id.et_effective);
            etNational = (EditText) findViewById(R.id.et_national);
            btnSubmit = (Button) findViewById(R.id.btn_submit);
            tv_str = (TextView) findViewById(R.id.tv_str);
        // Selecting the TextView is what lets a marquee ellipsize scroll, if the layout sets one.
        tv_str.setSelected(true);
        }

    private void initData() {
        getInformation();
        etAddress.setText(addr_card);
        etOrgan.setText(branch_issued);
        etDateBirth.setText(date_birthday);
        etGender.setText(flag_sex);
        etName.setText(mIdName);
        etNumber.setText(mIdNo);
        etEffective.setText(start_card);
        etNational.setText(state_id);

        // Each hint repeats the recognised value, so if the user clears a box the original value
        // still shows faintly as a guide.
        etAddress.setHint(addr_card);
        etOrgan.setHint(branch_issued);
        etDateBirth.setHint(date_birthday);
        etGender.setHint(flag_sex);
        etName.setHint(mIdName);
        etNumber.setHint(mIdNo);
        etEffective.setHint(start_card);
        etNational.setHint(state_id);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改信息
                modifyInformation();
                //重新获取信息
                getInformation();
                //提交信息
                submitInformation();
            }
        });
    }

    private void submitInformation() {
        Intent intent = getIntent();
        intent.putExtra("mUdidResult", mUdidResult);
        // Result code 2 is the value UploadInfoActivity.onActivityResult checks before it reads
        // "mUdidResult" and calls checkID. The launching intent is reused as the result data, and
        // the outgoing key differs from the incoming "udidResult".
        setResult(2, intent);
        finish();
    }

    /**
     * Overwrites the object in place rather than building a new one. A box left empty becomes an
     * empty string, not null.
     */
    private void modifyInformation() {
        mUdidResult.setAddr_card(etAddress.getText().toString());
        mUdidResult.setBranch_issued(etOrgan.getText().toString());
        mUdidResult.setDate_birthday(etDateBirth.getText().toString());
        mUdidResult.setFlag_sex(etGender.getText().toString());
        mUdidResult.setId_name(etName.getText().toString());
        mUdidResult.setId_no(etNumber.getText().toString());
        mUdidResult.setStart_card(etEffective.getText().toString());
        mUdidResult.setState_id(etNational.getText().toString());
    }

    /**
     * Refreshes the cached strings from the object. Calling it after modifyInformation keeps them
     * equal to what the user typed.
     */
    private void getInformation() {
        addr_card = mUdidResult.getAddr_card();
        branch_issued = mUdidResult.getBranch_issued();
        date_birthday = mUdidResult.getDate_birthday();
        flag_sex = mUdidResult.getFlag_sex();
        mIdName = mUdidResult.getId_name();
        mIdNo = mUdidResult.getId_no();
        start_card = mUdidResult.getStart_card();
        state_id = mUdidResult.getState_id();
    }
}
