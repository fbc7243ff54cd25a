/*
 * Posts a file that is not a licence to the licence upload endpoint. It checks that nothing is
 * written and that no licence stream appears afterwards. Without credentials the endpoint answers
 * 200 with a refusal body. With credentials it checks them in the database first, which fails here
 * with 500 before the file is touched.
 */
package com.valtetra.modules.sys.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import com.valtetra.common.shiro.realms.Iiiiiiiiiiii;
import com.valtetra.common.utils.SpringUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LicenceUploadTest {

	@Autowired
	private TestRestTemplate rest;

	/**
	 * Builds a multipart form with the file part "f" and, when a user is given, the fields "u" and
	 * "p". The overridden getFilename makes the part go out as a file rather than a plain field.
	 */
	private ResponseEntity<String> upload(String user, String password) {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("f", new ByteArrayResource("not a licence".getBytes()) {
			@Override
			public String getFilename() {
				return "app.lic";
			}
		});
		if (user != null) {
			form.add("u", user);
			form.add("p", password);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		return rest.postForEntity("/glob/sava", new HttpEntity<>(form, headers), String.class);
	}

	@Test
	void nonLicenceUploadIsRefusedAndWritesNothing() throws IOException {
		File target = SpringUtils.getLicFile(Iiiiiiiiiiii.true__2(""));
		// the hidden file name makes the upload target the config directory itself
		assertEquals(new File(System.getProperty("user.dir"), "config"), target);
		// The target must not exist beforehand, or the later absence check would prove nothing.
		assertFalse(target.exists());
		ResponseEntity<String> response = upload(null, null);
		assertEquals(200, response.getStatusCodeValue());
		assertEquals("{\"result\":\"\",\"message\":\"\",\"data\":{\"\":null}}", response.getBody());
		assertFalse(target.exists());
		// No licence stream appears, so the refused upload left the licence state unchanged.
		assertNull(SpringUtils.getInputStream());
	}

	@Test
	void credentialsAreCheckedInTheDatabaseBeforeTheFile() throws IOException {
		assertEquals(500, upload("admin", "admin").getStatusCodeValue());
		// After the failed credential check, neither the target file nor a licence stream exists.
		assertFalse(SpringUtils.getLicFile(Iiiiiiiiiiii.true__2("")).exists());
		assertNull(SpringUtils.getInputStream());
	}
}
