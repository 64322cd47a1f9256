/*
 * Stand-in for the SDK's server: endpoints for video upload and share. Answers are built from the request.
 */
package com.ss.union.server;

import java.util.Map;

class VideoEndpoints {

    static void register(Map<String, SdkServer.Handler> routes) {
    }
}
