/*
 * Offers random bytes, digests, HMAC, PBKDF2 and RSA key generation, encryption and signing over
 * memoryblock and xojostring values through the platform's JCA providers. Each string overload
 * wraps its text in a memoryblock and delegates to the memoryblock overload, which rejects null
 * input with nilobjectexception. The hashalgorithms enum picks the algorithm name through matching
 * when tables in hash, hmac and pbkdf2. RSA keys travel as hex text, encoded by PublicKeyToString
 * and PrivateKeyToString and decoded by StringToPublicKey and StringToPrivateKey.
 */
package com.privora.android

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Lets a constant be called like a function and returns it unchanged, so md5() yields md5.
 */
operator fun crypto.hashalgorithms.invoke(): crypto.hashalgorithms {
	return this
}

object crypto {

	/**
	 * A count of 0 gives an empty block; a negative count throws NegativeArraySizeException when
	 * the array is allocated.
	 */
	fun generaterandombytes (byteCount : xojonumber) : memoryblock? {
		val random = SecureRandom()
		val salt = ByteArray(byteCount.toInt())
		random.nextBytes(salt)
		return memoryblock(salt)
	}

	/**
	 * sha256 and sha2_256, like sha512 and sha2_512, share a digest everywhere below; codes are
	 * not in declaration order, since the sha3 entries hold 4 and 5.
	 */
	enum class hashalgorithms (val value: xojonumber) : _EnumInteger {
		md5(invoke(0)),
		sha1(invoke(1)),
		sha256(invoke(2)),
		sha512(invoke(3)),
		sha2_256(invoke(7)),
		sha2_512(invoke(8)),
		sha3_256(invoke(4)),
		sha3_512(invoke(5));

		override fun IntegerValue(): xojonumber {
			return this.value
		}

		companion object {
			/**
			 * Finds a constant by its code, so 7 gives sha2_256; a code with no constant makes
			 * first throw NoSuchElementException.
			 */
			operator fun invoke(value : xojonumber) : hashalgorithms = crypto.hashalgorithms.values().first() { it.value == value }
		}
	}

	fun hash (data: memoryblock?, type: hashalgorithms?) : memoryblock? {

		if (null == data) {
			throw nilobjectexception()
		}

		if (null == type) {
			throw nilobjectexception()
		}

		// The when covers all eight constants, so it needs no else; getInstance throws
		// NoSuchAlgorithmException when no installed provider offers the chosen name.
		val hashType = when (type) {
			crypto.hashalgorithms.md5 -> "MD5"
			crypto.hashalgorithms.sha1 -> "SHA-1"
			crypto.hashalgorithms.sha256, crypto.hashalgorithms.sha2_256 -> "SHA-256"
			crypto.hashalgorithms.sha512, crypto.hashalgorithms.sha2_512 -> "SHA-512"
			crypto.hashalgorithms.sha3_256 -> "SHA3-256"
			crypto.hashalgorithms.sha3_512 -> "SHA3-512"
		}

		val messageDigest = MessageDigest.getInstance(hashType)
		val bytes = messageDigest.digest(data.Bytes())
		return memoryblock(bytes)
	}

	fun hash (data: xojostring, type: hashalgorithms?) : memoryblock? {
		return hash(memoryblock(data), type)
	}

