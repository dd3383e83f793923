/*
 * Holds one OkHttp WebSocket to the bridge, handing each incoming text frame to onText and sending
 * outgoing JSON strings. Until connect runs, socket is null and send does nothing. After a close
 * or a failure, the listener calls connect again, which replaces socket without the caller's help.
 */
package com.seltetro.data

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class BridgeWebSocketClient(
    private val url: String,
    private val token: String,
    private val onText: (String) -> Unit,
) {
    private val client = OkHttpClient()
    private var socket: WebSocket? = null

    fun connect() {
        // The token is appended as a query parameter, so url must not already contain a query
        // string.
        val request = Request.Builder().url("$url?token=$token").build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                onText(text)
            }

            // onClosed runs only once both sides have closed.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // A clean close reconnects at once, with no delay.
                connect()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Waiting three seconds on the listener thread keeps a bridge that stays down from
                // being retried in a tight loop.
                Thread.sleep(3_000)
                connect()
            }
        })
    }

    fun send(json: String) {
        // OkHttp's Boolean result is ignored.
        socket?.send(json)
    }
}
