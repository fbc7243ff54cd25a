/*
 * Create, read, update and delete operations over entity T, plus paged listing and status changes
 * for one entity or by ids. It extends the text lookup of BaseServiceApi.
 */
package com.valtetra.common.service.api;

import com.valtetra.common.entity.Page;

import java.util.List;

/**
 * 增删改查业务接口
 */
public interface CrudServiceApi<T> extends BaseServiceApi {

	T get(T entity);

	T get(String id);

	List<T> findList(T entity);

	Page<T> findPage(T entity);

	void save(T entity);

	void insert(T entity);

	void update(T entity);

	void updateStatus(T entity);

	void updateStatusByIds(T entity);

	void delete(T entity);

	void deleteByIds(T entity);
}
