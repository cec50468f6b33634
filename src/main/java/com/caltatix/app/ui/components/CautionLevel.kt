/*
 * Declares three caution severities, in the order INFO, WARNING, CRITICAL.
 */
package com.caltatix.app.ui.components

/**
 * Caution level.
 */
enum class CautionLevel {
    INFO,
    WARNING,
    CRITICAL,
}
