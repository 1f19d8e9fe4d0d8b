package com.fenvedex.njsqp.shoppingplan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.vellevik.lib_base.base.BaseViewModel
import plan.ShoppingPlanBean
import plan.ShoppingPlanManager

/**
 * The shopping plans the list shows, read from ShoppingPlanManager's store on each refresh.
 */
class ShoppingPlanViewModel : BaseViewModel() {
    private val plans = MutableLiveData<List<ShoppingPlanBean>>()

    fun getPlans(): LiveData<List<ShoppingPlanBean>> = plans

    fun refreshPlans() {
        plans.value = ShoppingPlanManager.loadPlans()
    }
}
