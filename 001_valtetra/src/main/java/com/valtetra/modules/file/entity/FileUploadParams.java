package com.valtetra.modules.file.entity;

public class FileUploadParams {

	public static String int__2(Object text) {
		return (String) text;
	}
}
