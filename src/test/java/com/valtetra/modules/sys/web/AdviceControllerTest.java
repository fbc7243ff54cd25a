/*
 * Checks the request-binding advice in AdviceController. Request strings lose markup before use,
 * and the binder it prepares parses dates of the form "yyyy-MM-dd HH:mm:ss" and sets an unparsable
 * date to null. The binder also stores the bound entity and a separate object holding its values
 * from before binding as request attributes. The binder tests call initBinder directly on a
 * WebDataBinder with a mock request, so no HTTP round trip is needed.
 */
package com.valtetra.modules.sys.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.bind.WebDataBinder;

import com.valtetra.common.web.BaseController;
import com.valtetra.modules.sys.entity.Config;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AdviceControllerTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private AdviceController advice;

	@Test
	void boundRequestStringLosesItsScriptTag() {
		// The ctx parameter carries a script tag. Once the tag and its content are removed,
		// "/shop" remains and is used as the context path in the rendered script.
		String body = rest.getForObject("/global.min.js?ctx={ctx}", String.class, "/sh<script>alert(1)</script>op");
		assertTrue(body.contains("/shop/a/f/static"), body);
		assertFalse(body.contains("script"), body);
	}

	@Test
	void binderParsesDatesAndKeepsTheEntityBeforeBinding() {
		Config config = new Config();
		config.setConfigName("before");
		MockHttpServletRequest request = new MockHttpServletRequest();
		WebDataBinder binder = new WebDataBinder(config);
		advice.initBinder(binder, request);
		// The iframe tag and its content are dropped, leaving "after". The date string parses
		// without a binding error.
		binder.bind(new MutablePropertyValues(Map.of("configName", "<iframe src=x></iframe>after",
				"createDate", "2024-03-05 10:20:30")));
		assertFalse(binder.getBindingResult().hasErrors());
		assertEquals("after", config.getConfigName());
		// The expected date is built in the system default zone to match the binder's parse.
		assertEquals(Date.from(LocalDateTime.of(2024, 3, 5, 10, 20, 30).atZone(ZoneId.systemDefault()).toInstant()),
				config.getCreateDate());
		// The target is the very object being bound, while the source is a separate object that
		// still holds the name from before binding.
		assertSame(config, request.getAttribute(BaseController.WEB_DATA_BINDER_TARGET));
		assertEquals("before", ((Config) request.getAttribute(BaseController.WEB_DATA_BINDER_SOURCE)).getConfigName());
	}

	@Test
	void unparsableDateBindsAsNullWithoutBindingError() {
		Config config = new Config();
		config.setCreateDate(new Date());
		WebDataBinder binder = new WebDataBinder(config);
		advice.initBinder(binder, new MockHttpServletRequest());
		// A bad date produces no binding error and does not keep the old value; the field becomes
		// null.
		binder.bind(new MutablePropertyValues(Map.of("createDate", "not a date")));
		assertFalse(binder.getBindingResult().hasErrors());
		assertNull(config.getCreateDate());
	}
}
