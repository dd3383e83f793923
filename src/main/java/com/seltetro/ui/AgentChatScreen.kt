/*
 * Draws the agent chat screen, where the user picks a target, records speech into a transcript and
 * sends prompts and approval answers through DispatchUseCase. Target and transcript are held in
 * remembered state, so they survive recomposition. The socket's latest frame is passed unchanged
 * to the approval sheet as its detail. The standalone label is mapped to "standalone" before
 * sending, and every other label is sent exactly as written.
 */
package com.seltetro.ui

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.seltetro.domain.DispatchUseCase

// The default target, sent as "standalone" (AGENT_CHAT_REQUEST).
private const val STANDALONE_LABEL = "모바일/데몬 단독 에이전트"

@Composable
fun AgentChatScreen(dispatch: DispatchUseCase, detail: String) {
    var target by remember { mutableStateOf(STANDALONE_LABEL) }
    var transcript by remember { mutableStateOf("") }
    // Takes the first recognition result; a cancelled or empty result leaves the previous
    // transcript unchanged.
    val speech = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { spoken -> transcript = spoken }
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("타겟: $target")
        // Once one of these buttons is pressed, no control on this screen sets target back to
        // STANDALONE_LABEL.
        Button(onClick = { target = "CodeAI IDE" }) { Text("CodeAI 코드") }
        Button(onClick = { target = "Cursor AI" }) { Text("Cursor H코드") }
        Button(onClick = { speech.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)) }) { Text("음성 명령") }
        Text(transcript)
        // Whatever string the callback receives is sent as the prompt.
        ArchitectScreen(transcript) { dispatch.sendIdea(if (target == STANDALONE_LABEL) "standalone" else target, it) }
        // Both answers use requestId "mobile", the same id that sendIdea always sends.
        ApprovalBottomSheet(detail, { dispatch.approve("mobile", true) }, { dispatch.approve("mobile", false) })
    }
}
