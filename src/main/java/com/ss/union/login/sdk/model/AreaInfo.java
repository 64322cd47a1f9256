package com.ss.union.login.sdk.model;

import java.io.Serializable;

/**
 * A phone area: its display name and dialling code.
 */
public class AreaInfo implements Serializable {
    public String name;
    public String code;

    public AreaInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
