/*
 * Asks the user to accept the policy; each button posts EventPolicy with its answer, and the
 * dialog closes.
 */
package com.valvinor.music.frag

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valvinor.music.event.EventPolicy
import org.greenrobot.eventbus.EventBus

/**
 * The privacy policy; the answer is posted as EventPolicy.
 */
class PolicyFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Not cancelable, so back and outside taps do nothing and only the two buttons close it.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle("用户协议与隐私政策")
            .setMessage("请您仔细阅读《用户协议》与《隐私政策》。我们会收集设备信息用于账号与安全，点击“同意”即表示您已阅读并同意全部条款。")
            .setPositiveButton("同意") { _, _ -> EventBus.getDefault().post(EventPolicy(true)) }
            .setNegativeButton("不同意") { _, _ -> EventBus.getDefault().post(EventPolicy(false)) }
            .create()
    }
}
