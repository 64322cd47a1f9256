/*
 * Holds the status code and message shared by network responses, through plain get/set pairs, with
 * a toString for logging.
 */
package com.ss.android.ugc.effectmanager.common.model;

public class BaseNetResponse {
  public int getStatus_code() {
    return status_code;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

  /**
   * A primitive int, so it reads 0 until it is set.
   */
  private int status_code;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  private String message;

  @Override
  public String toString() {
    return "BaseNetResponse{" +
            "status_code=" + status_code +
            ", message='" + message + '\'' +
            '}';
  }
}
