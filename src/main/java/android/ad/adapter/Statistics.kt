/*
 * Logs ad analytics events under the "stat" tag: global events at warning level, and per-ad or
 * per-platform events at error level when a message accompanies them and at info level otherwise.
 */
package android.ad.adapter

import android.app.Application
import android.os.Bundle

object Statistics {
    private const val PREFIX = "adstat_"

    fun init(application: Application) {
    }

    fun global(event: String) {
        logw(tag="stat", msg="global: ${event}")
    }
    fun global(event: String, msg: String) {
        logw(tag="stat", msg="global: ${event} - $msg")
    }

    /**
     * A non-null msg is treated as a failure detail and switches the log from info to error.
     */
    fun adEvent(name: String, event: String,msg:String?=null) {
        if (msg!=null) {
            loge(tag = "stat", msg = "$name: ${event} - $msg")
        }else{
            logi(tag="stat", msg="$name: ${event}")
        }
        val bundle = Bundle().apply {
            putString("event", event)
            msg?.let {
                putString("msg", it)
            }
        }
    }

    /**
     * Same as adEvent, except the name is prefixed with "platform-" in the log line.
     */
    fun platform(name: String, event: String,msg:String?=null) {
        if (msg!=null) {
            loge(tag = "stat", msg = "platform-$name: ${event} - $msg")
        }else{
            logi(tag="stat", msg="platform-$name: ${event}")
        }
        val bundle = Bundle().apply {
            putString("event", event)
            msg?.let {
                putString("msg", it)
            }
        }
    }

}
