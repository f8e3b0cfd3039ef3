/*
 * Empty base class that adds nothing to the FrameSource contract.
 */
package com.selnotec.gifmaker.gif.thumbnail;

public abstract class AbstractFrameSource implements FrameSource {
}
