/*
 * Plain bean for one dialog button: code is sent back to the web page and text is what the button
 * shows.
 */
package com.mimevan.print.service.dialog;

/**
 * 交互弹窗的按钮：code 回传给网页，text 为按钮文字
 */
public class DialogBtn {

  private String code;
  private String text;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
