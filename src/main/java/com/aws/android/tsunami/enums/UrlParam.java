/*
 * Lets enum constants expose both their Java name and a parameter name.
 */
package com.aws.android.tsunami.enums;

public interface UrlParam {
    String getEnumName();
    String getParamName();
}
