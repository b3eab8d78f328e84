/*
 * Login result holding the user, a token, the isPerfect flag and two Integer binding codes; it
 * does not implement Serializable, unlike most classes here.
 */
package com.mimevan.print.entity;

public class UserLogin {

    private User user;
    private String token;
    private boolean isPerfect;
    private Integer isBind;
    private Integer isBindWx;

    /**
     * isBind and isBindWx are Integer codes, not booleans, and are null until set.
     */
    public Integer getIsBind() {
        return isBind;
    }

    public Integer getIsBindWx() {
        return isBindWx;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public boolean isPerfect() {
        return isPerfect;
    }

    public void setIsBind(Integer isBind) {
        this.isBind = isBind;
    }

    public void setIsBindWx(Integer isBindWx) {
        this.isBindWx = isBindWx;
    }

    /**
     * setIsPerfect and setPerfect both write the same field, so either name sets the value read by
     * isPerfect.
     */
    public void setIsPerfect(boolean perfect) {
        isPerfect = perfect;
    }

    public void setPerfect(boolean perfect) {
        isPerfect = perfect;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
