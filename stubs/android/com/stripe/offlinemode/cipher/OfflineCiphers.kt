// Stand-in for the card-reader SDK's offline ciphers; the SDK is not served.
package com.stripe.offlinemode.cipher

import java.security.Key
import javax.crypto.Cipher

interface OfflineAesKeyProvider {
    fun getKey(): Key
}
interface OfflineCipherProvider {
    fun getCipher(): Cipher
}
open class OfflineCipher(val cipher: Cipher, val key: Key)
class OfflineConnectionCipher(cipher: Cipher, key: Key) : OfflineCipher(cipher, key)
class OfflinePaymentIntentRequestCipher(cipher: Cipher, key: Key) : OfflineCipher(cipher, key)
class OfflineReaderCipher(cipher: Cipher, key: Key) : OfflineCipher(cipher, key)
