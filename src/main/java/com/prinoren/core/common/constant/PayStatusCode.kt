/*
 * Store payment failure codes from -2001 to -2004. The NOPRODUCT message has a %s placeholder for
 * one format argument.
 */
package com.prinoren.core.common.constant

enum class PayStatusCode(val code: Int, val des: String) {
    NOTCONNECT(-2001, "The store is not connected:"),
    PRODUCTOWNED(-2002, "The product is already owned"),
    NOPRODUCTINSTORE(-2003, "The product is not in the store"),
    NOPRODUCT(-2004, "No such product: %s")
}
