/*
 * Texts of the permission dialog: a message built as Tip1 + permission name + Tip2, and its two
 * buttons.
 */
package com.lantalin;

public class PermissionUtils {
    public static final String PermissionTip1 = "应用需要权限：";
    public static final String PermissionTip2 = "，请在设置中开启，否则相关功能无法使用";
    public static final String PermissionDialogPositiveButton = "去设置";
    public static final String PermissionDialogNegativeButton = "取消";
}
