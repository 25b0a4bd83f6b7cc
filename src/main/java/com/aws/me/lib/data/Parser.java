package com.aws.me.lib.data;

/**
 * Marks the interfaces a data class reads its fields from (a server reply or a stored record).
 */
public interface Parser {
}
