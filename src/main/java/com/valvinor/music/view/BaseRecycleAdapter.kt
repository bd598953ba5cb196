/*
 * Binds a list to a RecyclerView using one layout. onCreateViewHolder inflates that layout and
 * builds the holder class by reflection. Both bind paths copy contextData into the holder before
 * passing it the item at the position and the first payload.
 */
package com.valvinor.music.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.ParameterizedType

/**
 * Holders are made from the subclass's type argument H through its (View) constructor.
 */
abstract class BaseRecycleAdapter<T, H : BaseRecycleHolder<T>>(
    private val layout: Int,
    private val contextData: Any?
) : RecyclerView.Adapter<H>() {

    /**
     * The backing list for the adapter. getItemCount reads its size, and the caller must notify
     * the adapter after changing it.
     */
    val datas: MutableList<T> = ArrayList()

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Reads H as the second type argument of the direct subclass. The subclass must therefore
        // name H as a concrete class that has a public constructor taking one View.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<H>
        return type.getConstructor(View::class.java).newInstance(view)
    }

    override fun getItemCount() = datas.size

    /**
     * Sends the bind without payloads through the payload overload with an empty list, so bindData
     * receives a null payload.
     */
    override fun onBindViewHolder(holder: H, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: H, position: Int, payloads: MutableList<Any>) {
        holder.contextData = contextData
        // Only the first payload is passed on, and it is expected to be a String or absent.
        holder.bindData(datas[position], payloads.firstOrNull() as String?)
    }
}
