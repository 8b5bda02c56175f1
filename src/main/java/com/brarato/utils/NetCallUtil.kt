package com.brarato.utils

import com.brarato.net.Net

object NetCallUtil {

    fun cancelAllRequests() = Net.client.dispatcher.cancelAll()
}
