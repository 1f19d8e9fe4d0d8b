package com.norvovia.viewmodel

import com.norvovia.bean.TempJsonBean

// Captures the generic type List<TempJsonBean> for deserialization.
class TempJsonListTypeToken : x4.a_2<List<TempJsonBean>>()
