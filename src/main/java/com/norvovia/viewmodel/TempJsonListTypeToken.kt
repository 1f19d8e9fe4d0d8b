package com.norvovia.viewmodel

import com.norvovia.bean.TempJsonBean
import com.google.gson.reflect.TypeToken

// Captures the generic type List<TempJsonBean> for deserialization.
class TempJsonListTypeToken : TypeToken<List<TempJsonBean>>()
