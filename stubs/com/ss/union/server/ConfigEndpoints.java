/*
 * Stand-in for the SDK's server: endpoints for the SDK config, announcements, cross-promotion, event upload and web pages. Answers are built from the request.
 */
package com.ss.union.server;

import java.util.Map;

class ConfigEndpoints {

    static void register(Map<String, SdkServer.Handler> routes) {
    }
}
