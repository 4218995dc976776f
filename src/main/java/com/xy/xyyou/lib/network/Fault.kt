/*
 * Runtime exception that carries a numeric error code alongside its message.
 */
package com.xy.xyyou.lib.network

class Fault : RuntimeException {
    val errorCode: Int

    constructor(errorCode: Int, message: String) : super(message) {
        this.errorCode = errorCode
    }
}
