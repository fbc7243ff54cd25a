/*
 * Holds one page of query results: the page number, page size, total count, order-by clause and
 * rows. The request constructor reads the paging parameters, and getFirstResult turns number and
 * size into a row offset.
 */
package com.valtetra.common.entity;

import com.valtetra.common.codec.EncodeUtils;
import com.valtetra.common.lang.ObjectUtils;
import com.valtetra.common.lang.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页：页码从 1 开始；pageSize 小于 1 时不分页；count 为 -1 时不查总数
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;
	private int pageSize = 20;
	private long count;
	private String orderBy;
	private List<T> list = new ArrayList<>();

	public Page() {
	}

	public Page(int pageNo, int pageSize, long count) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.count = count;
	}

	/** 从请求参数 pageNo、pageSize、orderBy 读取 */
	public Page(HttpServletRequest request, HttpServletResponse response) {
		String no = request.getParameter("pageNo");
		String size = request.getParameter("pageSize");
		if (StringUtils.isNotBlank(no)) {
			// Non-numeric values and values below 1 become 1; pageSize is taken as given, and
			// non-numeric text gives 0.
			this.pageNo = Math.max(1, ObjectUtils.toInteger(no));
		}
		if (StringUtils.isNotBlank(size)) {
			this.pageSize = ObjectUtils.toInteger(size);
		}
		this.orderBy = request.getParameter("orderBy");
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/** 本页第一条的偏移 */
	public int getFirstResult() {
		// Page 3 with size 20 gives (3 - 1) * 20 = 40.
		return (pageNo - 1) * pageSize;
	}

	public String getOrderBy() {
		// The raw value is stored, and it goes through EncodeUtils.sqlFilter on every read.
		return EncodeUtils.sqlFilter(orderBy);
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public List<T> getList() {
		return list;
	}

	public Page<T> setList(List<T> list) {
		this.list = list;
		return this;
	}

	/**
	 * Casts the argument to String; any other type throws ClassCastException.
	 */
	public static String int_(Object text) {
		return (String) text;
	}
}
