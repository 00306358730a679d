/*
 * Share screen: a tap on the shared button fetches a share code on a worker thread and, on
 * success, passes a title, content, link and picture to ThirdShare.showOnekeyshare. getCode posts
 * the raw reply string as code 1, code 3 after an exception, or NETWORK_NULL when no server
 * message instance exists. receptionMessage then checks the reply code and builds the link from
 * PubUtil.getShareInfo.
 */
package com.cloud.grow.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.grow.R;
import com.cloud.grow.activity.third.ThirdShare;
import com.cloud.grow.severs.ServersMessage;
import com.cloud.grow.utils.PubUtil;
import com.cloud.grow.vo.SharedInfo;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

public class TextShareActivity extends BaseHandlerActivity {

    @ViewInject(click = "click",id = R.id.shared)
    private Button btn;

    public void click(View v) {
        switch (v.getId()) {
            case R.id.shared :
                getCode();
                break;

            default :
                break;
        }
    }

    @Override
    protected void bindingData() {

    }

    @Override
    protected void receptionMessage(Message msg) {
        SharedInfo si;
        switch (msg.what) {
            case NETWORK_NULL :
                showShortToast("网络没有连接,请连接后重试");
                break;
            case 1 :
                String json = (String)msg.obj;
                // Only reply code 100 leads to sharing; any other code ends in the same failure
                // toast as codes 2 and 3.
                if (PubUtil.getCode(json) == 100) {
                    si = PubUtil.getShareInfo(json);
                    // The code is appended as a query parameter: a target with "?" after its first
                    // character already has a query, so "page?id=7" becomes "page?id=7&code=C",
                    // and "page" becomes "page?code=C". A "?" at index 0 is not counted, so such a
                    // target gets a second one.
                    if (si.getTarget().indexOf("?") > 0) {
                        ThirdShare.showOnekeyshare(si.getTitle(), si.getContent(), si.getTarget() + "&code="
                            + si.getCode(), si.getPic(), this);
                    } else {
                        ThirdShare.showOnekeyshare(si.getTitle(), si.getContent(), si.getTarget() + "?code="
                            + si.getCode(), si.getPic(), this);
                    }
                } else {
                    showShortToast("分享失败");
                }
                break;
            case 2 :
                showShortToast("分享失败");
                break;
            case 3 :
                showShortToast("分享失败");
                break;
            default :
                break;

        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.ashared;
    }

    @Override
    protected void setupViews() {

    }


    /**
     * 获取分享码
     */
    private void getCode() {
        startThread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();

                mMesg = appContext.getServersMsgInstance();
                if (mMesg != null) {
                    try {
                        // The raw reply is passed on unparsed; parsing happens on the UI thread in
                        // receptionMessage.
                        String str = ((ServersMessage)mMesg).getShardCode();
                        msg.obj = str;
                        msg.what = 1;
                    } catch (Exception e) {
                        ERR.printStackTrace(e);
                        msg.what = 3;
                    }

                } else {
                    msg.what = NETWORK_NULL;
                }

                // With no handler the result is dropped and receptionMessage never runs.
                if (uIHandler != null) {
                    uIHandler.sendMessage(msg);
                }
            }
        });
    }
}
