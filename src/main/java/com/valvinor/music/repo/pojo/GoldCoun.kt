/*
 * The coin count that UserManager stores after a goldCount call.
 */
package com.valvinor.music.repo.pojo

data class GoldCoun(val coins: Int)
