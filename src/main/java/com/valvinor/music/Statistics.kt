package com.valvinor.music

import com.valvinor.music.repo.MusicApi
import com.valvinor.music.repo.gson
import com.valvinor.subBy
import com.valvinor.subscribeOnIO
import okhttp3.MediaType
import okhttp3.RequestBody

object Statistics {
    /**
     * Reports the event to event/report in the background; a failed report is only logged.
     */
    fun event(event: StatEvent, params: Map<String, Any>) {
        val body = gson.toJson(params + ("event" to event.name))
        MusicApi.log(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body))
            .subscribeOnIO()
            .subBy { }
    }
}
