/*
 * Carries a service failure: its message, an optional cause, a status code (0 when none applies),
 * an error code and the raw Retry-After value.
 */
package com.ixdaria.obcs;

public class ServiceException extends Exception {
  protected int statusCode;
  protected String errorCode;
  protected String retryAfter;


  public ServiceException()
  {
    this("[ServiceException] No exception messages defined");
  }


  /**
   * Leaves the status code at 0 and the error code and Retry-After value null.
   */
  public ServiceException(String message)
  {
    super(message);
  }


  public ServiceException(String message, Throwable rootCause)
  {
    this(message, 0, null, null, rootCause);
  }


  public ServiceException(String message, int statusCode, String errorCode)
  {
    this(message, statusCode, errorCode, null, null);
  }


  public ServiceException(String message, int statusCode, String errorCode, String retryAfter)
  {
    this(message, statusCode, errorCode, retryAfter, null);
  }


  public ServiceException(String message, int statusCode, String errorCode, String retryAfter, Throwable rootCause)
  {
    super(message);

    // initCause is skipped for a null cause, leaving the cause unset.
    if (rootCause != null)
      initCause(rootCause);

    this.statusCode = statusCode;
    this.errorCode = errorCode;
    this.retryAfter = retryAfter;
  }


  public int getStatusCode()
  {
    return statusCode;
  }


  public String getErrorCode()
  {
    // A null error code is reported as "NoErrorCode", so callers never see null.
    return errorCode == null ? "NoErrorCode" : errorCode;
  }


  public String getRetryAfter()
  {
    return retryAfter;
  }
}
