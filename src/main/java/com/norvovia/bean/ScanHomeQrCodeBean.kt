/*
 * Immutable holder for one optional region string, null when absent.
 */
package com.norvovia.bean

data class ScanHomeQrCodeBean(val region: String? = null)
