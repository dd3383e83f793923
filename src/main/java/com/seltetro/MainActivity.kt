package com.seltetro

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.seltetro.ui.AgentChatScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole UI is the AgentChatScreen composable; no XML layout is inflated.
        setContent { AgentChatScreen() }
    }
}
