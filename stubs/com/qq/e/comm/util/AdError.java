/*
 * Plain stand-in for the GDT ad SDK (com.qq.e), an ad service that is not rebuilt: loadAD and show
 * do nothing. The app never turns ads on.
 */
package com.qq.e.comm.util;

public class AdError {
}
