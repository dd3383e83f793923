// Stand-in for the device's "AndroidKeyStore" provider, whose keystore2 service Robolectric lacks:
// Android's own SPIs, with what MasterKey and Tink call done by JDK AES keys kept in memory.
package stubs

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore2.AndroidKeyStoreKeyGeneratorSpi
import android.security.keystore2.AndroidKeyStoreSpi
import java.io.InputStream
import java.security.*
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator

private val keys = mutableMapOf<String, Key>()

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1", "in-memory keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : AndroidKeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
    }

    class Generator : AndroidKeyStoreKeyGeneratorSpi.AES() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineGenerateKey() = KeyGenerator.getInstance("AES").apply { init(spec.keySize) }
            .generateKey().also { keys[spec.keystoreAlias] = it }
    }
}
