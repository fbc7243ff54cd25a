/*
 * Generic DAO contract for an entity type T. get, getByEntity, findList, findCount and insert take
 * their SQL from provider classes at run time. The update, status and delete methods rely on
 * statements mapped elsewhere.
 */
package com.valtetra.common.dao;

import com.valtetra.common.mybatis.mapper.provider.InsertSqlProvider;
import com.valtetra.common.mybatis.mapper.provider.SelectSqlProvider;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 增删改查 DAO：查询和插入由 SQL 提供者生成，其余由映射文件提供
 */
public interface CrudDao<T> extends BaseDao {

	@SelectProvider(type = SelectSqlProvider.class, method = "get")
	T get(T entity);

	@SelectProvider(type = SelectSqlProvider.class, method = "getByEntity")
	T getByEntity(T entity);

	@SelectProvider(type = SelectSqlProvider.class, method = "findList")
	List<T> findList(T entity);

	@SelectProvider(type = SelectSqlProvider.class, method = "findCount")
	long findCount(T entity);

	@InsertProvider(type = InsertSqlProvider.class, method = "insert")
	long insert(T entity);

	long update(T entity);

	long updateStatus(T entity);

	long updateStatusByEntity(T entity, T whereEntity);

	long delete(T entity);

	long deleteByEntity(T whereEntity);
}