	fun md5 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.md5)
	}

	fun md5 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.md5)
	}

	fun sha1 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha1)
	}

	fun sha1 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha1)
	}

	fun sha2_256 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha2_256)
	}

	fun sha2_256 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha2_256)
	}

	fun sha2_512 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha2_512)
	}

	fun sha2_512 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha2_512)
	}

	fun sha3_256 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha3_256)
	}

	fun sha3_256 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha3_256)
	}


	fun sha3_512 (input: memoryblock?) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha3_512)
	}

	fun sha3_512 (input: xojostring) : memoryblock? {
		return hash(input, crypto.hashalgorithms.sha3_512)
	}


	fun hmac (key: xojostring, data: memoryblock?, hashalgorithm: hashalgorithms?) : memoryblock? {

		if (null == data) {
			throw nilobjectexception()
		}

		if (null == hashalgorithm) {
			throw nilobjectexception()
		}

		// Adding an enum constant requires an entry in each of these exhaustive when tables.
		val hash = when (hashalgorithm) {
			crypto.hashalgorithms.md5 -> "HmacMD5"
			crypto.hashalgorithms.sha1 -> "HmacSHA1"
			crypto.hashalgorithms.sha256, crypto.hashalgorithms.sha2_256 -> "HmacSHA256"
			crypto.hashalgorithms.sha512, crypto.hashalgorithms.sha2_512 -> "HmacSHA512"
			crypto.hashalgorithms.sha3_256 -> "HmacSHA3-256"
			crypto.hashalgorithms.sha3_512 -> "HmacSHA3-512"
		}
		val mac = Mac.getInstance(hash)
		// The key text's bytes are used as they are; an empty key makes SecretKeySpec throw
		// IllegalArgumentException.
		mac.init(SecretKeySpec(key.toByteArray(), hash))
		val bytes = mac.doFinal(data.Bytes())
		return memoryblock(bytes)
	}


	fun hmac (key: xojostring, data: xojostring, hashalgorithm: hashalgorithms?) : memoryblock? {
		return hmac(key, memoryblock(data), hashalgorithm)
	}


	fun pbkdf2 (salt: xojostring, data: memoryblock?, iterations: xojonumber, desiredhashlength: xojonumber, hashalgorithm: hashalgorithms?) : memoryblock? {

		if (null == data) {
			throw nilobjectexception()
		}

		if (null == hashalgorithm) {
			throw nilobjectexception()
		}


		try {
			val saltBA = salt.toByteArray()
			// PBKDF2 hands the password chars on as UTF-8, so the bytes are read as UTF-8 to reach it
			// unchanged.
			val passwordBA = data.stringvalue(invoke(0), data.size, encodings.utf8).toString().toCharArray()
			val hash = when (hashalgorithm) {
				crypto.hashalgorithms.md5 -> "PBKDF2WithHmacMD5"
				crypto.hashalgorithms.sha1 -> "PBKDF2WithHmacSHA1"
				crypto.hashalgorithms.sha256, crypto.hashalgorithms.sha2_256 -> "PBKDF2WithHmacSHA256"
				crypto.hashalgorithms.sha512, crypto.hashalgorithms.sha2_512 -> "PBKDF2WithHmacSHA512"
				crypto.hashalgorithms.sha3_256 -> "PBKDF2WithHmacSHA3-256"
				crypto.hashalgorithms.sha3_512 -> "PBKDF2WithHmacSHA3-512"
			}

			val secretKeyFactory = SecretKeyFactory.getInstance(hash)
			// desiredhashlength counts bytes but PBEKeySpec wants bits, so 32 becomes 256 and a
			// 32-byte key comes back; an empty salt or a non-positive count or length makes
			// PBEKeySpec throw IllegalArgumentException.
			val pbKeySpec = PBEKeySpec(passwordBA, saltBA, iterations.toInt(), desiredhashlength.toInt() *8)
			val keyBytes = secretKeyFactory.generateSecret(pbKeySpec).encoded

			return memoryblock(keyBytes)


		} catch (e: InvalidKeySpecException) {
			// Only key-spec failures are rewrapped; NoSuchAlgorithmException and others propagate
			// as they are.
			throw cryptoexception(e.message!!)
		}
	}

	fun pbkdf2 (salt: xojostring, data: xojostring, iterations: xojonumber, desiredhashlength: xojonumber, hashalgorithm: hashalgorithms?) : memoryblock? {
		return pbkdf2(salt, memoryblock(data), iterations, desiredhashlength, hashalgorithm)
	}

	fun rsageneratekeypair(bits: xojonumber, _privatekey: ByRef<xojostring>, _publickey: ByRef<xojostring>) : Boolean {

		// The strings are filled through setString and then assigned back, so each ByRef's
		// observable hands the new key to its updater.
		val privKey = _privatekey.ByRefValue
		val pubKey = _publickey.ByRefValue

		val gen = KeyPairGenerator.getInstance("RSA")
		// An unsupported size makes the generator throw, so the method returns true whenever it
		// returns at all.
		gen.initialize(bits.toInt())
		val kp = gen.generateKeyPair()
		val privateKey = kp.private
		// The private key is stored as hex of its PKCS#8 encoding and the public key as hex of its
		// X.509 encoding, the forms the parsing helpers expect.
		privKey.setString(PrivateKeyToString(privateKey))
		val publicKey = kp.public
		pubKey.setString(PublicKeyToString(publicKey))

		_privatekey.ByRefValue = privKey
		_publickey.ByRefValue = pubKey

		return true
	}

	fun rsaencrypt(data: memoryblock?, publicKey: xojostring) : memoryblock? {
		if (null == data) {
			throw nilobjectexception()
		}

		var pk = StringToPublicKey(publicKey)
		// OAEP with SHA-1 limits plaintext to key bytes minus 42, e.g. 2048/8 - 2*20 - 2 = 214
		// bytes; longer data makes doFinal throw, and rsadecrypt must use the same transformation.
		val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
		cipher.init(Cipher.ENCRYPT_MODE, pk)
		val encrypted = cipher.doFinal(data.Bytes())

		return memoryblock(encrypted)
	}

	fun rsaencrypt(data: xojostring, publicKey: xojostring) : memoryblock? {
		return rsaencrypt(memoryblock(data), publicKey)
	}

	fun rsadecrypt(data: memoryblock?, privateKey: xojostring) : memoryblock? {
		if (null == data) {
			throw nilobjectexception()
		}

		var pk = StringToPrivateKey(privateKey)
		val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
		cipher.init(Cipher.DECRYPT_MODE, pk)
		val decrypted = cipher.doFinal(data.Bytes())

		return memoryblock(decrypted)
	}

	fun rsadecrypt(data: xojostring, privateKey: xojostring) : memoryblock? {
		return rsadecrypt(memoryblock(data), privateKey)
	}

	fun rsaverifykey(key: xojostring) : Boolean {
		// Not a public key; fall through and try it as a private key
		try {
			StringToPublicKey(key)
			return true
		} catch (e: InvalidKeySpecException) {
		} catch (e: cryptoexception) {}

		try {
			StringToPrivateKey(key)
			return true
		} catch (e: InvalidKeySpecException) {
			// StringToPrivateKey reports both bad hex and a bad structure as
			// InvalidKeySpecException, so any unreadable key ends as false.
			return false
		}
	}

	fun rsasign(data: memoryblock?, privateKey: xojostring) : memoryblock? {
		try {
			if (null == data) {
				throw nilobjectexception()
			}

			var pk = StringToPrivateKey(privateKey)
			// SHA1withRSA hashes the data itself, so callers pass the whole message;
			// rsaverifysignature must use the same algorithm.
			val s = Signature.getInstance("SHA1withRSA")
			s.initSign(pk)
			s.update(data.Bytes())

			return memoryblock(s.sign())
		} catch (e: InvalidKeySpecException) {
			throw cryptoexception(e?.message)
		}
	}

	fun rsasign(data: xojostring, privateKey: xojostring): memoryblock? {
		return rsasign(memoryblock(data), privateKey)
	}

	fun rsaverifysignature(data: memoryblock?, signature: memoryblock?, publicKey: xojostring) : Boolean {

		if (null == data) {
			throw nilobjectexception()
		}

		if (null == signature) {
			throw nilobjectexception()
		}

		try {
			var pk = StringToPublicKey(publicKey)
			val s = Signature.getInstance("SHA1withRSA")
			s.initVerify(pk)
			s.update(data.Bytes())
			// A non-matching signature gives false; key errors reach the caller as cryptoexception
			// from either path.
			val success = s.verify(signature.Bytes())
			return success
		} catch (e: InvalidKeySpecException) {
			throw cryptoexception(e?.message)
		}
	}

	fun rsaverifysignature(data: xojostring, signature: memoryblock?, publicKey: xojostring) : Boolean {
		return rsaverifysignature(memoryblock(data), signature, publicKey)
	}
