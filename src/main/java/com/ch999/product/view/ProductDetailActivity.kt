/*
 * The product page, as short as it can be: hosts the price floor, read with Gson from the JSON
 * of the Intent's "floor" extra, and is the floor's callback.
 */
package com.ch999.product.view

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ch999.product.adapter.holder.ProDetailPriceHolder
import com.ch999.product.data.ProDetailFloorBean
import com.ch999.product.data.ProDetailPriceBean
import com.ch999.product.data.ProductBuyTypeBean
import com.ch999.product.helper.ProductDetailHelper
import com.google.gson.Gson

/**
 * The activity is also the floor's callback, so the holder's clicks, buy-type changes and actions
 * come back here, and performAction runs each action at once.
 */
class ProductDetailActivity : AppCompatActivity(), ProductDetailHelper.Callback {
    private lateinit var price: ProDetailPriceBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is parsed as "{}", so price is never null, although any of its fields
        // may be.
        price = Gson().fromJson(intent.getStringExtra(EXTRA_FLOOR) ?: "{}", ProDetailPriceBean::class.java)
        // Countdowns measure the time since this stamp; without noCacheEntity there is nothing to
        // stamp.
        price.noCacheEntity?.localRetrieveTime = System.currentTimeMillis()
        // The single floor wraps the parsed price bean and keeps zero corner radii.
        val floor = ProDetailFloorBean(price)
        setContentView(RecyclerView(this).apply {
            setBackgroundColor(Color.LTGRAY)
            setPadding(24, 24, 24, 0)
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<ProDetailPriceHolder>() {
                // Exactly one floor is shown, and every bind gets the same floor object, so a
                // choice stored on the bean survives a rebind.
                override fun getItemCount() = 1

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    ProDetailPriceHolder(parent, this@ProductDetailActivity)

                override fun onBindViewHolder(holder: ProDetailPriceHolder, position: Int) = holder.bindData(floor)

                // Stopping the countdown when the holder is recycled stops a detached floor from
                // ticking.
                override fun onViewRecycled(holder: ProDetailPriceHolder) = holder.stopCountDown()
            }
        })
    }

    /** Dropping the adapter recycles the floor, which stops its countdown. */
    override fun onDestroy() {
        (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView).adapter = null
        super.onDestroy()
    }

    /** The discount-after-price detail of the bound price. */
    override fun onPriceClick() {
        // The discount is null when noCacheEntity or its discount is missing; the title then falls
        // back to the price text, and the dialog has no message.
        val discount = price.discountAfterPrice
        AlertDialog.Builder(this).setTitle(discount?.title ?: price.priceText).setMessage(discount?.detail).show()
    }

    override fun onBuyTypeChanged(item: ProductBuyTypeBean.ItemBean) {
        Toast.makeText(this, item.title, Toast.LENGTH_SHORT).show()
    }

    override fun performAction(action: () -> Unit) = action()

    companion object {
        const val EXTRA_FLOOR = "floor"
    }
}
