/*
 * MyBatis mapper for Audit rows on top of the shared CRUD DAO, created only when user.enabled is
 * true or missing; both extra queries take an Audit as filter.
 */
package com.valtetra.modules.sys.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.sys.entity.Audit;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 审计Dao接口
 */
@MyBatisDao
@ConditionalOnProperty(name="user.enabled", havingValue="true", matchIfMissing=true)
public interface AuditDao extends CrudDao<Audit> {
	public List<Audit> findUserList(Audit audit);
	public List<Audit> findAuditList(Audit audit);
}
