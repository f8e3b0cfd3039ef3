/*
 * Plain stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not
 * rebuilt: loading an ad never succeeds and showing does nothing. The app never turns ads on.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    public enum RitScenes { GAME_GIFT_BONUS }
}
