/*
 * Lists the stored shopping plans from the view model's LiveData and swaps to an empty view when
 * there are none. Tapping a row opens ShoppingPlanEditActivity with that plan's id; the add button
 * opens it with no id, for a new plan. onResume asks the view model to reload, so edits made in
 * the editor show once the user returns.
 */
package com.fenvedex.njsqp.shoppingplan

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellevik.lib_base.base.BaseFragment
import com.norvovia.databinding.FragmentShoppingPlanBinding

class ShoppingPlanFragment : BaseFragment<ShoppingPlanViewModel, FragmentShoppingPlanBinding>() {

    /**
     * RecyclerView 的适配器，用于展示购物计划列表.
     */
    private lateinit var adapter: ShoppingPlanAdapter

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentShoppingPlanBinding {
        return FragmentShoppingPlanBinding.inflate(inflater, container, false)
    }

    /**
     * The adapter is lateinit, so initView must run before the first list arrives here.
     */
    override fun observeData() {
        // 观察数据变化，并更新列表和空状态
        viewModel.getPlans().observe(viewLifecycleOwner, Observer { plans ->
            adapter.updateItems(plans)
            // Exactly one of the list and the empty view is visible at a time.
            if (plans.isEmpty()) {
                binding.emptyView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.emptyView.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        })
    }

    override fun initView() {
        // 点击列表项，编辑该项目
        adapter = ShoppingPlanAdapter(emptyList()) { plan ->
            val intent = Intent(requireContext(), ShoppingPlanEditActivity::class.java)
            // The key must match what ShoppingPlanEditActivity.initData reads; without it the
            // editor opens in add mode.
            intent.putExtra("plan_id", plan.id)
            startActivity(intent)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter

        // 点击新增按钮，创建新计划
        binding.btnAdd.setOnClickListener {
            startActivity(Intent(requireContext(), ShoppingPlanEditActivity::class.java))
        }
    }
    override fun getViewModelClass() = ShoppingPlanViewModel::class.java

    override fun onResume() {
        super.onResume()
        setDataLoaded(false) // 重置标志位
        // Runs on every return to this screen, including after the editor finishes, so saves and
        // deletes made there are shown.
        viewModel.refreshPlans()
    }

}
