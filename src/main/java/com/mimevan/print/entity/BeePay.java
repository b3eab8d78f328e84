/*
 * Read-only coin recharge product: an id, the amount paid and the bonus amount, both BigDecimal so
 * decimal amounts stay exact.
 */
package com.mimevan.print.entity;

import java.math.BigDecimal;
import java.io.Serializable;

/**
 * 蜜币充值产品
 */
public class BeePay implements Serializable {

    private Long id;
    private BigDecimal money; // 充值金额
    private BigDecimal giveMoney; // 赠送金额

    public Long getId() {
        return id;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public BigDecimal getGiveMoney() {
        return giveMoney;
    }
}
