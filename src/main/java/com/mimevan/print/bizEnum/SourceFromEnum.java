/*
 * Maps each source code string (login method or file origin) to an enum constant with a Chinese
 * display name; getEnumByCode walks the constants in declaration order and returns the first whose
 * code matches.
 */
package com.mimevan.print.bizEnum;

/**
 * 来源(登录方式/文件来源)
 */
public enum SourceFromEnum {
    /**
     * 手机
     */
    MOBLIEWEB("mobileweb","手机"),
    /**
     * 微信
     */
    MOBLIEWEBWX("mobilewebwx","微信"),
    /**
     * QQ
     */
    MOBLIEWEBQQ("mobilewebqq","QQ"),
    /**
     * 相册
     */
    MOBLIEPHOTO("mobilephoto","相册");

    SourceFromEnum(String code,String name)
    {
        this.code=code;
        this.name=name;
    }

    private final String code;
    private final String name;

    /**
     * 根据code来获取对应的来源，找不到时返回null
     */
    public static SourceFromEnum getEnumByCode(String code)
    {
        for(SourceFromEnum sourceFromEnum: SourceFromEnum.values())
        {
            // The constant's code is the receiver of equals, so a null argument matches nothing
            // and the lookup returns null instead of throwing; matching is case-sensitive.
            if(sourceFromEnum.code.equals(code))
            {
                return sourceFromEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
