/*
 * Receives the result of a payment as a single integer code.
 */
package com.calrezo.SmartFire.callback

interface WXPayCallback {
    fun onResp(code: Int)
}
