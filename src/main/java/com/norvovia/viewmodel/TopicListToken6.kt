/*
 * Keeps the same List<TopicBean> type that TopicListToken1 gives Gson.
 */
package com.norvovia.viewmodel

import com.norvovia.bean.TopicBean
import com.google.gson.reflect.TypeToken

class TopicListToken6 : TypeToken<List<TopicBean>>()
