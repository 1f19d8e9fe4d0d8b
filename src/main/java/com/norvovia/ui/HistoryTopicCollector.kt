/*
 * Shows each history topic emitted by the home view model's history flow as an H5 topic dialog on
 * the activity's fragment manager; entries with a null url show nothing.
 */
package com.norvovia.ui

import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.flow.FlowCollector

class HistoryTopicCollector(private val activity: HomeActivity) : FlowCollector<HistoryTopicBean> {
    override suspend fun emit(value: HistoryTopicBean) {
        showHistoryTopicDialog(value)
    }

    private fun showHistoryTopicDialog(history: HistoryTopicBean) {
        history.url?.let { url ->
            H5TopicInDialog.newInstance(history, url).show(
                activity.supportFragmentManager,
                "H5TopicInDialog"
            )
        }
    }
}
