/*
 * Static helpers for hex, Base64 and URL encoding, HTML unescaping, and regex-based removal of
 * script markup and SQL tokens from text. The URL, HTML and filter methods return null for null
 * input instead of throwing.
 */
package com.valtetra.common.codec;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.HtmlUtils;

/**
 * 编码、解码及 XSS、SQL 注入过滤工具
 */
public class EncodeUtils {

	private static final Logger logger = LoggerFactory.getLogger(EncodeUtils.class);

	/**
	 * Matches a single percent escape; it is used to tell whether text still contains encoded
	 * characters after one decoding.
	 */
	private static final Pattern URL_ESCAPE = Pattern.compile("%[0-9a-fA-F]{2}");

	/**
	 * Applied in order: whole script-like elements with their content first, then leftover opening
	 * or closing tags of those and related elements, then script protocols and expression(, and
	 * finally the start of on... event attributes.
	 */
	private static final Pattern[] XSS_PATTERNS = {
			Pattern.compile("<(script|iframe|object|embed|style)[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
			Pattern.compile("</?(script|iframe|object|embed|style|link|meta|base|form)\\b[^>]*>", Pattern.CASE_INSENSITIVE),
			Pattern.compile("(javascript|vbscript|expression)\\s*[:(]", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bon[a-z]+\\s*=", Pattern.CASE_INSENSITIVE) };

	/**
	 * Comment markers, semicolons and quotes are removed wherever they appear. Keywords are
	 * removed only as whole words in any case, so select is removed but selection is kept.
	 */
	private static final Pattern SQL_PATTERN = Pattern.compile("(--|/\\*|\\*/|;|'|\")|\\b(select|insert|update|delete|"
			+ "drop|truncate|alter|create|exec|execute|union|declare|sleep|benchmark|waitfor|xp_\\w*|sp_\\w*)\\b",
			Pattern.CASE_INSENSITIVE);

	public static String encodeHex(byte[] input) {
		return HexFormat.of().formatHex(input);
	}

	public static byte[] decodeHex(String input) {
		return HexFormat.of().parseHex(input);
	}

	public static String encodeBase64(byte[] input) {
		return Base64.getEncoder().encodeToString(input);
	}

	public static byte[] decodeBase64(String input) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
		// so wrapped input still decodes.
		return Base64.getMimeDecoder().decode(input);
	}

	public static String encodeUrl(String part) {
		// URLEncoder uses form encoding, so spaces become + rather than %20.
		return part == null ? null : URLEncoder.encode(part, StandardCharsets.UTF_8);
	}

	/**
	 * URL 解码，被编码两次的再解码一次
	 */
	public static String decodeUrl2(String part) {
		if (part == null) {
			return null;
		}
		String s = URLDecoder.decode(part, StandardCharsets.UTF_8);
		// Example: %2541 decodes once to %41, which still matches an escape, so it is decoded
		// again to A. Any text that holds an escape after the first pass is decoded twice.
		return URL_ESCAPE.matcher(s).find() ? URLDecoder.decode(s, StandardCharsets.UTF_8) : s;
	}

	public static String decodeHtml(String html) {
		return html == null ? null : HtmlUtils.htmlUnescape(html);
	}

	/**
	 * 去掉文本中的脚本标签、脚本协议和事件属性
	 */
	public static String xssFilter(String text) {
		if (text == null) {
			return null;
		}
		String s = text;
		for (Pattern p : XSS_PATTERNS) {
			// Each pattern runs once, over the output of the previous pattern.
			s = p.matcher(s).replaceAll("");
		}
		return s;
	}

	public static String sqlFilter(String text) {
		return sqlFilter(text, null);
	}

	/**
	 * 去掉拼接进 SQL 的文本中的注释、语句分隔符、引号和 SQL 关键字
	 * @param source 文本的来源，用于日志
	 */
	public static String sqlFilter(String text, String source) {
		if (text == null) {
			return null;
		}
		// Example: name'; drop table x-- becomes name  table x, with the quote, semicolon, keyword
		// and comment marker removed.
		String s = SQL_PATTERN.matcher(text).replaceAll("");
		// Logs only when something was removed; the source argument identifies where the text came
		// from.
		if (!s.equals(text)) {
			logger.warn("sqlFilter {}: {} => {}", source, text, s);
		}
		return s;
	}

}
