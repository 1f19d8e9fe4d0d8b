package com.norvovia.viewmodel

import com.norvovia.bean.TopicBean
import com.google.gson.reflect.TypeToken as a_2

/**
 * The concrete subclass keeps List<TopicBean> in its generic superclass signature, like
 * TopicListToken1.
 */
class TopicListToken2 : a_2<List<TopicBean>>()
