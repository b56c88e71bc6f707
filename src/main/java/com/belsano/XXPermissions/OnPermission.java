package com.belsano.XXPermissions;

import java.util.List;

/**
 * 权限申请结果
 */
public interface OnPermission {

    /**
     * Some were granted; isAll when every one asked for was.
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * Some were denied; quick when Android will not ask again.
     */
    void noPermission(List<String> denied, boolean quick);
}
