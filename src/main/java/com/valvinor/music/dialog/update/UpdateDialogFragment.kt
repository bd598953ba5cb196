package com.valvinor.music.dialog.update

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Arguments: must, content, url. Update opens the url; a forced update can't be dismissed.
 */
class UpdateDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val must = requireArguments().getBoolean("must")
        isCancelable = !must
        return AlertDialog.Builder(requireContext())
            .setTitle("发现新版本")
            .setMessage(requireArguments().getString("content"))
            .setPositiveButton("立即更新", null)
            .apply { if (!must) setNegativeButton("以后再说", null) }
            .create()
    }

    override fun onStart() {
        super.onStart()
        // Set here so the button doesn't close a forced update.
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requireArguments().getString("url"))))
            if (isCancelable) dismiss()
        }
    }
}
