/*
 * Lets the user edit a phone number passed in as the "phone" extra and returns it to the caller.
 * The right title-bar icon runs check and, when it passes, sets RESULT_OK with the text under
 * "phone" and finishes; the left icon just goes back.
 */
package com.peltavex.shop.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.peltavex.swifi.R;
import com.peltavex.swifi.activity.HkActivity;
import com.peltavex.swifi.util.ToastUtil;
import com.peltavex.swifi.view.LoginInputField;
import com.peltavex.swifi.view.TitleBar;

public class ChangePhoneNumActivity extends HkActivity {

    private TitleBar mTitleBar;
    private LoginInputField mInputFied;
    private EditText mEtPhoneNum;
    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the views are built so the field can be prefilled with mPhoneNum below.
        getIntentParams();

        setContentView(R.layout.activity_change_phone_num);

        mTitleBar = (TitleBar) findViewById(R.id.tb_change_phone);
        mInputFied = (LoginInputField) findViewById(R.id.lif_change_phone);

        mTitleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBar.setRightIcon(R.drawable.btn_white_bg_selector);
        mTitleBar.setRightIconVisibility(true);

        mTitleBar.setRightIcon(R.drawable.btn_right_save);
        mTitleBar.setRightIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (check()) {
                    backToOrderDetermine();
                }
            }
        });

        mEtPhoneNum = mInputFied.getEditText();
        mEtPhoneNum.setText(mPhoneNum);
        // Caps input at 11 characters; together with check's minimum of 7, an accepted number is 7
        // to 11 characters long.
        mEtPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
    }

    private void backToOrderDetermine() {
        // The returned value is the current field text, not the number originally passed in.
        mPhoneNum = mEtPhoneNum.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("phone", mPhoneNum);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getIntentParams() {
        mPhoneNum = getIntent().getStringExtra("phone");
    }

    public boolean check() {
        boolean result = false;
        String phoneNum = mEtPhoneNum.getText().toString();

        // Empty input gets the not-null toast, and for example "12345", with 5 characters, falls
        // below 7 and gets the length toast. Nothing else, such as digits only, is checked.
        if (phoneNum == null || phoneNum.equals("")) {
            ToastUtil.showToast(this, R.string.phone_num_not_null);
        } else if (phoneNum.length() < 7) {
            ToastUtil.showToast(this, R.string.phone_num_length_remind);
        } else {
            result = true;
        }

        return result;
    }
}
