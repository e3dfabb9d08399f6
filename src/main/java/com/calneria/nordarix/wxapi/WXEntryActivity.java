/*
 * Receives WeChat OpenSDK results. onCreate creates the API object and hands it the launching
 * Intent, and the SDK then calls onReq or onResp on this activity. A successful login
 * authorization becomes a TextPairEvent posted on the default EventBus, with name "wechat" and the
 * auth code as its description. Cancel and denial show a short toast instead. The activity sets no
 * layout and closes after each response.
 */
package com.calneria.nordarix.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calneria.nordarix.event.TextPairEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast relies on the COMMAND_SENDAUTH check above, which marks this
                    // response as a SendAuth.Resp.
                    String code = ((SendAuth.Resp) resp).code;
                    TextPairEvent event = new TextPairEvent();
                    event.setDescription(code);
                    event.setName("wechat");
                    EventBus.getDefault().post(event);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
        // finish runs for every response type and error code, including the ones ignored above.
        this.finish();
    }
}
