package com.valvinor.music

object Constants {
    // How often watched time is saved, in ms
    const val TASK_TIMER_TIME = 10_000L

    // Speeds up counted time for testing; 1 in normal use
    const val TEST_TIME_RATE = 1L
}
