/*
 * Shows an invitation-code explanation screen with no window title, takes its title bar text from
 * the launching Intent's "title" extra, and closes when the title bar's back icon is clicked.
 */
package com.peltavex.swifi.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.peltavex.swifi.R;
import com.peltavex.swifi.view.TitleBar;

/*邀请码说明界面*/
public class InvitationCodeDescriptionActivity extends HkActivity implements OnClickListener {

    private TitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invitation_code_description);

        mTitleBar = (TitleBar) findViewById(R.id.titlebar_activity_invitation_code_desc);
        mTitleBar.setTitle(getIntent().getStringExtra("title"));
        mTitleBar.setLeftIconClickListener(this);
    }

    public void onClick(View v) {
        // Clicks from any view other than the back icon do nothing.
        if (v.getId() == R.id.ivBack_titlebar_layout) {
            finish();
        }
    }
}
