/*
 * MyBatis DAO for file entities, inheriting all CRUD operations from CrudDao.
 */
package com.valtetra.modules.file.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.file.entity.FileEntity;

@MyBatisDao
public interface FileEntityDao extends CrudDao<FileEntity> {

}
