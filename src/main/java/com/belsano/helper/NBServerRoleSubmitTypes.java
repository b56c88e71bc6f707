/*
 * Kinds of role report; NB.submitServerAndRole sends the constant's name as type.
 */
package com.belsano.helper;

/**
 * 服务器角色上报类型
 */
public enum NBServerRoleSubmitTypes {
    ENTER_GAME
}
