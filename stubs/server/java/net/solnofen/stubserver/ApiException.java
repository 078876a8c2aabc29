package net.solnofen.stubserver;

import net.solnofen.android.rest.domain.request.RestError.ErrorCode;

/**
 * A refused request: answered with the HTTP status and a RestError body carrying the error code.
 * Refusals use 4xx statuses other than 403 (Volley sends a request again after a 401 or 403).
 */
class ApiException extends RuntimeException {
    final int status;
    final ErrorCode errorCode;

    ApiException(int status, ErrorCode errorCode, String message) {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }
}
