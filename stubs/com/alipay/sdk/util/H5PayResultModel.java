// Stand-in for the billing (Alipay) SDK: result of a payment started from a web page;
// resultCode "9000" paid, "6001" cancelled, other codes failed.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
