package com.selnotec.gifmaker.util;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * The ad SDK's privacy controller, with the SDK's defaults.
 */
public class AdCustomController extends TTCustomController {
}
