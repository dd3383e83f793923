/*
 * Keeps the pairing data, the bridge WebSocket URL and the access token, in encrypted
 * SharedPreferences. Key names are encrypted with AES-256-SIV and values with AES-256-GCM, under a
 * master key held in the Android Keystore.
 */
package com.seltetro.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class SecureStore(context: Context) {
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "seltetro-secrets",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    fun savePairing(wsUrl: String, token: String) {
        // Both values go in one edit, so they are committed together; apply updates memory at once
        // and writes to disk in the background.
        prefs.edit().putString("wsUrl", wsUrl).putString("token", token).apply()
    }

    /**
     * A missing key yields an empty string, which MainActivity treats as unpaired.
     */
    fun wsUrl(): String = prefs.getString("wsUrl", "") ?: ""
    fun token(): String = prefs.getString("token", "") ?: ""
}
