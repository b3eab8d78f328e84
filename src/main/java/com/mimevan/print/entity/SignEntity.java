/*
 * Serializable sign-in result: day count, first-sign flag, health points gained and totalled,
 * count of unfinished tasks and the related task and user ids. Every member is a plain accessor.
 */
package com.mimevan.print.entity;

import java.io.Serializable;

/**
 * 连续签到传给前端的参数
 *
 */
public class SignEntity implements Serializable {

    /**天数*/
    private Integer days;

    /**首次签到：true   否则：false*/
    private boolean firstSign;

    /**增加的健康值*/
    private Integer healthPoint;

    /**连续签名健康加值*/
    private String continueHealthPoint;

    /**签名获取的总健康值*/
    private Integer totalHealthPoint;

    /**任务状态为未完成的任务数*/
    private Integer noCompleteTaskCount;

    /**每日任务id*/
    private Long dailyTaskId;

    /**
     * taskId and dailyTaskId are separate fields; nothing here relates them.
     */
    private Long taskId;

    private Long userId;

    /**
     * continueHealthPoint is a String while the other point fields are Integers, so adding it to
     * them needs parsing first.
     */
    public String getContinueHealthPoint() {
        return continueHealthPoint;
    }

    public Long getDailyTaskId() {
        return dailyTaskId;
    }

    public Integer getDays() {
        return days;
    }

    /**
     * getFirstSign and isFirstSign both read the same field, so they always return the same value.
     */
    public boolean getFirstSign() {
        return firstSign;
    }

    public Integer getHealthPoint() {
        return healthPoint;
    }

    /**
     * noCompleteTaskCount is boxed and null until set.
     */
    public Integer getNoCompleteTaskCount() {
        return noCompleteTaskCount;
    }

    public Long getTaskId() {
        return taskId;
    }

    public Integer getTotalHealthPoint() {
        return totalHealthPoint;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isFirstSign() {
        return firstSign;
    }

    public void setContinueHealthPoint(String continueHealthPoint) {
        this.continueHealthPoint = continueHealthPoint;
    }

    public void setDailyTaskId(Long dailyTaskId) {
        this.dailyTaskId = dailyTaskId;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    /**
     * firstSign is a primitive boolean, so it reads false until set.
     */
    public void setFirstSign(boolean firstSign) {
        this.firstSign = firstSign;
    }

    public void setHealthPoint(Integer healthPoint) {
        this.healthPoint = healthPoint;
    }

    public void setNoCompleteTaskCount(Integer noCompleteTaskCount) {
        this.noCompleteTaskCount = noCompleteTaskCount;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setTotalHealthPoint(Integer totalHealthPoint) {
        this.totalHealthPoint = totalHealthPoint;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
