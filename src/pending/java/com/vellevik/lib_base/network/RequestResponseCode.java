package com.vellevik.lib_base.network;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.R;

import strings.StringResolver;

import na.l;

@StabilityInferred(parameters = 1)
public final class RequestResponseCode {
    public static final int $stable = 0;

    // 错误码常量
    @l
    public static final String ERROR_UNKNOWN = "1000";
    @l
    public static final String ERROR_CONNECT = "1001";
    @l
    public static final String ERROR_PARSE = "1002";
    @l
    public static final String ERROR_IO = "1003";
    @l
    public static final String ERROR_SSL = "1004";
    @l
    public static final String ERROR_SOCKET = "1005";
    @l
    public static final String ERROR_SOCKET_TIMEOUT = "1006";
    @l
    public static final String ERROR_UNKNOWN_HOST = "1007";

    /**
     * This is the single shared instance. The message getters are instance methods, so callers
     * reach them through it.
     */
    @l
    public static final RequestResponseCode INSTANCE = new RequestResponseCode();

    private RequestResponseCode() {
    }

    // 错误消息（来自字符串资源）
    @l
    private static final String ERROR_CONNECT_MSG = StringResolver.resolve(R.string.base_network_connection_error);
    /**
     * Each message is resolved once, when the class is initialized, and then cached. Later
     * resource or locale changes never reach these fields.
     */
    @l
    private static final String ERROR_PARSE_MSG = StringResolver.resolve(R.string.base_data_parsing_failure);
    @l
    private static final String ERROR_IO_MSG = StringResolver.resolve(R.string.base_network_io_error);
    @l
    private static final String ERROR_SSL_MSG = StringResolver.resolve(R.string.base_ssl_certificate_error);
    @l
    private static final String ERROR_SOCKET_MSG = StringResolver.resolve(R.string.base_network_socket_error);
    @l
    private static final String ERROR_SOCKET_TIMEOUT_MSG = StringResolver.resolve(R.string.base_network_connection_timeout);
    @l
    private static final String ERROR_UNKNOWN_HOST_MSG = StringResolver.resolve(R.string.base_network_unknown_host_error);

    /**
     * Each getter returns the cached message for its code. For example, ERROR_CONNECT "1001" pairs
     * with getERROR_CONNECT_MSG().
     */
    @l
    public final String getERROR_CONNECT_MSG() {
        return ERROR_CONNECT_MSG;
    }

    @l
    public final String getERROR_IO_MSG() {
        return ERROR_IO_MSG;
    }

    @l
    public final String getERROR_PARSE_MSG() {
        return ERROR_PARSE_MSG;
    }

    @l
    public final String getERROR_SOCKET_MSG() {
        return ERROR_SOCKET_MSG;
    }

    @l
    public final String getERROR_SOCKET_TIMEOUT_MSG() {
        return ERROR_SOCKET_TIMEOUT_MSG;
    }

    @l
    public final String getERROR_SSL_MSG() {
        return ERROR_SSL_MSG;
    }

    @l
    public final String getERROR_UNKNOWN_HOST_MSG() {
        return ERROR_UNKNOWN_HOST_MSG;
    }
}
