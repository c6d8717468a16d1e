/*
 * User profile with identity, role, area role, contact and workplace fields. Only roleCode,
 * areaRoleId and realName have getters, and the class has no setters, so those values cannot be
 * changed through this class.
 */
package com.gartedex.streetlamp.gson;

public class UserInfo {
    private String id;

    private String userName;

    private String roleId;

    private String roleName;

    private String roleCode;

    private String areaRoleId;

    private String areaRoleName;

    private String mobile;

    private String email;

    private String company;

    private String department;

    private String duty;

    private String realName;

    public String getRoleCode(){
        return roleCode;
    }

    public String getAreaRoleId() {
        return areaRoleId;
    }

    public String getRealName() {
        return realName;
    }
}
