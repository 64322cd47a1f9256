package com.ss.union.gamecommon.log;

/**
 * LogUploadThread队列中事件的基类，用于区分事件类型。
 */
public abstract class LogEvent {}
