package com.valtetra.modules.msg.service;

/**
 * 消息模板Service接口
 */
public interface MsgTemplateService {

}
