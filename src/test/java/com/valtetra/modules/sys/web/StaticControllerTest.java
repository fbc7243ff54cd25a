/*
 * Runs the application on a random port and checks what /global.min.js returns: a script that
 * begins with the language tag, then the context, admin, front and static paths. Requests send
 * Accept-Language de-DE and expect the tag as de_DE, while the ctx parameter and a /lang/fr_FR
 * call change what the script shows.
 */
package com.valtetra.modules.sys.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class StaticControllerTest {

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Relative URLs reach the started server, because TestRestTemplate under RANDOM_PORT resolves
	 * them against that port.
	 */
	private ResponseEntity<String> get(String url, HttpHeaders headers) {
		return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class);
	}

	private static HttpHeaders language(String tag) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.ACCEPT_LANGUAGE, tag);
		return headers;
	}

	@Test
	void globalJsHoldsLanguageContextPathAdminFrontAndStaticPaths() {
		ResponseEntity<String> response = get("/global.min.js", language("de-DE"));
		assertTrue(response.getStatusCode().is2xxSuccessful());
		// the separators are hidden strings; context path is "" with the shipped settings
		assertTrue(response.getBody().startsWith("de_DE" + "" + "" + "/a" + "/f" + "/static" + "__ajax" + "x-ajax"),
				response.getBody());
	}

	@Test
	void ctxParameterReplacesOnlyTheFirstContextPath() {
		String body = get("/global.min.js?ctx=/shop", language("de-DE")).getBody();
		// The slash comes back escaped, so /shop appears as \/shop in the body.
		assertTrue(body.startsWith("de_DE" + "\\/shop" + "" + "/a" + "/f" + "/static"), body);
	}

	@Test
	void ctxParameterIsEscapedAsAScriptString() {
		String body = get("/global.min.js?ctx=/o'neil\"s", language("de-DE")).getBody();
		// The quote and the double quote each get a backslash in front, as the slash does.
		assertTrue(body.startsWith("de_DE" + "\\/o\\'neil\\\"s" + "" + "/a"), body);
	}

	@Test
	void langSetsTheLanguageThatGlobalJsShows() {
		ResponseEntity<String> set = get("/lang/fr_FR?url=/a/index", new HttpHeaders());
		HttpHeaders next = language("de-DE");
		List<String> cookies = set.getHeaders().get(HttpHeaders.SET_COOKIE);
		if (cookies != null) {
			// Keeps only name=value from each Set-Cookie and drops attributes such as Path, so the
			// cookies go back as a browser would send them.
			cookies.forEach(c -> next.add(HttpHeaders.COOKIE, c.split(";", 2)[0]));
		}
		String body = get("/global.min.js", next).getBody();
		assertTrue(body.startsWith("fr_FR"), body);
	}
}
