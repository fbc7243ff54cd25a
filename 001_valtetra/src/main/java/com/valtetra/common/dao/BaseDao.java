package com.valtetra.common.dao;

/**
 * DAO 接口的标记
 */
public interface BaseDao {
}
