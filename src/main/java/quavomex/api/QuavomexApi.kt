package quavomex.api

import com.vellevik.lib_base.network.BaseResponse
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

/**
 * The Retrofit service of [QuavomexManager] (short dramas and their ads).
 *
 * The code names no path for these endpoints, so the methods carry no HTTP annotation yet: Retrofit
 * rejects such a method when it is called, and QuavomexManager hands that back as a failed response
 * (code "1000"). Each method gets its `@GET`/`@POST` path once the endpoint is known.
 */
interface QuavomexApi {
    suspend fun fetchWithParams(map: Map<String, String>): BaseResponse<Any>

    /** The ids of the dramas the user collected. */
    suspend fun fetchIdList(): BaseResponse<ArrayList<Long>>

    suspend fun fetchPointsConfig(map: Map<String, String>): BaseResponse<QuavomexPointsConfigBean>

    suspend fun fetchSign(): BaseResponse<QuavomexSignBean>

    /** The entries named by `names` that are switched on for the room `zbId`. */
    suspend fun fetchNames(map: Map<String, String?>): BaseResponse<ArrayList<String>>

    suspend fun uploadRecords(bean: UpdateRecordsBean): BaseResponse<Any>

    suspend fun reportUnlock(data: QuavomexReportUnlockData): BaseResponse<Any>

    suspend fun fetchShortPlayList(map: Map<String, String>): BaseResponse<ShortPlayListBean>

    suspend fun fetchShortPlayListPage(map: Map<String, String>): BaseResponse<ShortPlayListBean>

    /** Adds ("operate" 1) or removes ("operate" 0) a drama from the user's collection. */
    suspend fun postCollect(params: Map<String, Any>): BaseResponse<Any>
}
