/*
 * Stand-in for the SDK's server: endpoints for pay support, orders and the cash desk page. Answers are built from the request.
 */
package com.ss.union.server;

import java.util.Map;

class PayEndpoints {

    static void register(Map<String, SdkServer.Handler> routes) {
    }
}
