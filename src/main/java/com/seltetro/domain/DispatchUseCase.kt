/*
 * Builds JSON-RPC 2.0 messages by string templating and sends them over the bridge socket; none
 * has an id member, which JSON-RPC 2.0 treats as a notification.
 */
package com.seltetro.domain

import com.seltetro.data.BridgeWebSocketClient

class DispatchUseCase(private val socket: BridgeWebSocketClient) {
    fun sendIdea(target: String, prompt: String) {
        // Only the exact string "standalone" selects AGENT_CHAT_REQUEST; any other target, such as
        // "Cursor AI", is sent as IDE_DISPATCH_PROMPT.
        val method = if (target == "standalone") "AGENT_CHAT_REQUEST" else "IDE_DISPATCH_PROMPT"
        // The prompt is sent twice, as text and as prompt.
        socket.send("""{"jsonrpc":"2.0","method":"$method","params":{"requestId":"mobile","target":${json(target)},"mode":"act","text":${json(prompt)},"prompt":${json(prompt)}}}""")
    }
    fun approve(requestId: String, approved: Boolean) = socket.send("""{"jsonrpc":"2.0","method":"APPROVAL_RESPONSE","params":{"requestId":${json(requestId)},"approved":$approved}}""")
    /**
     * Backslashes are escaped first so that later escapes are not doubled; for example, say "hi"
     * becomes "say \"hi\"".
     */
    private fun json(value: String) = "\"${value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")}\""
}
