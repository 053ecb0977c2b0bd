/*
 * Collects a full name and ID number typed by the user and returns them to the caller. The
 * ll_finish area closes the screen without setting a result. The next-step button returns both
 * texts under "mIdName" and "mIdNo" with result code 3, which UploadInfoActivity forwards to
 * uploadName.
 */
package com.ws.bankgz.ud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ws.app.base.activity.CommonActivity;
import com.ws.bankgz.R;

public class IdentityInputActivity extends CommonActivity{
    private LinearLayout ll_finish;
    private EditText et_fullname;
    private EditText et_number;
    private Button btn_nextstep;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Panning keeps the focused field visible above the soft keyboard instead of resizing the
       // layout.
       getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_identity_input);
        initViews();
    }

    private void initViews() {
        ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });


        et_fullname = (EditText) findViewById(R.id.et_fullname);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_nextstep = (Button) findViewById(R.id.btn_nextstep);
        btn_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInformation();
            }
        });
    }

    /**
     * Empty boxes are returned as empty strings, and nothing here checks their format.
     */
    private void submitInformation() {
        Intent intent = getIntent();
        intent.putExtra("mIdName", et_fullname.getText().toString());
        intent.putExtra("mIdNo", et_number.getText().toString());
        // Result code 3 tells UploadInfoActivity this result came from manual entry. The details
        // screen uses the same request code 4, so the result code is the only way to tell the two
        // apart.
        setResult(3, intent);
        finish();
    }
}
