/*
 * RecyclerView adapter that renders ShoppingPlanBean rows through view binding and passes row taps
 * to onItemClick. Each bind sets the visibility of the image block, the expected time and the
 * remark in both branches, so a recycled row shows none of the previous item's sections.
 * updateItems replaces the whole list and rebinds every row.
 */
package com.fenvedex.njsqp.shoppingplan

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norvovia.databinding.ItemShoppingPlanBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import plan.ShoppingPlanBean

/**
 * data is replaced only through updateItems.
 */
class ShoppingPlanAdapter(
    private var data: List<ShoppingPlanBean>,
    private val onItemClick: (ShoppingPlanBean) -> Unit,
) : RecyclerView.Adapter<ShoppingPlanAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemShoppingPlanBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ShoppingPlanBean) {
            binding.tvName.text = item.name
            binding.tvQuantity.text = "数量: ${item.quantity}"
            binding.tvCategory.text = "分类: ${item.category}"

            // Only an empty path hides the image block; any other string is passed to Glide.
            if (item.imagePath.isNotEmpty()) {
                binding.layoutImage.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(item.imagePath)
                    .centerCrop()
                    .into(binding.ivImage)
            } else {
                binding.layoutImage.visibility = View.GONE
            }

            // Priorities outside 0 to 2 display the same as 0, which is low.
            binding    .tvPriority.text = when (item.priority) {
                0 -> "优先级: 低"
                1 -> "优先级: 中"
                2 -> "优先级: 高"
                else -> "优先级: 低"
            }

            val statusText = when (item.status) {
                0 -> "未购买"
                1 -> "已购买"
                2 -> "取消"
                else -> "未购买"
            }
            binding.tvStatus.text = statusText

            // Uses the same status cases as statusText, so the label and its background always
            // belong to the same status.
            val statusColor = when (item.status) {
                0 -> Color.parseColor("#FF9500")
                1 -> Color.parseColor("#34C759")
                2 -> Color.parseColor("#FF3B30")
                else -> Color.parseColor("#FF9500")
            }
            val bg = GradientDrawable().apply {
                // An 8dp radius converted to pixels; for example, at density 2.75 this is 22px.
                cornerRadius = 8f * binding.root.context.resources.displayMetrics.density
                setColor(statusColor)
            }
            binding.tvStatus.background = bg

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            // An expectTime of 0 or less means no time is set, and the row hides the view.
            if (item.expectTime > 0) {
                binding.tvExpectTime.text = "预计购买: ${sdf.format(Date(item.expectTime))}"
                binding.tvExpectTime.visibility = View.VISIBLE
                // A row is overdue only while its status is still 0 and the time has passed. A
                // purchased item with a past time keeps the normal text and colour, and the colour
                // is reset in both branches for recycled rows.
                if (item.status == 0 && System.currentTimeMillis() > item.expectTime) {
                    binding.tvExpectTime.setTextColor(Color.parseColor("#FF3B30"))
                    binding.tvExpectTime.text = "已过期: ${sdf.format(Date(item.expectTime))}"
                } else {
                    binding.tvExpectTime.setTextColor(Color.parseColor("#666666"))
                }
            } else {
                binding.tvExpectTime.   visibility = View.GONE
            }

            if (item.remark.isNotEmpty()) {
                binding.tvRemark.text = "备注: ${item.remark}"
                binding.tvRemark.visibility = View.VISIBLE
            } else {
                binding.tvRemark.visibility = View.GONE
            }

            // The listener is set again on every bind, so it captures the item bound now rather
            // than one from an earlier use of this holder.
            binding.root.setOnClickListener { onItemClick(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView adds the item view itself.
        val binding = ItemShoppingPlanBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    fun updateItems(newData: List<ShoppingPlanBean>) {
        data = newData
        // Rebinds every row without item animations, since no position information is given.
        notifyDataSetChanged()
    }
}
