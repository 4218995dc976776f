/*
 * Holds a reply's status and message; success means the status equals exactly the lowercase string
 * "success".
 */
package com.xy.xyyou.lib.network

open class SimpleResponse {
    var status: String
    var message: String
    fun isSuccess(): Boolean {
        return status == "success"
    }

    constructor(status: String, message: String) {
        this.status = status
        this.message = message
    }

}
