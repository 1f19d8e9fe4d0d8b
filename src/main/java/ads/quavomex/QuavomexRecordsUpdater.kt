/*
 * Reports an episode as watched after a delay. Each doUpdateRecords call cancels any pending
 * report job and starts a new one on IO. That job waits the server-given watch time, then, if it
 * is still active and the user is logged in, uploads an UpdateRecordsBean and emits it on
 * recordsFlow. cancelUpdate stops the pending job without reporting.
 */
package ads.quavomex

import app.liveroom.notify.Logger2
import app.liveroom.notify.VzanSPUtils as UserSPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import quavomex.api.QuavomexManager
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

object QuavomexRecordsUpdater {

    private const val TAG = "QuavomexRecordsUpdate ==>"

    /**
     * Holds the one pending report, which each doUpdateRecords call replaces.
     */
    private var updateJob: Job? = null

    private val recordsFlowLazy = lazy<MutableSharedFlow<UpdateRecordsBean>> { createRecordsFlow() }
    val recordsFlow: MutableSharedFlow<UpdateRecordsBean>
        get() = recordsFlowLazy.value

    private fun createRecordsFlow(): MutableSharedFlow<UpdateRecordsBean> {
        // With no replay or buffer, emit suspends until every current subscriber takes the value,
        // and a value emitted with no subscribers is lost.
        return MutableSharedFlow()
    }

    /**
     * 取消上报记录
     */
    fun cancelUpdate() {
        Logger2.info(TAG, "cancelUpdateRecords")
        updateJob?.cancel()
    }

    /**
     * @param dramaId Long
     * @param episode Int
     */
    fun doUpdateRecords(dramaId: Long, episode: Int) {
        Logger2.info(TAG, "doUpdateRecords dramaId = $dramaId, episode = $episode")
        // Cancelling first means that leaving an episode before its delay ends drops that
        // episode's report.
        updateJob?.cancel()
        updateJob = CoroutineScope(Dispatchers.IO).launch {

            val watchReportTime = ShopEntryHelper.signBean?.watchReportTime ?: DEFAULT_WATCH_TIME

            Logger2.info(TAG, "doUpdateRecords dramaId = $dramaId, episode = $episode, watchReportTime = $watchReportTime")

            // A zero or negative time falls back to 80 s; a time of 8 waits 8,000 ms.
            if (watchReportTime <= 0) {
                delay(80_000)
            } else {
                delay(watchReportTime * 1_000L)
            }

            Logger2.info(TAG, "doUpdateRecords dramaId = $dramaId, episode = $episode, watchReportTime = $watchReportTime isActive = $isActive")
            if (!isActive) return@launch

            Logger2.info(TAG, "doUpdateRecords dramaId = $dramaId, episode = $episode, watchReportTime = $watchReportTime isActive = $isActive isLogin = ${UserSPUtils.isLoggedIn()}")
            if (UserSPUtils.isLoggedIn().not()) return@launch

            val bean = UpdateRecordsBean(dramaId = dramaId, episode = episode)

            // The upload's success is only logged, and the bean is emitted even when the upload
            // fails.
            QuavomexManager.uploadRecords(bean).isSuccess.also {
                Logger2.info(TAG, "doUpdateRecords dramaId = $dramaId, episode = $episode, watchReportTime = $watchReportTime isActive = $isActive isSuccess = $it")
            }

            recordsFlow.emit(bean)
        }
    }
}

/**
 * Seconds to wait when signBean or its watchReportTime is null.
 */
const val DEFAULT_WATCH_TIME = 8
