/*
 * Holds the fields of an error reply as a plain bean: timestamp, two status values, error name,
 * exception, message, path and a numeric errorCode, each with a getter and setter. The nested
 * ErrorCode enum gives each named error a fixed number, so an errorCode read from a reply can be
 * matched against those constants.
 */
package net.solnofen.android.rest.domain.request;

public class RestError {
  private String error;
  private int errorCode;
  private String exception;
  private String message;
  private String path;
  /**
   * Boxed, so it stays null when no value was set, while the primitive statusCode reads 0 in that
   * case.
   */
  private Integer status;
  private int statusCode;
  private Long timestamp;

  public String getError() {
    return error;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getException() {
    return exception;
  }

  public String getMessage() {
    return message;
  }

  public String getPath() {
    return path;
  }

  public Integer getStatus() {
    return status;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setException(String exception) {
    this.exception = exception;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Leaves out errorCode and statusCode, so two errors that differ only in those print the same.
   */
  @Override public String toString() {
    return "RestError{" +
            "timestamp=" + timestamp +
            ", status=" + status +
            ", error='" + error + '\'' +
            ", exception='" + exception + '\'' +
            ", message='" + message + '\'' +
            ", path='" + path + '\'' +
            '}';
  }

  /**
   * Each constant keeps its number in errorCode, read through getErrorCode; numbers run 2000 to
   * 2012 in order, for example USER_NOT_FOUND gives 2009, and OTHER sits apart at 2999.
   */
  public enum ErrorCode {
    DAILY_LIMIT_REACHED(2000),
    NO_MORE_PEOPLE(2001),MESSAGE_LIMIT_REACHED(2002),DAILY_MAX_MESSAGE_UNMATCHED_USER_REACHED(2003),
    USER_DELETED_OR_BLOCKED(2004), UNAUTHORIZED(2005), EMAIL_ALREADY_EXISTS(2006), LOGINERROR(2007),
    RECAPTHCAERROR(2008),USER_NOT_FOUND(2009), NOT_FOUND(2010), USER_BLACKLISTED(2011), FORCED_UPDATE(2012),
    OTHER(2999);

    private int errorCode;

    ErrorCode(int errorCode) {
      this.errorCode = errorCode;
    }

    public int getErrorCode() {
      return errorCode;
    }
  }
}
