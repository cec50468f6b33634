/*
 * Row shape returned by the DAO's per-app duration breakdown query.
 */
package com.caltatix.app.data

data class AppUsageStat(val sourceAppName: String?, val totalDurationMillis: Long)
