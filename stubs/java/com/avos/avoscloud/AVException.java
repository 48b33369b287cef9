/*
 * Stand-in for LeanCloud's AVException (com.avos.avoscloud), not the real library. The stand-in
 * saves never fail, so callbacks always get null and nothing creates one.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
}
