/*
 * Sends a friend request through EMContactManager to the account passed in the "m_account" extra,
 * with a message typed by the user. Tapping the button shows a progress dialog that can't be
 * dismissed by touching outside it. addContact then runs on a new thread, and the result comes
 * back to the UI thread through runOnUiThread.
 */
package com.Alsavo.parttime.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Alsavo.parttime.ui.BaseAty;
import com.Alsavo.parttime.ui.R;
import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CheckingAty extends BaseAty {
    @ViewInject(R.id.checking_edit_content)
    public EditText checking_edit_content;
    private String toAddUsername;// 好友帐号
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_checking;
    }

    @Override
    protected void initialized() {
        // The starting Intent must carry extras containing "m_account"; that value is the account
        // the request goes to.
        toAddUsername = getIntent().getExtras().getString("m_account");
    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.checking_ftb})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // 弹出请勿未回复去掉按钮的对话框提示
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The contact call runs off the UI thread, so every dialog and view update inside it goes
        // through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String reason = checking_edit_content.getText().toString();
                    // An empty message is replaced with a fixed default invitation text.
                    if(reason.equals("")){
                        reason = "我们参加了帝兼职的同一个兼职，约上一起去呗~";
                    }
                    EMContactManager.getInstance().addContact(toAddUsername, reason);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            showTips(R.drawable.right_writh, getResources().getString(R.string.send_successful));
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();


    }

}
