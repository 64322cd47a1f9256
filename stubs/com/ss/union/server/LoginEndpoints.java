/*
 * Stand-in for the SDK's server: endpoints for login, one-key login and account binding. Answers are built from the request.
 */
package com.ss.union.server;

import java.util.Map;

class LoginEndpoints {

    static void register(Map<String, SdkServer.Handler> routes) {
    }
}
