/*
 * Closed set of type constants: the private constructor allows only the three declared instances,
 * and callers match name strings against them.
 */
package com.common.common;

/**
 * 应用类型，按名称比较（UserAppHelper.getAppTypeName() 返回名称）
 */
public final class AppType {

    public static final AppType SDK = new AppType("sdk");
    public static final AppType C_GAME_APP = new AppType("c_game");
    public static final AppType U3D_GAME_APP = new AppType("u3d_game");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    /**
     * An overload taking a String, not an override of Object.equals; equals(Object) between
     * AppType values still compares identity.
     */
    public boolean equals(String typeName) {
        return name.equals(typeName);
    }

    @Override
    public String toString() {
        return name;
    }
}
