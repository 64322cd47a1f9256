/*
 * Stand-in for the SDK's server: endpoints for real-name verification and anti-addiction. Answers are built from the request.
 */
package com.ss.union.server;

import java.util.Map;

class RealNameEndpoints {

    static void register(Map<String, SdkServer.Handler> routes) {
    }
}
