package com.valtetra.modules.job.service.support;

import com.valtetra.modules.job.service.JobServiceExtend;

/**
 * 定时任务服务扩展（默认实现）
 */
public class JobServiceExtendSupport implements JobServiceExtend {

}
