/*
 * Receives the outcome of one proxy load: the parsed proxy or a failure.
 */
package com.galvavo.serviceproxy.repository

import com.galvavo.serviceproxy.model.ProxyData

interface ResultCallback {
    fun onError()
    fun onSuccess(proxyData: ProxyData)
}
