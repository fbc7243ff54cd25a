/*
 * Code-template entity bound to an XML template root element. It holds the template text, output
 * path and file name, charset, and fields set after generation for the result message and preview
 * content. The category is stored as one delimited string, and the list getter and setter convert
 * between that string and a list. The list getter is left out of XML.
 */
package com.valtetra.modules.gen.entity.config;

import com.valtetra.common.collect.ListUtils;
import com.valtetra.common.entity.DataEntity;
import com.valtetra.common.lang.StringUtils;
import com.valtetra.common.mybatis.l.d;
import com.valtetra.common.mybatis.mapper.query.QueryOrder;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.validator.constraints.Length;

/**
 * 代码模板Entity
 *
 */
@XmlRootElement(name="template")
public class GenTemplate extends DataEntity<GenTemplate> {
	
	private static final long serialVersionUID = 1L;

	private String name;	// 模板名称

	private String category;// 分类

	private String filePath;// 生成文件路径

	private String fileName;// 生成文件名

	private String content;

	private String genMessage;	// 生成结果信息

	private String genContent;	// 生成的内容（预览）

	private String charset;		// 生成文件的字符集
	
	public GenTemplate() {
		super();
	}

	public GenTemplate(String id) {
		super(id);
	}

	/**
	 * Validation requires a non-blank name of at most 200 characters.
	 */
	@NotBlank
	@Length(min=0, max=200)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getCategory() {
	    return category;
	}

	public void setCategory(String category) {
	    this.category = category;
	}
	
	@XmlTransient
	public List<String> getCategoryList() {
		// A null category gives an empty list. Otherwise the string is split on the same separator
		// that setCategoryList joins with.
		if (this.category == null){
			return ListUtils.newArrayList();
		}
		return ListUtils.newArrayList(StringUtils.split(this.category, d.int_("")));
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * A null list stores an empty string, not null. Otherwise the joined categories are wrapped at
	 * both ends by the result of the same call.
	 */
	public void setCategoryList(List<String> categoryList) {
		if (categoryList == null){
			category = "";
		}else{
			category = QueryOrder.int_("") + StringUtils.join(categoryList, d.int_("")) + QueryOrder.int_("");
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGenMessage() {
		return genMessage;
	}

	public void setGenMessage(String genMessage) {
		this.genMessage = genMessage;
	}

	public String getGenContent() {
		return genContent;
	}

	public void setGenContent(String genContent) {
		this.genContent = genContent;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
}
