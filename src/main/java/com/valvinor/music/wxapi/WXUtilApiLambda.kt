/*
 * Each invocation builds a new WeChat API object from the application context and the app ID.
 */
package com.valvinor.music.wxapi

import com.valvinor.music.App
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

private object WXUtilApiLambda : () -> IWXAPI {
    override fun invoke(): IWXAPI {
        return WXAPIFactory.createWXAPI(
            App.app.getApplicationContext(),
            "YOUR_WX_APP_ID"
        )
    }
}
