/*
 * Single callback for every SDK outcome: a code plus string parameters. DEFAULT_RESULT is the
 * shared empty map for codes that carry no data.
 */
package com.belsano.helper;

import java.util.Collections;
import java.util.Map;

/**
 * SDK结果回调
 */
public interface NBResult {

    Map<String, String> DEFAULT_RESULT = Collections.emptyMap();

    void onResult(int pCode, Map<String, String> pParamsResult);
}
