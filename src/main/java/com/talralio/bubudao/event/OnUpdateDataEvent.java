package com.talralio.bubudao.event;

/**
 * 更新首页数据事件
 */
public class OnUpdateDataEvent {
}
