package com.aws.me.lib.device;

/**
 * An image as the library hands it around; on Android it is an {@link ImageImpl}, which callers
 * cast to when they draw it.
 */
public interface ImageInterface {
}
