/*
 * Declares an empty object with no members and no state.
 */
package com.galvavo.serviceproxy.utils

object Extensions {

}
