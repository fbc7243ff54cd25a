package com.valtetra.modules.msg.service.support;

import com.valtetra.modules.msg.service.MsgPushService;

/**
 * 消息推送Service（默认实现）
 */
public class MsgPushServiceSupport implements MsgPushService {

}
