/*
 * A JSON array of booleans, read as a list.
 */
package com.valvinor.music.repo.pojo

class SignInList : ArrayList<Boolean>()
