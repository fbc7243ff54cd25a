/*
 * MyBatis DAO for JobLog, with only the inherited CrudDao operations.
 */
package com.valtetra.modules.job.dao;

import com.valtetra.common.dao.CrudDao;
import com.valtetra.common.mybatis.annotation.MyBatisDao;
import com.valtetra.modules.job.entity.JobLog;

@MyBatisDao
public interface JobLogDao extends CrudDao<JobLog> {

}
