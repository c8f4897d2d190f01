/*
 * The position of each constant is its index in the screen's list of ID types.
 */
package com.tencent.msdk.api;

/**
 * ID types, in the order of the name_auth_identity_type array.
 */
public enum eIDType {
    eIDType_IDCards, // 居民身份证
    eIDType_Passports,
    eIDType_MilitaryID;

    public static eIDType getEnum(int index) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }
}
