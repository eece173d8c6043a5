// Stand-in for the Facebook SDK's FacebookException: the error type passed to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
}
