/*
 * Maps payment states to a display name, a numeric value and a string code. Two parse overloads
 * look a state up by value or by code. Both scan the constants in declaration order and return
 * null when nothing matches.
 */
package com.mimevan.print.bizEnum;

/**
 * 支付状态
 */
public enum PayStatusEnum {
    /**
     * 支付成功
     */
    PAY_SUCCESS("支付成功",1,"PAY_SUCCESS"),
    PAY_WAIT("等待支付",2,"PAY_WAIT"),
    PAY_FAIL("支付失败",3,"PAY_FAIL"),
    /**
     * The values skip 4, so parse(4) returns null.
     */
    PAY_CLOSE("交易关闭",5,"PAY_CLOSE");




    private final String name;
    private final int value;
    private final String code;

    PayStatusEnum(String name,int value,String code)
    {
        this.name = name;
        this.value=value;
        this.code=code;
    }

    public static PayStatusEnum parse(int value)
    {
        for(PayStatusEnum payStatusEnum:PayStatusEnum.values())
        {
            if(payStatusEnum.getValue()==value)
            {
                return payStatusEnum;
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

    public int getValue() {
        return value;
    }

    public static PayStatusEnum parse(String code)
    {
        for(PayStatusEnum payStatusEnum:PayStatusEnum.values())
        {
            // equals is called on the constant's code, so a null argument matches nothing and the
            // method returns null.
            if(payStatusEnum.getCode().equals(code))
            {
                return payStatusEnum;
            }
        }
        return null;
    }



}
