/*
 * Checks the crypto wrappers: hashes and HMACs against fixed expected digests, PBKDF2 key
 * derivation, random bytes, and an RSA key pair used to sign, verify, encrypt and decrypt. The
 * last test checks the exceptions raised for malformed keys, keys of the wrong kind and null
 * inputs. Every digest is compared as lowercase hex through hex(), so the letter case encodehex
 * produces does not matter.
 */
package com.privora.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoTest {

    /**
     * Shorthand that wraps a Kotlin string as an xojostring.
     */
    private fun s(v: String) = xojostring(v)
    /**
     * Lowercasing lets the expected digests be written in lowercase whatever case encodehex
     * returns.
     */
    private fun hex(m: memoryblock?) = encodehex(m).toString().lowercase()

    @Test
    fun hashesMatchTheirPublishedVectors() {
        val abc = s("abc")
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(crypto.md5(abc)))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(crypto.sha1(abc)))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(crypto.sha2_256(abc)))
        // Passes the input as a memoryblock, checking that overload of sha2_512.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
            hex(crypto.sha2_512(memoryblock(abc))))
        assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", hex(crypto.sha3_256(abc)))
        assertEquals("b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0",
            hex(crypto.sha3_512(abc)))
        // The numbered algorithm a program passes to Hash, and the global MD5 giving raw bytes as text.
        assertEquals(hex(crypto.sha2_256(abc)), hex(crypto.hash(abc, crypto.hashalgorithms(xojonumber(2)))))
        // The global md5 must give the same bytes as crypto.md5.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", encodehex(md5(abc)).toString().lowercase())
    }

    @Test
    fun hmacAndPbkdf2MatchTheirRfcVectors() {
        val key = s("Jefe")
        val data = s("what do ya want for nothing?")
        // The same key and data are hashed with each algorithm in turn.
        assertEquals("750c783e6ab0b503eaa86e310a5db738", hex(crypto.hmac(key, data, crypto.hashalgorithms.md5)))
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", hex(crypto.hmac(key, data, crypto.hashalgorithms.sha1)))
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            hex(crypto.hmac(key, data, crypto.hashalgorithms.sha256)))
        // Passes the data as a memoryblock, checking that overload of hmac.
        assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737",
            hex(crypto.hmac(key, memoryblock(data), crypto.hashalgorithms.sha2_512)))

        // RFC 6070; with SHA-256 a password outside ASCII is taken as its UTF-8 bytes.
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957",
            hex(crypto.pbkdf2(s("salt"), s("password"), xojonumber(2), xojonumber(20), crypto.hashalgorithms.sha1)))
        // Arguments are salt, password, iteration count and output length in bytes: here 1
        // iteration and 32 bytes.
        assertEquals("f6305ae2b0e9cd43a1c04f7af100cbed79b8aae12e0907135d496177dc6dc579",
            hex(crypto.pbkdf2(s("salt"), s("p\u00e4ssword"), xojonumber(1), xojonumber(32), crypto.hashalgorithms.sha2_256)))

        // Asks for 16 bytes and expects exactly 16 back.
        val random = crypto.generaterandombytes(xojonumber(16))!!
        assertEquals(16, random.Bytes().size)
        // Two calls must differ; equal 16-byte results by chance are vanishingly unlikely.
        assertNotEquals(hex(random), hex(crypto.generaterandombytes(xojonumber(16))))
    }

    @Test
    fun rsaKeyPairSignsVerifiesEncryptsAndDecrypts() {
        var privateKey = s("")
        var publicKey = s("")
        // Each ByRef carries the current value and a setter lambda that writes the generated key
        // back into the local variable.
        assertTrue(crypto.rsageneratekeypair(xojonumber(1024), ByRef(privateKey) { privateKey = it }, ByRef(publicKey) { publicKey = it }))
        // rsaverifykey accepts both the private and the public key.
        assertTrue(crypto.rsaverifykey(privateKey))
        assertTrue(crypto.rsaverifykey(publicKey))

        val message = s("pay 100 to bob")
        val signature = crypto.rsasign(message, privateKey)
        assertTrue(crypto.rsaverifysignature(message, signature, publicKey))
        // Changing the message makes the same signature fail against the public key.
        assertFalse(crypto.rsaverifysignature(s("pay 900 to bob"), signature, publicKey))

        // Encrypts with the public key; only the matching private key decrypts it.
        val sealed = crypto.rsaencrypt(message, publicKey)!!
        assertEquals("pay 100 to bob", crypto.rsadecrypt(sealed, privateKey)!!.stringvalue().toString())
    }

    @Test
    fun badKeysAndMissingInputs() {
        var privateKey = s("")
        var publicKey = s("")
        // The result is not checked here; only the two keys are needed for the wrong-kind cases.
        crypto.rsageneratekeypair(xojonumber(1024), ByRef(privateKey) { privateKey = it }, ByRef(publicKey) { publicKey = it })

        // Neither kind of key: odd-length hex, and even-length hex that is no key.
        assertFalse(crypto.rsaverifykey(s("abc")))
        // Even-length hex alone is not enough; the bytes must form a key.
        assertFalse(crypto.rsaverifykey(s("00112233")))
        // A key of the other kind is refused as a cryptoexception.
        assertThrows(cryptoexception::class.java) { crypto.rsasign(s("x"), publicKey) }
        assertThrows(cryptoexception::class.java) { crypto.rsaencrypt(s("x"), privateKey) }
        assertThrows(cryptoexception::class.java) { crypto.rsaverifysignature(s("x"), memoryblock(s("sig")), privateKey) }

        // The cast picks the memoryblock overload of hash for the null input.
        assertThrows(nilobjectexception::class.java) { crypto.hash(null as memoryblock?, crypto.hashalgorithms.md5) }
        // A null algorithm also raises nilobjectexception instead of falling back to a default.
        assertThrows(nilobjectexception::class.java) { crypto.hmac(s("k"), s("d"), null) }
        assertThrows(nilobjectexception::class.java) { crypto.rsadecrypt(null as memoryblock?, privateKey) }
    }
}
