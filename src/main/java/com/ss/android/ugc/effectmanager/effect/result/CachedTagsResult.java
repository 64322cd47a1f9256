/*
 * Mutable result holder that pairs a string-to-string map of cached tags with an id, an update
 * time and an ApiError. The constructor sets every field, and each field has its own setter.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;

import java.util.HashMap;

public class CachedTagsResult extends BaseResult {

    private HashMap<String, String> tagsCachedMap;
    private ApiError exception;
    private String id;
    private String updateTime;

    /**
     * The parameter order is id, updateTime, map, error, which differs from the field declaration
     * order. The map is stored by reference, so later changes the caller makes to it show through
     * getTagsCachedMap.
     */
    public CachedTagsResult(String id, String updateTime, HashMap<String, String> cachedTagsMap, ApiError exception) {
        this.tagsCachedMap = cachedTagsMap;
        this.exception = exception;
        this.id = id;
        this.updateTime = updateTime;
    }

    public HashMap<String, String> getTagsCachedMap() {
        return tagsCachedMap;
    }

    public void setTagsCachedMap(HashMap<String, String> tagsCachedMap) {
        this.tagsCachedMap = tagsCachedMap;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
