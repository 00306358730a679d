/*
 * Choice screen started with userId and account_type in its intent, where the user either
 * registers a new account or links an existing one. Both buttons start a screen for result with
 * the extra "third" set to 1 under the same request code. onActivityResult then closes this screen
 * with REGISTER_ATY_RESULT_WIN.
 */
package com.cloud.grow.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.control.assist.ATYResultOrRequest;

import leaf.mo.extend.view.annotation.ViewInject;

public class ThridLoginSucActivity extends BaseHandlerActivity {
    @ViewInject(click = "click", id = R.id.ib_thirdloginsuc_topBack)
    private TextView ib_thirdloginsuc_topBack;
    @ViewInject(click = "click", id = R.id.register)
    private Button register;
    @ViewInject(click = "click", id = R.id.relevance)
    private Button relevance;
    private static final int FIND_WIN = 2455;
    private String userid;
    private String account_type;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_thridloginsuc;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initialized() {
        // Both values are kept only to pass on to FastRegesterActivity; a missing extra leaves its
        // field null.
        userid = getIntent().getStringExtra("userId");
        account_type = getIntent().getStringExtra("account_type");
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.ib_thirdloginsuc_topBack:
                defaultFinish();
                break;
            case R.id.register: // 注册
                // RegisterActivity gets only the "third" flag, not the user id or account type.
                Intent intent = new Intent(ThridLoginSucActivity.this, RegisterActivity.class);
                intent.putExtra("third", 1);
                startActivityForResult(intent, ATYResultOrRequest.THIRDLOGIN_ATY_REQUEST);
                break;
            case R.id.relevance: // 关联已有账户 fastregeter
                Intent intentregeter = new Intent(ThridLoginSucActivity.this, FastRegesterActivity.class);
                intentregeter.putExtra("third", 1);
                intentregeter.putExtra("userId", userid);
                intentregeter.putExtra("account_type", account_type);
                startActivityForResult(intentregeter, ATYResultOrRequest.THIRDLOGIN_ATY_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because the test is an OR, any result for THIRDLOGIN_ATY_REQUEST, including a cancel,
        // closes this screen with REGISTER_ATY_RESULT_WIN, and so does a THIRDLOGIN_ATY_RESULT_WIN
        // result under any other request code.
        if (requestCode == ATYResultOrRequest.THIRDLOGIN_ATY_REQUEST || resultCode == ATYResultOrRequest.THIRDLOGIN_ATY_RESULT_WIN) {
            setResult(ATYResultOrRequest.REGISTER_ATY_RESULT_WIN);
            defaultFinish();
        }
    }

    @Override
    protected void bindingData() {

    }

    @Override
    protected void receptionMessage(Message msg) {
        // Only NETWORK_NULL gets feedback; every other code is ignored here.
        switch (msg.what) {
            case NETWORK_NULL:
                showShortToast("网络没有连接,请连接后重试");
                break;

            default:
                break;
        }
    }
}
