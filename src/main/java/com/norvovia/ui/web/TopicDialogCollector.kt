/*
 * Shows a topic dialog for each emitted history topic, skipping any topic whose url is null, on
 * the hosting activity's fragment manager under a fixed tag.
 */
package com.norvovia.ui.web

import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.flow.FlowCollector

/**
 * 话题弹窗 FlowCollector
 */
class TopicDialogCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<HistoryTopicBean> {
    override suspend fun emit(value: HistoryTopicBean) {
        val topicUrl = value.url ?: return
        H5TopicInDialog.newInstance(value, topicUrl)
            .show(fragment.requireActivity().supportFragmentManager, "H5TopicInDialog")
    }
}
