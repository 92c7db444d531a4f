// Host stand-in for Android's "AndroidKeyStore" JCA provider, which the JVM host (and Robolectric)
// does not have. An in-memory key store and an AES key generator that takes a KeyGenParameterSpec,
// enough for the app's Security.getMasterKey and EncryptedSharedPreferences. Keys live only as long
// as the process and are not protected by any hardware. Call install() before the app runs.
package standin

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStandIn {
    const val NAME = "AndroidKeyStore"

    internal class Entry(val key: Key, val created: Date)

    /** Keys by alias, shared by every KeyStore and KeyGenerator instance of the provider. */
    internal val entries = ConcurrentHashMap<String, Entry>()

    /**
     * Adds the provider after the platform ones (so plain "AES" still comes from those), replacing
     * a provider of this name that another class loader installed.
     */
    @JvmStatic
    @Synchronized
    fun install() {
        val installed = Security.getProvider(NAME)
        if (installed is AndroidKeyStoreProvider) return
        if (installed != null) Security.removeProvider(NAME)
        Security.addProvider(AndroidKeyStoreProvider())
    }
}

class AndroidKeyStoreProvider : Provider(AndroidKeyStoreStandIn.NAME, "1.0", "In-memory AndroidKeyStore stand-in") {
    init {
        put("KeyStore.${AndroidKeyStoreStandIn.NAME}", AndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", AndroidKeyStoreAesKeyGenerator::class.java.name)
    }
}

class AndroidKeyStoreSpi : KeyStoreSpi() {
    private val entries get() = AndroidKeyStoreStandIn.entries

    override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        entries[alias] = AndroidKeyStoreStandIn.Entry(key, Date())
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException("encoded keys are not supported")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw UnsupportedOperationException("certificates are not supported")
    override fun engineDeleteEntry(alias: String) {
        entries.remove(alias)
    }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
    override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
    override fun engineSize() = entries.size
    override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("the key store is not stored")
    override fun engineLoad(stream: InputStream?, password: CharArray?) {
        // Like the platform key store: loaded with no stream; entries are already in memory.
    }
}

/** Makes an AES key of the spec's size and keeps it in the key store under the spec's alias. */
class AndroidKeyStoreAesKeyGenerator : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random: SecureRandom = SecureRandom()

    override fun engineInit(random: SecureRandom?) =
        throw IllegalStateException("A KeyGenParameterSpec is required")

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyGenParameterSpec
            ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
        random?.let { this.random = it }
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) =
        throw IllegalStateException("A KeyGenParameterSpec is required")

    override fun engineGenerateKey(): SecretKey {
        val spec = spec ?: throw IllegalStateException("Not initialized")
        val bits = if (spec.keySize > 0) spec.keySize else 128
        val key = SecretKeySpec(ByteArray(bits / 8).also { random.nextBytes(it) }, "AES")
        AndroidKeyStoreStandIn.entries[spec.keystoreAlias] = AndroidKeyStoreStandIn.Entry(key, Date())
        return key
    }
}
