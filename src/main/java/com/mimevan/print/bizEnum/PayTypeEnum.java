/*
 * Lists payment methods, each with a string code, a display name and a numeric type. getEnumByCode
 * resolves a code to its method by scanning every constant and returns null when none matches. The
 * fields are public final and are also exposed through getters.
 */
package com.mimevan.print.bizEnum;

/**
 * 支付方式
 */
public enum PayTypeEnum {
    /**
     * 支付宝APP支付
     */
    aliAppPay("aliAppPay","支付宝支付",1),
    /**
     * 微信手机app支付
     */
    wxAppPay("wxAppPay","微信支付",2),
    /**
     * 微信公众号jsapi支付
     */
    JSAPI("JSAPI","微信支付",3),
    /**
     * 后台代付
     */
    BEHALFPAY("BEHALFPAY","代付",4),
    /**
     * 支付宝网页支付
     */
    aliWapPay("aliWapPay","支付宝网页支付",5),
    /**
     * 微信网页支付
     */
    MWEB("MWEB","微信网页支付",6),

    /**
     * 现金支付;
     */
    CP("CashPay", "现金支付",7),

    /**
     * 用户账户余额支付
     */
    account("account","用户账户余额",8);

    public static final String Name="PayType";

    PayTypeEnum(String code,String name,int type)
    {
        this.code=code;
        this.name=name;
        this.type=type;
    }

    /**
     * This is the value getEnumByCode compares, and it need not equal the constant name: CP has
     * code "CashPay", so getEnumByCode("CP") returns null.
     */
    public final String code;
    /**
     * wxAppPay and JSAPI share the same display name, so the name alone cannot identify a method.
     */
    public final String name;
    public final int type;

    /**
     * 根据code来获取对应的支付方式，找不到时返回null
     */
    public static PayTypeEnum getEnumByCode(String code)
    {
        for(PayTypeEnum payTypeEnum: PayTypeEnum.values())
        {
            // The match is exact and case-sensitive; a null code matches nothing.
            if(payTypeEnum.code.equals(code))
            {
                return payTypeEnum;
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

    public int getType() {
        return type;
    }
}
