/*
 * Receives WeChat SDK callbacks for this app. On creation it registers the app ID, listens for
 * WeChat's refresh broadcast to register again, and passes the launching intent to the API. Later
 * intents arrive through onNewIntent. Login and share responses become app broadcasts with a
 * success flag and, on success, an id, after which the activity finishes.
 */
package com.valvinor.music.wxapi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {


    /**
     * Built on first use, with signature checking turned on.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
    }

    private var broadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        regToWx()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.e("onNewIntent", "onNewIntent")
        setIntent(intent)
        // If the SDK reports that it did not handle the intent, the activity finishes at once.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    private fun regToWx() {
        api.registerApp("YOUR_WX_APP_ID")
        // Unregisters any earlier receiver before replacing it, so only one stays registered.
        broadcastReceiver?.apply {
            unregisterReceiver(this)
        }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                api.registerApp("YOUR_WX_APP_ID")
            }
        }
        // 将该app注册到微信
        registerReceiver(broadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        api.handleIntent(intent, this)
    }

    //微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(baseReq: BaseReq) {}

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(baseResp: BaseResp) {
        // errCode 0 means success. Only then is the auth code sent as "id", while "result" is
        // always set.
        if (baseResp is SendAuth.Resp) {
            sendBroadcast(Intent().apply {
                action = "wx_login_result"
                if (baseResp.errCode == 0) {
                    putExtra("id", baseResp.code)
                }
                putExtra("result", (baseResp.errCode == 0))
            })
        } else if (baseResp is SendMessageToWX.Resp) {
            // On success, share responses send the transaction string of the original request as
            // "id".
            sendBroadcast(Intent().apply {
                action = "wx_share_result"
                if (baseResp.errCode == 0) {
                    putExtra("id", baseResp.transaction)
                }
                putExtra("result", (baseResp.errCode == 0))
            })
        }
        // Finishes after every response, including types that neither branch matches.
        finish()
    }


}
