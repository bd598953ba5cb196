package com.valvinor.music.event

/**
 * Posted by PolicyFragment: flag is true when the policy was accepted.
 */
class EventPolicy(val flag: Boolean)
