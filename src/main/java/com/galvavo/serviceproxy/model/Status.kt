/*
 * Outcomes of a proxy load that MainActivity observes; TIME_OVER means no seconds are left.
 */
package com.galvavo.serviceproxy.model

enum class Status { TIME_OVER, LOADING, ERROR, LOADED }
