package com.talralio.bubudao.event;

/**
 * 清除消息通知事件
 */
public class OnClearNewsEvent {
}
