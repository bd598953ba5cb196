package com.valvinor.music.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecycleHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    // The adapter's contextData, set before each bind.
    var contextData: Any? = null

    abstract fun bindData(data: T, payload: String?)
}
