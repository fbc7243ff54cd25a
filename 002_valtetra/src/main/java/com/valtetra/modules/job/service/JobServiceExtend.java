package com.valtetra.modules.job.service;

/**
 * 定时任务服务扩展接口
 */
public interface JobServiceExtend {

}
