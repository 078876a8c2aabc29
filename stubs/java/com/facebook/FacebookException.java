// Plain stand-in for the Facebook SDK: a failed Facebook call (the stand-in login never fails).
package com.facebook;

public class FacebookException extends RuntimeException {
}
