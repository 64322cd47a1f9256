/*
 * Stand-in for the SDK's server: endpoints for real-name verification and anti-addiction. Answers are built from the request.
 */
package com.ss.union.server;

import com.ss.union.login.sdk.LoginConstants;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real names the server accepted, kept per account (open_id) or per device (bd_did; a guest is verified through it) as their
 * birth dates. A submitted ID number passes when its form, birth date and check digit are right; the birth date against the
 * server's clock gives the age, which decides adult or minor.
 * Anti-addiction: adults are not limited; a minor may play 90 minutes, anyone not real-named 60.
 */
public class RealNameEndpoints {
    public static final int MINOR_MINUTES = 90;
    public static final int UNVERIFIED_MINUTES = 60;
    /** Key "open:"+open_id or "did:"+bd_did → birth date. */
    public static final Map<String, Calendar> birthDates = new ConcurrentHashMap<>();

    static void register(Map<String, SdkServer.Handler> routes) {
        routes.put(ConfigEndpoints.path(LoginConstants.DEVICE_REAL_NAME_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                Boolean adult = adultOf(null, request.param("bd_did"));
                return answer(new JSONObject().put("identify_validated", adult != null).put("is_adult", adult != null && adult));
            }
        });
        routes.put(ConfigEndpoints.path(LoginConstants.REAL_NAME_AUTH_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                String name = request.param("real_name");
                String id = request.param("id_number");
                if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                    return error(40003, "请输入正确的姓名");
                }
                Calendar birth = birthDate(id == null ? "" : id.toUpperCase());
                if (birth == null) {
                    return error(40002, "身份证号码有误，请重新输入");
                }
                birthDates.put(key(request), birth);
                boolean adult = adultOf(request.param("open_id"), request.param("bd_did"));
                return answer(new JSONObject().put("identify_validated", true).put("is_adult", adult));
            }
        });
        routes.put(ConfigEndpoints.path(LoginConstants.ANTI_ADDICTION_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                Boolean adult = adultOf(request.param("open_id"), request.param("bd_did"));
                boolean limited = adult == null || !adult;
                return answer(new JSONObject().put("anti_addiction_enable", limited)
                        .put("remaining_time", adult == null ? UNVERIFIED_MINUTES : adult ? -1 : MINOR_MINUTES)
                        .put("limited", limited)
                        .put("force_real_name", adult == null)
                        .put("server_time", System.currentTimeMillis() / 1000));
            }
        });
    }

    private static String key(SdkServer.Request request) {
        String openId = request.param("open_id");
        return openId != null && !openId.isEmpty() ? "open:" + openId : "did:" + request.param("bd_did");
    }

    /** Adult, minor (false) or not real-named (null). */
    static Boolean adultOf(String openId, String did) {
        Integer age = ageOf(openId, did);
        return age == null ? null : age >= 18;
    }

    /** Full years of age, or null when not real-named: an account not real-named itself plays under its device's real name. */
    static Integer ageOf(String openId, String did) {
        Calendar birth = openId == null ? null : birthDates.get("open:" + openId);
        birth = birth != null ? birth : birthDates.get("did:" + did);
        if (birth == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        Calendar birthday = (Calendar) birth.clone();
        birthday.add(Calendar.YEAR, age);
        return birthday.after(now) ? age - 1 : age;
    }

    /** The birth date of a 15- or 18-digit ID number, or null when the number is malformed or its check digit is wrong. */
    static Calendar birthDate(String id) {
        String date;
        if (id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else if (id.matches("\\d{17}[\\dX]")) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * weights[i];
            }
            if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
                return null;
            }
            date = id.substring(6, 14);
        } else {
            return null;
        }
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.setLenient(false);
        birth.set(year, month - 1, day);
        try {
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return birth.after(Calendar.getInstance()) ? null : birth;
    }

    private static SdkServer.Response answer(JSONObject data) throws Exception {
        return SdkServer.Response.json(new JSONObject().put("code", 0).put("message", "success").put("data", data));
    }

    private static SdkServer.Response error(int code, String msg) throws Exception {
        return SdkServer.Response.json(new JSONObject().put("code", code).put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", msg)));
    }
}
