/*
 * A named list of Task items that adds no members of its own.
 */
package com.valvinor.music.repo.pojo

class TaskList : ArrayList<Task>()
