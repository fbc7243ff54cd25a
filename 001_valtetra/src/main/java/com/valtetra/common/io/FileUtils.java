/*
 * Extends commons-io FileUtils with path normalization, project root lookup, and create, delete
 * and write helpers that rethrow IOException unchecked. It also adds content-based MIME detection
 * and sending a file as a download.
 */
package com.valtetra.common.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.springframework.web.util.UriUtils;

import com.valtetra.common.lang.ExceptionUtils;

/**
 * 文件工具类，在 commons-io 的 FileUtils 的基础上增加项目用到的方法
 */
public class FileUtils extends org.apache.commons.io.FileUtils {

	/**
	 * 规范路径：分隔符统一为“/”，去掉重复的分隔符
	 */
	public static String path(String path) {
		return path == null ? null : FilenameUtils.separatorsToUnix(path).replaceAll("(?<!:)/{2,}", "/");
	}

	/**
	 * 项目根目录：从工作目录向上查找含 pom.xml 的目录，找不到则为工作目录
	 */
	public static String getProjectPath() {
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		// Walks from the working directory up to the filesystem root, so the nearest enclosing
		// pom.xml wins.
		for (File d = dir; d != null; d = d.getParentFile()) {
			if (new File(d, "pom.xml").isFile()) {
				return path(d.getPath());
			}
		}
		return path(dir.getPath());
	}

	/**
	 * 删除文件，返回是否删除
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// Returns false for missing files and for directories, which this method never deletes.
		return file.isFile() && file.delete();
	}

	/**
	 * 创建文件（含上级目录），文件已存在时返回 false
	 */
	public static boolean createFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return false;
		}
		try {
			createParentDirectories(file);
			return file.createNewFile();
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	public static void writeToFile(String fileName, String content, boolean append) {
		writeToFile(fileName, content, StandardCharsets.UTF_8.name(), append);
	}

	public static void writeToFile(String fileName, String content, String charsetName, boolean append) {
		try {
			writeStringToFile(new File(fileName), content, charsetName, append);
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	public static String getFileNameWithoutExtension(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}

	/**
	 * 按文件内容判断真实的 MIME 类型，判断不出时按扩展名
	 */
	public static String getRealContentType(File file) {
		// URLConnection.guessContentTypeFromStream needs a stream that supports mark and reset,
		// which BufferedInputStream provides; it reads only the leading bytes.
		try (InputStream is = new java.io.BufferedInputStream(Files.newInputStream(file.toPath()))) {
			String type = URLConnection.guessContentTypeFromStream(is);
			// probeContentType can also return null, so callers may get null.
			return type != null ? type : Files.probeContentType(file.toPath());
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

	/**
	 * 下载文件，以附件形式输出到响应
	 */
	public static void downFile(File file, HttpServletRequest request, HttpServletResponse response, String fileName) {
		String contentType = request.getServletContext().getMimeType(file.getName());
		// The type comes from the servlet container's mapping for the file's real name, not the
		// download name; unknown types fall back to application/octet-stream.
		response.setContentType(contentType != null ? contentType : "application/octet-stream");
		response.setContentLengthLong(file.length());
		// The name is sent with filename* as percent-encoded UTF-8, so non-ASCII download names
		// keep their characters.
		response.setHeader("Content-Disposition",
				"attachment; filename*=UTF-8''" + UriUtils.encode(fileName, StandardCharsets.UTF_8));
		try {
			copyFile(file, response.getOutputStream());
		} catch (IOException e) {
			throw ExceptionUtils.unchecked(e);
		}
	}

}
