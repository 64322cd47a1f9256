package com.ss.union.gamecommon.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听器列表：回调过程中增删监听器也可安全遍历。
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}
