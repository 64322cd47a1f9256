/*
 * Stand-in for the SDK's server: endpoints for pay support, orders and the cash desk page. Answers are built from the request.
 * Each app id gets a client secret on first use (clientSecret, what the developer console shows); a game's order
 * payload must carry the MD5 signature of its fields sorted by name ("k1=v1&k2=v2..." followed by the secret). An
 * order starts UNPAID; the cash desk page links to the billing SDK and to the other wallet. Orders live in memory.
 */
package com.ss.union.server;

import com.ss.union.login.sdk.LoginConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayEndpoints {
    /** While set, the pay endpoints answer 503 with a plain text page (server under maintenance). */
    public static volatile boolean outOfService;
    private static final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** Orders by the server's order number: app_id, user_id, out_order_no, subject, total_amount, trade_status. */
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());

    public static String clientSecret(String appId) {
        String secret = secrets.get(appId);
        if (secret == null) {
            secrets.putIfAbsent(appId, UUID.randomUUID().toString().replace("-", ""));
            secret = secrets.get(appId);
        }
        return secret;
    }

    /** The other wallet's notice that it took the payment of an order (only a test sends it). */
    public static void walletPaid(String orderNo) throws JSONException {
        orders.get(orderNo).put("trade_status", "PAID");
    }

    static void register(Map<String, SdkServer.Handler> routes) {
        routes.put(ConfigEndpoints.path(LoginConstants.PAY_SUPPORT_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                if (outOfService) {
                    return down();
                }
                if (missing(request, "app_id", "package", "user_id", "bd_did", "token", "total_amount")) {
                    return error(10000, "参数缺失");
                }
                return paySupport(request);
            }
        });
        routes.put(ConfigEndpoints.path(LoginConstants.CREATE_ORDER_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                return outOfService ? down() : createOrder(request);
            }
        });
        routes.put("/game_sdk/pay/cash_desk", new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                String orderNo = request.param("order_no");
                JSONObject order = orderNo == null ? null : orders.get(orderNo);
                if (order == null) {
                    return new SdkServer.Response(404, "text/html; charset=utf-8", "<html><body>订单不存在</body></html>".getBytes(StandardCharsets.UTF_8));
                }
                long amount = order.getLong("total_amount");
                return SdkServer.Response.html("<html><body><h3>" + order.getString("subject") + "</h3>"
                        + "<p>¥" + String.format("%d.%02d", amount / 100, amount % 100) + "</p>"
                        + "<a href=\"alipays://platformapi/startapp?appId=20000067&amp;out_trade_no=" + orderNo + "\">支付宝支付</a>"
                        + "<a href=\"weixin://wap/pay?prepayid=" + orderNo + "\">微信支付</a></body></html>");
            }
        });
        routes.put(ConfigEndpoints.path(LoginConstants.ORDER_QUERY_URL), new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                if (outOfService) {
                    return down();
                }
                JSONObject order = request.param("order_no") == null ? null : orders.get(request.param("order_no"));
                if (order == null || !order.getString("user_id").equals(request.param("user_id"))
                        || !order.getString("app_id").equals(request.param("app_id"))) {
                    return error(20003, "订单不存在");
                }
                return success(new JSONObject().put("order_no", request.param("order_no"))
                        .put("trade_status", order.getString("trade_status")));
            }
        });
    }

    /**
     * The token must be one this server issued to the user. A minor may pay at most the public limit for the age in one
     * payment: nothing under 8, 50 yuan from 8 to 15, 100 yuan at 16 and 17 (amounts are in fen).
     */
    private static SdkServer.Response paySupport(SdkServer.Request request) throws JSONException {
        if (!request.param("user_id").equals(LoginEndpoints.openIdOf(request.param("token")))) {
            return error(10001, "登录已过期,请重新登录");
        }
        Integer age = RealNameEndpoints.ageOf(request.param("user_id"), request.param("bd_did"));
        long limit = age == null || age >= 18 ? Long.MAX_VALUE : age < 8 ? 0 : age < 16 ? 5000 : 10000;
        if (Long.parseLong(request.param("total_amount")) > limit) {
            return error(30001, age < 8 ? "根据国家规定，未满8周岁的用户不能充值"
                    : "根据国家规定，未满" + (age < 16 ? 16 : 18) + "周岁的用户单次充值不能超过" + limit / 100 + "元");
        }
        return success(new JSONObject().put("can_be_paid", true));
    }

    private static SdkServer.Response createOrder(SdkServer.Request request) throws JSONException {
        if (missing(request, "app_id", "user_id", "token", "bd_did", "external_order_payload")) {
            return error(10000, "参数缺失");
        }
        JSONObject payload;
        try {
            payload = new JSONObject(request.param("external_order_payload"));
        } catch (JSONException e) {
            return error(20002, "订单信息格式错误");
        }
        if (!request.param("user_id").equals(payload.optString("open_id"))) {
            return error(20002, "订单 open_id 与登录用户不一致");
        }
        if (!sign(payload, clientSecret(request.param("app_id"))).equals(payload.optString("sign"))) {
            return error(20001, "订单签名校验失败");
        }
        String orderNo = Long.toString(nextOrder.incrementAndGet());
        orders.put(orderNo, new JSONObject().put("app_id", request.param("app_id")).put("user_id", request.param("user_id"))
                .put("out_order_no", payload.optString("order_no")).put("subject", payload.optString("subject"))
                .put("total_amount", payload.getLong("total_amount")).put("trade_status", "UNPAID"));
        // the page is on the server the request came to (each test sandbox runs its own)
        return success(new JSONObject().put("order_no", orderNo).put("wx_refer", "localhost")
                .put("cash_desk_h5_url", "http://" + request.headers.get("host") + "/game_sdk/pay/cash_desk?order_no=" + orderNo));
    }

    /** MD5 (hex) of the payload's fields but sign, sorted by name as "k=v" joined by '&', followed by the secret. */
    private static String sign(JSONObject payload, String secret) {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = payload.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!name.equals("sign")) {
                names.add(name);
            }
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(payload.opt(name));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append(secret).toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean missing(SdkServer.Request request, String... names) {
        for (String name : names) {
            String value = request.param(name);
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static SdkServer.Response down() {
        return new SdkServer.Response(503, "text/plain; charset=utf-8", "服务维护中".getBytes(StandardCharsets.UTF_8));
    }

    private static SdkServer.Response success(JSONObject data) throws JSONException {
        return SdkServer.Response.json(new JSONObject().put("message", "success").put("data", data));
    }

    private static SdkServer.Response error(int code, String msg) throws JSONException {
        return SdkServer.Response.json(new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", msg)));
    }
}