// =================================================================================================
// Various Utilities
// =================================================================================================

	private fun StringToPublicKey(key: xojostring) : PublicKey {
		// Bad hex becomes InvalidKeySpecException here, while a bad key structure is rewrapped as
		// cryptoexception below.
		val rawKey = try { decodehex(key) } catch (e: invalidargumentexception) { throw InvalidKeySpecException() }
		val keySpec = X509EncodedKeySpec(rawKey.Bytes())
		val keyFactory = KeyFactory.getInstance("RSA")
		try {
			val pubKey = keyFactory.generatePublic(keySpec)
			return pubKey
		} catch (e: InvalidKeySpecException) {
			throw cryptoexception(e?.message)
		}
	}

	private fun StringToPrivateKey(key: xojostring) : PrivateKey {
		// Unlike StringToPublicKey, both bad hex and a bad structure leave this method as
		// InvalidKeySpecException.
		val rawKey = try { decodehex(key) } catch (e: invalidargumentexception) { throw InvalidKeySpecException() }
		val keySpec = PKCS8EncodedKeySpec(rawKey.Bytes())
		val keyFactory = KeyFactory.getInstance("RSA")
		val privateKey = keyFactory.generatePrivate(keySpec)
		return privateKey
	}

	private fun PublicKeyToString(key: PublicKey) : String {
		val fact = KeyFactory.getInstance("RSA");
		// The key's X.509 SubjectPublicKeyInfo bytes are hex-encoded for storage as text.
		val spec = fact.getKeySpec(key, X509EncodedKeySpec::class.java)
		val encoded = spec.encoded
		val hex = encodehex(memoryblock(encoded))
		return hex.toString()
	}

	private fun PrivateKeyToString(key: PrivateKey) : String {
		val fact = KeyFactory.getInstance("RSA");
		val spec = fact.getKeySpec(key, PKCS8EncodedKeySpec::class.java)
		val encoded = spec.encoded
		val hex = encodehex(memoryblock(encoded))
		return hex.toString()
	}
}
