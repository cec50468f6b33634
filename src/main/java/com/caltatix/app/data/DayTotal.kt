/*
 * Row shape for the DAO's per-local-date duration sum query.
 */
package com.caltatix.app.data

data class DayTotal(val dateString: String, val totalDurationMillis: Long)
