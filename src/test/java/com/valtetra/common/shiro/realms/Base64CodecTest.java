/*
 * Checks Base64Codec on one known pair and on two inputs it must refuse by answering null rather
 * than throwing.
 */
package com.valtetra.common.shiro.realms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64CodecTest {

	@Test
	void encodesDecodesAndRefusesBadInput() {
		byte[] many = "Many".getBytes(StandardCharsets.US_ASCII);
		// "Many" is four bytes, so the last three-byte group holds one byte and gets two padding
		// characters.
		assertEquals("TWFueQ==", Base64Codec.encode(many));
		// The embedded line break is skipped during decoding.
		assertArrayEquals(many, Base64Codec.decode("TWFu\neQ=="));
		// Three characters is not a multiple of four, and the asterisk is outside the alphabet;
		// each of these inputs gives null.
		assertNull(Base64Codec.decode("TWF"));
		assertNull(Base64Codec.decode("TW*u"));
	}
}
