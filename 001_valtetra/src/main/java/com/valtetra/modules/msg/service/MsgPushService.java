package com.valtetra.modules.msg.service;

/**
 * 消息推送Service接口
 */
public interface MsgPushService {

}
