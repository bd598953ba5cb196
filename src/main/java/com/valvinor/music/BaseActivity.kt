package com.valvinor.music

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.valvinor.io2MainSubBy
import com.valvinor.music.frag.TipsDialogFragment
import com.valvinor.music.repo.MusicApi

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        // Set by SplashActivity.go()
        var inited = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!inited) {
            // Opened before the splash ran: go through it, and it jumps back here.
            val jump = Intent(intent).setComponent(ComponentName(this, javaClass))
            startActivity(Intent(this, SplashActivity::class.java).putExtra("jump", jump))
            finish()
            return
        }
        doCreate(savedInstanceState)
    }

    abstract fun doCreate(savedInstanceState: Bundle?)

    val feedbackClick: (View) -> Unit = {
        TipsDialogFragment().apply {
            arguments = Bundle().apply {
                putString("title", "意见反馈")
                putString("content", "如有问题或建议，请发送邮件至 feedback@example.com")
            }
        }.show(supportFragmentManager, "feedback")
    }

    /**
     * WXEntryActivity broadcasts the login answer as wx_login_result; its code binds the account.
     */
    fun wxBindClick(activity: BaseActivity): (View) -> Unit = {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                activity.unregisterReceiver(this)
                val code = intent.getStringExtra("id") ?: return
                io2MainSubBy(MusicApi.bindWxCode(code)) {
                    if (it.isSuccess) UserManager.refresh()
                    else Toast.makeText(App.app, it.exception.message.toString(), Toast.LENGTH_LONG).show()
                }
            }
        }
        val filter = IntentFilter("wx_login_result")
        // Only a request that was sent gets an answer to wait for (the SDK refuses it when WeChat
        // is missing).
        val sent = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID").sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "bind"
        })
        if (sent) {
            // Android 14 wants the flag for app broadcasts; the sender is this app.
            if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else activity.registerReceiver(receiver, filter)
        }
    }
}
