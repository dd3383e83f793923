/*
 * Shows the diff, or a placeholder if empty or whitespace-only.
 */
package com.seltetro.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun DiffReviewScreen(diff: String) {
    Text(diff.ifBlank { "변경된 Diff가 여기에 표시됩니다." })
}
