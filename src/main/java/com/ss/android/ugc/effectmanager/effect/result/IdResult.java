/*
 * Mutable holder that pairs a string id with an ApiError; both are set at construction and can be
 * replaced through setters.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;

public class IdResult extends BaseResult {

    private String id;
    private ApiError exception;

    /**
     * Both values are stored as given, and either may be null.
     */
    public IdResult(String id, ApiError exception) {
        this.id = id;
        this.exception = exception;
    }

    public ApiError getException() {
        return exception;
    }

    public void setException(ApiError exception) {
        this.exception = exception;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
