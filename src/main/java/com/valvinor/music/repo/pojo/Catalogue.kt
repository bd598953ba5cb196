/*
 * A catalogue entry: a required id and an optional name.
 */
package com.valvinor.music.repo.pojo

data class Catalogue(val id: String, val name: String?)
