/*
 * A checked exception that carries a server status code along with the error message passed to
 * Exception.
 */
package com.ss.android.ugc.effectmanager.common.model;

public class NetException extends Exception {

  public NetException(Integer status_code, String errorMsg) {
    super(errorMsg);
    this.status_code = status_code;
  }

  public Integer getStatus_code() {
    return status_code;
  }

  public void setStatus_code(Integer status_code) {
    this.status_code = status_code;
  }

  /**
   * A boxed Integer, so unlike BaseNetResponse's int it can be null.
   */
  private Integer status_code;
}
