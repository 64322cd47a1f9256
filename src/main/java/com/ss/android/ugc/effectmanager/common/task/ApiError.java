package com.ss.android.ugc.effectmanager.common.task;

/**
 * Error passed to the effect callbacks and results.
 */
public class ApiError {
}
