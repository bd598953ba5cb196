/*
 * A padded TextView of the coin count, read again on every resume.
 */
package com.valvinor.music.frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valvinor.music.UserManager

/**
 * The coin count shown over the video page.
 */
class DragCoinsCountFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setPadding(24, 12, 24, 12) }

    /**
     * UserManager.coins is read only here, so a new count appears at the next resume.
     */
    override fun onResume() {
        super.onResume()
        (view as TextView).text = "金币 ${UserManager.coins}"
    }
}
