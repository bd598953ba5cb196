/*
 * A plain message dialog whose title and text come from arguments, as BaseActivity's feedback
 * click passes them; a missing argument leaves that part blank.
 */
package com.valvinor.music.frag

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows the "title" and "content" arguments with one OK button.
 */
class TipsDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString("title"))
            .setMessage(arguments?.getString("content"))
            .setPositiveButton("知道了", null)
            .create()
}
