/*
 * Renders an approval panel with a title, the detail text shown plain and again via
 * DiffReviewScreen, then approve and reject buttons.
 */
package com.seltetro.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ApprovalBottomSheet(detail: String, onApprove: () -> Unit, onReject: () -> Unit) {
    Column {
        Text("원격 승인")
        Text(detail)
        DiffReviewScreen(detail)
        Button(onClick = onApprove) { Text("Approve") }
        Button(onClick = onReject) { Text("Reject") }
    }
}
