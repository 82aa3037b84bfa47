/*
 * Stand-in for the Facebook SDK (login.LoginResult): what a successful login hands its callback.
 */
package com.facebook.login;

public class LoginResult {
}
