/*
 * Finds a resource id by type and name in the context's package; getIdentifier gives 0 when
 * nothing matches.
 */
package com.belsano.helper.utils;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class GetResourceIDUtils {

    public static int getResourceId(Context pContext, String pType, String pName) {
        return pContext.getResources().getIdentifier(pName, pType, pContext.getPackageName());
    }
}
