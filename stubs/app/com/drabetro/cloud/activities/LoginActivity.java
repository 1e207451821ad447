// Stand-in for the sign-in service, which this build can't have: any non-blank name signs in. It
// stores the account under "account_info" and posts LoginAccountEntity for the "loginType" that
// asked.
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ahxmt.ahjwjc.R;
import com.alibaba.fastjson.JSON;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.LoginAccountEntity;

import de.greenrobot.event.EventBus;

/**
 * Builds its screen in code: a name field and one button. A blank name shows a toast and keeps the
 * activity open; a missing loginType counts as 0.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setHint(R.string.account_name);
        Button loginButton = new Button(this);
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(this);
        layout.addView(nameInput);
        layout.addView(loginButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtils.show(this, getString(R.string.account_name));
            return;
        }
        XmlUtils.getInstance(this).saveKey("account_info", JSON.toJSONString(new AccountEntity(name)));
        EventBus.getDefault().post(new LoginAccountEntity(true, getIntent().getIntExtra("loginType", 0)));
        finish();
    }
}
