// Stand-in for Facebook's FacebookException (the error type of FacebookCallback.onError).
package com.facebook;

public class FacebookException extends RuntimeException {
}
