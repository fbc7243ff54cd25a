/*
 * Calls the template functions directly, with an argument array and a null context, to pin down
 * how each one converts values, including null and text that cannot be parsed.
 */
package com.valtetra.common.beetl.ext.fn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.valtetra.modules.sys.entity.Config;

class FunctionTest {

	@Test
	void toBooleanReadsTemplateValues() {
		ToBoolean fn = new ToBoolean();
		assertEquals(true, fn.call(new Object[] { "1" }, null));
		// Surrounding spaces are ignored and " yes " counts as true. A null argument gives false
		// rather than an error.
		assertEquals(true, fn.call(new Object[] { " yes " }, null));
		assertEquals(false, fn.call(new Object[] { "0" }, null));
		assertEquals(false, fn.call(new Object[] { null }, null));
	}

	@Test
	void toIntegerReadsNumbersAndTextAndGivesNullForNull() {
		ToInteger fn = new ToInteger();
		assertEquals(12, fn.call(new Object[] { "12" }, null));
		// A double is truncated, not rounded, so 7.9 gives 7. Text that is not a number gives 0,
		// while null gives null.
		assertEquals(7, fn.call(new Object[] { 7.9d }, null));
		assertEquals(0, fn.call(new Object[] { "abc" }, null));
		assertNull(fn.call(new Object[] { null }, null));
	}

	@Test
	void typeFullNameGivesTheClassName() {
		TypeFullNameFunction fn = new TypeFullNameFunction();
		assertEquals("java.lang.Integer", fn.call(new Object[] { 5 }, null));
		assertNull(fn.call(new Object[] { null }, null));
	}

	@Test
	void fromJsonReadsAListOfMapsWithoutAClassName() {
		// With no class name, JSON objects come back as maps inside a list, and the number 1
		// compares equal to Integer 1.
		Object list = new FromJson().call(new Object[] { "[{\"a\":1},{\"b\":\"x\"}]" }, null);
		assertEquals(List.of(Map.of("a", 1), Map.of("b", "x")), list);
	}

	@Test
	void fromJsonReadsTheNamedClassAndGivesNullForBlankTextOrUnknownClass() {
		FromJson fn = new FromJson();
		Config config = (Config) fn.call(new Object[] { "{\"configKey\":\"k\"}", Config.class.getName() }, null);
		assertEquals("k", config.getConfigKey());
		// Blank text and an unknown class name both give null instead of throwing.
		assertNull(fn.call(new Object[] { " ", Config.class.getName() }, null));
		assertNull(fn.call(new Object[] { "{}", "no.such.Type" }, null));
	}
}
