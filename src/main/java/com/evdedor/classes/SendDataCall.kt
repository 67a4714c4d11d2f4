/*
 * Sends one POST of params to SEND_DATA_URL: invoke builds the request through MultipartRequest,
 * runs it with execute and returns the raw response.
 */
package com.evdedor.classes

import constants.AppConstants
import app.config.MultipartRequest
import retrofit2.Response as b0_2
import okhttp3.ResponseBody as e0_2

class SendDataCall(
    private val requestSender: MultipartRequest,
    private val params: HashMap<String, String>
) {
    suspend operator fun invoke(): b0_2<e0_2> {
        val requestObj = requestSender.post(AppConstants.SEND_DATA_URL, params)
        return requestObj.execute()
    }
}
