package com.valtetra.common.dao;

/**
 * 树形结构的 DAO
 */
public interface TreeDao<T> extends CrudDao<T> {
}
