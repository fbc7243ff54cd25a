/*
 * Boots the application on a random port and checks how its MVC layer is set up. It covers which
 * argument resolver comes first and when the Vue auto-configuration loads. It also covers how the
 * response media type is picked from the path extension, a request parameter or a header, and
 * which message source answers lookups. HTTP checks go through TestRestTemplate. The Vue check
 * runs in a separate ApplicationContextRunner, so the main context stays without the vuePath
 * property.
 */
package com.valtetra.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import com.valtetra.autoconfigure.core.WebMvcVueAutoConfiguration;
import com.valtetra.common.config.Global;
import com.valtetra.common.shiro.realms.DbMessageSource;
import com.valtetra.common.web.method.SmartMethodArgumentResolver;
import com.valtetra.modules.file.entity.FileUpload;
import com.valtetra.modules.file.web.FileUploadController;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WebMvcTest {

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private ApplicationContext context;

	/**
	 * Posts name/value pairs as a URL-encoded form to the file list endpoint and returns only the
	 * status code. The pairs must have even length, because each name is read together with the
	 * element after it.
	 */
	private int postForm(String... pairs) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(pairs[i], pairs[i + 1]);
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		return rest.postForEntity("/a/file/fileList", new HttpEntity<>(form, headers), String.class).getStatusCodeValue();
	}

	@Test
	void smartResolverIsFirstAndBindsFormFieldsIntoTheEntityArgument() throws Exception {
		// Index 0 matters because the adapter tries its resolvers in list order. The smart
		// resolver must be first to claim the entity parameter before any other resolver can.
		SmartMethodArgumentResolver smart = assertInstanceOf(SmartMethodArgumentResolver.class,
				context.getBean(RequestMappingHandlerAdapter.class).getArgumentResolvers().get(0));
		// Parameter 0 of fileList(FileUpload, Boolean) is the FileUpload entity that the form
		// fields should bind into.
		MethodParameter entity = new MethodParameter(
				FileUploadController.class.getMethod("fileList", FileUpload.class, Boolean.class), 0);
		assertTrue(smart.supportsParameter(entity));
		// one field bound: the blank check answers; both bound: the query runs and fails without a database
		assertEquals(200, postForm("bizType", "t"));
		assertEquals(500, postForm("bizKey", "k", "bizType", "t"));
	}

	@Test
	void vueConfigurationStaysOffWithoutVuePathAndComesOnWithIt() {
		assertTrue(context.getBeansOfType(WebMvcVueAutoConfiguration.class).isEmpty());
		// ApplicationContextRunner starts a fresh context holding only this auto-configuration.
		// Setting vuePath there brings the bean in, while the assertion above shows that the full
		// test context, which lacks the property, left it out.
		new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(WebMvcVueAutoConfiguration.class))
				.withPropertyValues("vuePath=/vue")
				.run(ctx -> assertEquals(1, ctx.getBeansOfType(WebMvcVueAutoConfiguration.class).size()));
	}

	/**
	 * Sends a GET with the given headers and returns the Content-Type the server chose, or null if
	 * the response carried none.
	 */
	private MediaType typeOf(String url, HttpHeaders headers) {
		return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), String.class).getHeaders().getContentType();
	}

	@Test
	void pathExtensionChoosesTheResponseType() {
		// the handler sets no type and the client accepts text/plain first
		assertTrue(MediaType.valueOf("application/javascript").includes(typeOf("/global.min.js", new HttpHeaders())));
	}

	@Test
	void ajaxParameterThenAjaxHeaderChooseTheTypeWithoutAnExtension() {
		HttpHeaders xml = new HttpHeaders();
		xml.set("x-ajax", "xml");
		// With no extension, parameter or header, the type falls back to text/plain. When both are
		// present, the __ajax parameter wins over the x-ajax header. The header alone selects XML.
		assertTrue(MediaType.TEXT_PLAIN.includes(typeOf("/a/file/fileList", new HttpHeaders())));
		assertTrue(MediaType.APPLICATION_JSON.includes(typeOf("/a/file/fileList?__ajax=json", xml)));
		assertTrue(MediaType.APPLICATION_XML.includes(typeOf("/a/file/fileList", xml)));
	}

	@Test
	void messageSourceIsDbMessageSource() {
		// Spring uses the bean named messageSource for context.getMessage, so the lookups below go
		// through DbMessageSource.
		DbMessageSource source = assertInstanceOf(DbMessageSource.class, context.getBean("messageSource"));
		assertTrue(source.isRunning());
		// An unknown code returns the caller's default message. Global.getText, which takes no
		// default, returns the code itself.
		assertEquals("fallback", context.getMessage("no.such.code", null, "fallback", Locale.CHINA));
		assertEquals("no.such.code", Global.getText("no.such.code"));
	}
}
