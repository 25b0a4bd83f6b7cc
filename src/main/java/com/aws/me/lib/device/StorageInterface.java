package com.aws.me.lib.device;

/**
 * Marks a store the library keeps data in; {@link JSONFileStorage} keeps a JSON array in a file.
 */
public interface StorageInterface {
}
