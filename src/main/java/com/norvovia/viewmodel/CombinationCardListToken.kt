/*
 * Keeps the full generic type List<CombinationCardBean> so Gson can parse card lists.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.CombinationCardBean
import com.google.gson.reflect.TypeToken

class CombinationCardListToken : TypeToken<List<CombinationCardBean>>()
