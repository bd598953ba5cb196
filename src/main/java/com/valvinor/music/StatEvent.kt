/*
 * Names five categories of statistics events as an enum.
 */
package com.valvinor.music

enum class StatEvent {
    ACTIVITY,
    FRAGMENT,
    HTTP,
    AD,
    CLICK
}
