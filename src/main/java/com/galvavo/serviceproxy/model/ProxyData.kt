/*
 * Serializable so that a proxy can travel in an Intent extra to VpnService.
 */
package com.galvavo.serviceproxy.model

import java.io.Serializable

data class ProxyData(val host: String, val port: Int, val country: String) : Serializable
