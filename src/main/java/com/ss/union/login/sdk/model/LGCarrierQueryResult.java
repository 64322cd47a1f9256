/*
 * Carries the masked phone number and carrier type from a one-key login query. It maps the carrier
 * to the title, terms name and terms page address shown on the login screen.
 */
package com.ss.union.login.sdk.model;

import android.text.TextUtils;

/**
 * The masked phone number the carrier reports for one-key login, with the carrier's name and
 * service terms.
 */
public class LGCarrierQueryResult {
    private String phone;
    private String carrier;

    /**
     * Only stores the two values; netType is kept as the carrier without any check.
     */
    public static LGCarrierQueryResult parse(String phone, String netType) {
        LGCarrierQueryResult result = new LGCarrierQueryResult();
        result.phone = phone;
        result.carrier = netType;
        return result;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * "mobile", "unicom" or "telecom".
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     * Any carrier other than the two matched here, null included, takes the last branch; the two
     * methods below fall back the same way.
     */
    public String getCarrierTitle() {
        if (TextUtils.equals(carrier, "unicom")) {
            return "中国联通提供认证服务";
        } else if (TextUtils.equals(carrier, "telecom")) {
            return "中国电信提供认证服务";
        }
        return "中国移动提供认证服务";
    }

    public String getCarrierProtocol() {
        if (TextUtils.equals(carrier, "unicom")) {
            return "《联通统一认证服务条款》";
        } else if (TextUtils.equals(carrier, "telecom")) {
            return "《天翼账号服务与隐私协议》";
        }
        return "《中国移动认证服务条款》";
    }

    public String getCarrierProtocolUrl() {
        if (TextUtils.equals(carrier, "unicom")) {
            return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html";
        } else if (TextUtils.equals(carrier, "telecom")) {
            return "https://e.189.cn/sdk/agreement/detail.do";
        }
        return "https://wap.cmpassport.com/resources/html/contract.html";
    }
}
