/*
 * Central table of network error codes and their user-facing messages. The codes are fixed string
 * constants from 1000 to 1007, and the messages are read from string resources through
 * ResourceStringUtils. Because the messages are static final, each is read once when the class is
 * initialized, and later resource changes are not picked up. The INSTANCE getters return those
 * same static values, and ERROR_UNKNOWN has no paired message constant.
 */
package com.vellevik.lib_base.network;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.R;

import app.util.ResourceStringUtils;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class RequestResponseCode {
    public static final int $stable = 0;

    // 错误码常量
    @NotNull
    public static final String ERROR_UNKNOWN = "1000";
    @NotNull
    public static final String ERROR_CONNECT = "1001";
    @NotNull
    public static final String ERROR_PARSE = "1002";
    @NotNull
    public static final String ERROR_IO = "1003";
    @NotNull
    public static final String ERROR_SSL = "1004";
    @NotNull
    public static final String ERROR_SOCKET = "1005";
    @NotNull
    public static final String ERROR_SOCKET_TIMEOUT = "1006";
    @NotNull
    public static final String ERROR_UNKNOWN_HOST = "1007";

    @NotNull
    public static final RequestResponseCode INSTANCE = new RequestResponseCode();

    private RequestResponseCode() {
    }

    // 错误消息（来自字符串资源）
    @NotNull
    public static final String ERROR_CONNECT_MSG = ResourceStringUtils.getString(R.string.base_network_connection_error);
    @NotNull
    public static final String ERROR_PARSE_MSG = ResourceStringUtils.getString(R.string.base_data_parsing_failure);
    @NotNull
    public static final String ERROR_IO_MSG = ResourceStringUtils.getString(R.string.base_network_io_error);
    @NotNull
    public static final String ERROR_SSL_MSG = ResourceStringUtils.getString(R.string.base_ssl_certificate_error);
    @NotNull
    public static final String ERROR_SOCKET_MSG = ResourceStringUtils.getString(R.string.base_network_socket_error);
    @NotNull
    public static final String ERROR_SOCKET_TIMEOUT_MSG = ResourceStringUtils.getString(R.string.base_network_connection_timeout);
    @NotNull
    public static final String ERROR_UNKNOWN_HOST_MSG = ResourceStringUtils.getString(R.string.base_network_unknown_host_error);

    /**
     * These getters return the static fields, so INSTANCE.getERROR_CONNECT_MSG() and
     * ERROR_CONNECT_MSG yield the same string.
     */
    @NotNull
    public final String getERROR_CONNECT_MSG() {
        return ERROR_CONNECT_MSG;
    }

    @NotNull
    public final String getERROR_IO_MSG() {
        return ERROR_IO_MSG;
    }

    @NotNull
    public final String getERROR_PARSE_MSG() {
        return ERROR_PARSE_MSG;
    }

    @NotNull
    public final String getERROR_SOCKET_MSG() {
        return ERROR_SOCKET_MSG;
    }

    @NotNull
    public final String getERROR_SOCKET_TIMEOUT_MSG() {
        return ERROR_SOCKET_TIMEOUT_MSG;
    }

    @NotNull
    public final String getERROR_SSL_MSG() {
        return ERROR_SSL_MSG;
    }

    @NotNull
    public final String getERROR_UNKNOWN_HOST_MSG() {
        return ERROR_UNKNOWN_HOST_MSG;
    }
}
