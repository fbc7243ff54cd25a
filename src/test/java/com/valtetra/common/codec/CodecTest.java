/*
 * Checks the SM3 HMAC and SM2 helpers against Bouncy Castle primitives. The HMAC test first checks
 * the local SM3 helper against a known answer, then rebuilds HMAC by hand over SM3 and compares
 * the result with both the byte form and the string form of SM3Utils.hmacSm3. The SM2 test encodes
 * text with the public key of a freshly generated key pair and decodes it with the matching
 * private key.
 */
package com.valtetra.common.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class CodecTest {

	/**
	 * Feeds every part, in order, into one digest, so sm3(a, b) hashes a followed by b. The result
	 * is always the 32-byte digest.
	 */
	private static byte[] sm3(byte[]... parts) {
		SM3Digest digest = new SM3Digest();
		for (byte[] part : parts) {
			digest.update(part, 0, part.length);
		}
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return out;
	}

	@Test
	void hmacSm3MatchesTheHmacConstructionOverSm3() {
		// SM3("abc") is the standard's own example
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(sm3("abc".getBytes(StandardCharsets.UTF_8))));
		// The 3-byte key is shorter than the 64-byte SM3 block, so it is zero-padded to 64 bytes
		// rather than hashed first.
		byte[] key = "key".getBytes(StandardCharsets.UTF_8);
		byte[] message = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
		byte[] ipad = new byte[64], opad = new byte[64];
		for (int i = 0; i < 64; i++) {
			// Bytes past the key's end are 0, so from index 3 on the pads hold just the constants.
			byte k = i < key.length ? key[i] : 0;
			ipad[i] = (byte) (k ^ 0x36);
			opad[i] = (byte) (k ^ 0x5c);
		}
		// Inner hash over ipad then the message, outer hash over opad then that inner digest,
		// following the standard HMAC construction.
		byte[] expected = sm3(opad, sm3(ipad, message));
		assertArrayEquals(expected, SM3Utils.hmacSm3(message, key));
		// The string overload takes UTF-8 text and must return the same bytes as lowercase hex.
		assertEquals(Hex.toHexString(expected), SM3Utils.hmacSm3("The quick brown fox jumps over the lazy dog", "key"));
	}

	@Test
	void sm2EncodesAndDecodesWithKeysOnSm2p256v1() throws Exception {
		// Keys come from the named sm2p256v1 curve on a Bouncy Castle provider, so the test needs
		// no stored keys.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
		generator.initialize(new ECGenParameterSpec("sm2p256v1"));
		KeyPair keys = generator.generateKeyPair();
		String cipher = SM2Utils.encode("国密 SM2 text", keys.getPublic());
		// The ciphertext must differ from the plaintext and decode back exactly, including the
		// non-ASCII characters.
		assertNotEquals("国密 SM2 text", cipher);
		assertEquals("国密 SM2 text", SM2Utils.decode(cipher, keys.getPrivate()));
	}
}
