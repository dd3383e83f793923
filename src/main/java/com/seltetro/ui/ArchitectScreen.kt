/*
 * Turns an idea into a four-line prompt, displays it, and sends that exact text through onSend on
 * tap.
 */
package com.seltetro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ArchitectScreen(idea: String, onSend: (String) -> Unit) {
    // The last line uses append, so there is no trailing newline.
    val prompt = buildString {
        appendLine("목표: $idea")
        appendLine("대상 파일: 워크스페이스에서 찾는다.")
        appendLine("제약: 테마와 여백을 적용한다.")
        append("검증: 빌드와 화면 확인.")
    }
    Column {
        Text(prompt)
        Button(onClick = { onSend(prompt) }) { Text("Send to Antigravity Relay") }
    }
}
