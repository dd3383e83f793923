/*
 * Reads the saved bridge URL and token, opens a WebSocket whose text frames overwrite one Compose
 * state value, and gives the chat screen a DispatchUseCase over that socket. Only the latest frame
 * reaches the screen.
 */
package com.seltetro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.seltetro.data.BridgeWebSocketClient
import com.seltetro.data.SecureStore
import com.seltetro.domain.DispatchUseCase
import com.seltetro.ui.AgentChatScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = SecureStore(this)
        val wsUrl = store.wsUrl()
        // Set from OkHttp's thread; Compose still recomposes.
        val frame = mutableStateOf("")
        val socket = BridgeWebSocketClient(wsUrl, store.token()) { frame.value = it }
        // Unpaired, wsUrl is "", which OkHttp rejects.
        if (wsUrl.isNotEmpty()) socket.connect()
        val dispatch = DispatchUseCase(socket)
        // Because frame.value is read inside setContent, the content recomposes whenever a new
        // frame arrives.
        setContent { AgentChatScreen(dispatch, frame.value) }
    }
}
