/*
 * An alert whose single confirm button just dismisses it; it stays cancelable, so back or an
 * outside tap also closes it.
 */
package com.valvinor.music.frag

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Tells the user that the login was lost.
 */
class LoginErrorDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle("登录失效")
            .setMessage("您的登录状态已失效，请重新登录")
            .setPositiveButton("确定", null)
            .create()
    }
}
