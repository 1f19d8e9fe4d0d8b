package com.norvovia.jpush

import com.vellevik.lib_base.base.BaseViewModel

/** View model of JPushActivity, which only routes the click and finishes: it holds no state. */
class JPushViewModel : BaseViewModel()
