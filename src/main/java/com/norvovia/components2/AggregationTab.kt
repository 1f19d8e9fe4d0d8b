/*
 * Holds one tab's type key, display title and integer sort value.
 */
package com.norvovia.components2

data class AggregationTab(val type: String, val title: String, val sort: Int)
