/*
 * Adds status, remarks, creation time and an id_in array to BaseEntity, and also stamps a creation
 * date in preInsert.
 */
package com.valtetra.common.entity;

import java.util.Date;

/**
 * 带状态、备注和创建时间的实体
 */
public abstract class DataEntity<T> extends BaseEntity<T> {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_NORMAL = "0";

	protected String status;
	protected String remarks;
	protected Date createDate;
	private String[] id_in;

	public DataEntity() {
	}

	public DataEntity(String id) {
		super(id);
	}

	@Override
	public void preInsert() {
		// BaseEntity.preInsert assigns the id first; a createDate the caller already set is kept.
		super.preInsert();
		if (getCreateDate() == null) {
			setCreateDate(new Date());
		}
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String[] getId_in() {
		return id_in;
	}

	public void setId_in(String[] id_in) {
		this.id_in = id_in;
	}
}
