package com.talralio.bubudao.event;

/**
 * 退出事件
 */
public class OnExitEven {
}
