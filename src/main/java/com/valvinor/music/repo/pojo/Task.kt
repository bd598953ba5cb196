/*
 * Field names match the server's snake_case keys directly, so no mapping is needed.
 */
package com.valvinor.music.repo.pojo

data class Task(
        val task_id: String,
        val task_key: String,
        val name: String?,
        val coins: Int
)
