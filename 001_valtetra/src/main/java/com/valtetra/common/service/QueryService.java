/*
 * Base read service over a CrudDao. Reads pass straight to the DAO, and new entities are
 * instantiated from the concrete subclass's second type argument.
 */
package com.valtetra.common.service;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.entity.BaseEntity;
import com.valtetra.common.entity.Page;
import com.valtetra.common.lang.StringUtils;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;

/**
 * 查询 Service 基类
 */
public abstract class QueryService<D extends CrudDao<T>, T extends BaseEntity<?>> extends BaseService {

	@Autowired
	protected D dao;

	/** 按实体类型新建一个空实体 */
	@SuppressWarnings("unchecked")
	protected T newEntity() {
		// The subclass must bind D and T to concrete types; index 1 is T.
		return BeanUtils.instantiateClass((Class<T>) GenericTypeResolver.resolveTypeArguments(getClass(), QueryService.class)[1]);
	}

	public T get(T entity) {
		return dao.get(entity);
	}

	public T get(String id) {
		T entity = newEntity();
		entity.setId(id);
		return dao.get(entity);
	}

	/** 新记录时返回带主键的新实体，否则查询，查不到时也返回新实体 */
	public T get(String id, boolean isNewRecord) {
		T entity = newEntity();
		entity.setId(id);
		entity.setIsNewRecord(isNewRecord);
		// A blank id or a new record skips the query. An id that finds nothing also returns the
		// fresh entity.
		if (isNewRecord || StringUtils.isBlank(id)) {
			return entity;
		}
		T result = dao.get(entity);
		return result != null ? result : entity;
	}

	public List<T> findList(T entity) {
		return dao.findList(entity);
	}

	public long findCount(T entity) {
		return dao.findCount(entity);
	}

	/** 分页查询，总数和分页由分页插件按实体上的 Page 处理 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public Page<T> findPage(T entity) {
		Page<T> page = (Page<T>) entity.getPage();
		if (page == null) {
			// The page is attached to the entity before findList, so PageInterceptor can count and
			// page that query.
			page = new Page<>();
			((BaseEntity) entity).setPage(page);
		}
		return page.setList(dao.findList(entity));
	}
}
