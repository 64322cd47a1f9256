package com.ss.android.ugc.effectmanager.common.task;

/**
 * Base of the effect task results.
 */
public class BaseResult {
}
