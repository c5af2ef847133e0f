/*
 * Base class for the product-page floor holders. Each subclass binds a floor item into its view
 * binding, whose root is the holder's item view. The shared helpers give a floor a fixed colour
 * background with only its top corners rounded, and put a drawable on the right side of a text
 * view.
 */
package com.ch999.product.adapter.holder.base

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.ch999.lib.view.drawable.ShapeDrawableCreator
import com.ch999.product.data.ProDetailFloorBean

/** A floor of the product page, bound from its ProDetailFloorBean. */
abstract class ProDetailBaseHolder<VB : ViewBinding>(protected val binding: VB) : RecyclerView.ViewHolder(binding.root) {

    abstract fun bindData(item: ProDetailFloorBean)

    /** The floor's background gets the item's top corner radii. */
    fun applyFloorStyle(item: ProDetailFloorBean) {
        // Index 0 is the top-left radius and index 1 the top-right radius.
        val left = item.connerRadius[0].toFloat()
        val right = item.connerRadius[1].toFloat()
        itemView.background = ShapeDrawableCreator.createRoundRect(floatArrayOf(left, left, right, right, 0f, 0f, 0f, 0f), FLOOR_COLOR)
    }

    /**
     * The left, top and bottom compound drawables are cleared at the same time.
     */
    protected fun TextView.setRightIcon(resId: Int) = setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)

    protected fun TextView.setRightIconDrawable(drawable: Drawable?) =
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

    companion object {
        private const val FLOOR_COLOR = 0xFFF5F5F5.toInt()
    }
}
