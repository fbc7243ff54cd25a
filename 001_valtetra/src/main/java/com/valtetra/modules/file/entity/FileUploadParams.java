/*
 * Holds one upload request's values, bound from request parameters, plus four values the server
 * derives. After binding, initialize() takes the lowercase extension from the file name and reads
 * the allowed suffixes, the size limit and a per-month upload folder. Those four have getters but
 * no setters, so they stay null or zero until initialize() runs. The chunk fields describe a file
 * sent in pieces.
 */
package com.valtetra.modules.file.entity;

import com.valtetra.common.config.Global;
import com.valtetra.common.lang.StringUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.util.unit.DataSize;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传参数（由请求参数绑定；initialize() 计算服务端取值）
 */
public class FileUploadParams {

	private MultipartFile file;
	private String fileMd5;
	private String fileName;
	private String fileUploadId;
	private String fileEntityId;
	private String uploadType;
	private Long size;
	private Long chunks;
	private Long chunk;
	private Long chunkSize;
	private Integer imageMaxWidth;
	private Integer imageMaxHeight;
	private String fileExtension;
	private String allowSuffixes;
	/**
	 * Zero until initialize() runs.
	 */
	private long maxFileSize;
	private String uploadPath;

	/** 扩展名取自文件名；允许的扩展名、大小上限来自设置；存放目录按年月 */
	public void initialize() {
		// Example: Report.Final.PDF gives pdf, since only the text after the last dot is kept,
		// then lowercased.
		fileExtension = StringUtils.lowerCase(StringUtils.substringAfterLast(fileName, "."));
		// An absent setting yields an empty string.
		allowSuffixes = Global.getProperty("file.allowSuffixes", "");
		// Uses the same limit as Spring's multipart setting; for example, 10MB parses to 10485760
		// bytes and the default 1MB to 1048576. An unparsable value throws here.
		maxFileSize = DataSize.parse(Global.getProperty("spring.servlet.multipart.max-file-size", "1MB")).toBytes();
		// Six digits, four for the year and two for the month, then a slash; the current date
		// comes from the system default time zone.
		uploadPath = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + "/";
	}

	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}

	public String getFileEntityId() {
		return fileEntityId;
	}

	public void setFileEntityId(String fileEntityId) {
		this.fileEntityId = fileEntityId;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getChunks() {
		return chunks;
	}

	public void setChunks(Long chunks) {
		this.chunks = chunks;
	}

	public Long getChunk() {
		return chunk;
	}

	public void setChunk(Long chunk) {
		this.chunk = chunk;
	}

	public Long getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(Long chunkSize) {
		this.chunkSize = chunkSize;
	}

	public Integer getImageMaxWidth() {
		return imageMaxWidth;
	}

	public void setImageMaxWidth(Integer imageMaxWidth) {
		this.imageMaxWidth = imageMaxWidth;
	}

	public Integer getImageMaxHeight() {
		return imageMaxHeight;
	}

	public void setImageMaxHeight(Integer imageMaxHeight) {
		this.imageMaxHeight = imageMaxHeight;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public String getAllowSuffixes() {
		return allowSuffixes;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	/**
	 * Casts its argument to String; a non-string throws ClassCastException and null passes
	 * through.
	 */
	public static String int__2(Object text) {
		return (String) text;
	}
}
