package com.vellevik.lib_base.network

import com.norvovia.bean.SiteInfoBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import stubs.backend.BackendStub
import java.net.ConnectException

/**
 * Requests through the real client (NetWorkHttpManager with the backend.url setting) to the
 * stand-in backend in stubs/.
 */
class NetWorkHttpManagerTest {

    /** The same absolute URLs the app's HomeApi and LiveApi name. */
    interface Api {
        @GET("https://live-play.njyqkj0ksyz.com/api/live/get_site_info")
        suspend fun getSiteInfo(@QueryMap params: Map<String, String>): BaseResponse<SiteInfoBean>

        @POST("https://liveapi.njyqkj0ksyz.com/VNLive/SendNormalUserLoginVerifiyCode")
        @FormUrlEncoded
        suspend fun sendLoginVerifyCode(@FieldMap params: Map<String, String>): BaseResponse<String>

        @POST("https://liveapi.njyqkj0ksyz.com/VNLive/NormalUserLoginByPhoneV2")
        @FormUrlEncoded
        suspend fun loginByPhoneV2(@FieldMap params: Map<String, String>): BaseResponse<Map<String, Any>>

        @GET("https://live-gw.njyqkj0ksyz.com/no/such/endpoint")
        suspend fun missing(@QueryMap params: Map<String, String>): BaseResponse<Any>
    }

    private lateinit var stub: BackendStub
    private val api by lazy { NetWorkHttpManager.create(Api::class.java) }

    @Before
    fun setUp() {
        stub = BackendStub.start(0)
        System.setProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY, stub.url())
    }

    @After
    fun tearDown() {
        stub.stop()
        System.clearProperty(NetWorkHttpManager.BACKEND_URL_PROPERTY)
    }

    @Test
    fun requestReturnsParsedBeanFromTheSeed() = runBlocking {
        val response = api.getSiteInfo(mapOf("zbid" to "1001"))
        assertTrue(response.isSuccess)
        assertEquals("3.2.0", response.dataBean?.versionName)
        assertEquals("3.1.5", api.getSiteInfo(mapOf("zbid" to "1002")).data?.versionName)
    }

    @Test
    fun loginAcceptsOnlyTheSentCode() = runBlocking {
        assertTrue(api.sendLoginVerifyCode(mapOf("phone" to "13800000002")).isSuccess)
        val wrong = api.loginByPhoneV2(mapOf("phone" to "13800000002", "code" to "x"))
        assertFalse(wrong.isSuccess)
        val code = stub.sentCode("13800000002")
        val login = api.loginByPhoneV2(mapOf("phone" to "13800000002", "code" to code))
        assertTrue(login.isok == true)
        assertEquals("token-13800000002", login.dataObj?.get("authorization"))
    }

    @Test
    fun errorReplyIsAFailedResponse() = runBlocking {
        val response = api.getSiteInfo(mapOf("zbid" to "404404"))
        assertFalse(response.isSuccess)
        assertEquals("404", response.code)
    }

    @Test
    fun unknownPathGivesHttpStatus() = runBlocking {
        try {
            api.missing(emptyMap())
            fail()
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
    }

    @Test
    fun droppedConnectionIsAConnectException() = runBlocking {
        stub.stop()
        try {
            api.getSiteInfo(mapOf("zbid" to "1001"))
            fail()
        } catch (e: ConnectException) {
            // The request helpers map this to RequestResponseCode.ERROR_CONNECT ("1001").
        }
    }
}
