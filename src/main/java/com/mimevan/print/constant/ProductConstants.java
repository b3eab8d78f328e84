/*
 * Module name strings for printing and for recharge and payment, held in mutable static fields.
 */
package com.mimevan.print.constant;

public class ProductConstants {

    // 模块
    public static String printModule = "print"; // 打印
    public static String rechargeModule = "recharge"; // 充值缴费

}
