package com.selnotec.gifmaker.epf;

/**
 * Per-frame parameters handed to a FilterRenderer.
 */
public class RenderParams {
}
