/*
 * Builds and shows a native alert dialog from a title, a message and a JSON array of buttons, then
 * reports the tapped button back to the web page. The button array is first parsed into DialogBtn
 * objects. The first three become the positive, negative and neutral buttons, and any further
 * entries are ignored. Each click dismisses the dialog and calls onTsEvent in the page with the
 * caller's event name and that button's code.
 */
package com.mimevan.print.service.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mimevan.print.activity.WebMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogService {


  private Context mContext;

  public DialogService(Context context) {
    this.mContext = context;
  }

  /**
   * btn must be a JSON array of objects that each carry "code" and "text", for example
   * [{"code":"OK","text":"Yes"},{"code":"NO","text":"No"}]. function is the event name echoed back
   * to the page on a click.
   */
  public String dialog(String title, String message, String btn, final String function) {

    final List<DialogBtn> dialogBtns = new ArrayList<DialogBtn>();

    // A parse error stops the loop at the bad entry, but buttons parsed before it are kept. A
    // malformed array can therefore still show a dialog with fewer buttons or with none.
    try {
      JSONArray dialogArray = new JSONArray(btn);
      for (int i = 0; i < dialogArray.length(); i++) {
        JSONObject dialogObj = (JSONObject) dialogArray.get(i);

        DialogBtn dBtn = new DialogBtn();

        dBtn.setCode(dialogObj.getString("code"));
        dBtn.setText(dialogObj.getString("text"));

        dialogBtns.add(dBtn);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }


    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setMessage(message);
    builder.setTitle(title);

    for (int i = 0; i < dialogBtns.size(); i++) {
      final DialogBtn dialogBtn = dialogBtns.get(i);
      // The list position decides the slot: index 0 is positive, 1 is negative, 2 is neutral. With
      // the example array, "Yes" becomes the positive button and "No" the negative one.
      if (i == 0) {

        builder.setPositiveButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            JSONObject dataObj = new JSONObject();
            JSONObject responseDialogObj;
            try {
              dataObj.put("buttonCode", dialogBtn.getCode());
              responseDialogObj = new JSONObject();
              responseDialogObj.put("event", function);
              responseDialogObj.put("data", dataObj);
              // quote wraps the JSON text as a JavaScript string literal, so the page receives a
              // string it must parse itself, shaped like
              // {"event":function,"data":{"buttonCode":"OK"}}.
              String data = "javascript: onTsEvent(" + JSONObject.quote(responseDialogObj.toString()) + ")";
              WebMainActivity.jsInterface.callJs(data);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      } else if (i == 1) {
        builder.setNegativeButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            JSONObject dataObj = new JSONObject();
            JSONObject responseDialogObj;
            try {
              dataObj.put("buttonCode", dialogBtn.getCode());
              responseDialogObj = new JSONObject();
              responseDialogObj.put("event", function);
              responseDialogObj.put("data", dataObj);
              String data = "javascript: onTsEvent(" + JSONObject.quote(responseDialogObj.toString()) + ")";
              WebMainActivity.jsInterface.callJs(data);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      } else if (i == 2) {
        builder.setNeutralButton(dialogBtn.getText(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            JSONObject dataObj = new JSONObject();
            JSONObject responseDialogObj;
            try {
              dataObj.put("buttonCode", dialogBtn.getCode());
              responseDialogObj = new JSONObject();
              responseDialogObj.put("event", function);
              responseDialogObj.put("data", dataObj);
              String data = "javascript: onTsEvent(" + JSONObject.quote(responseDialogObj.toString()) + ")";
              WebMainActivity.jsInterface.callJs(data);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
      }
    }

    builder.create().show();
    // This value is returned right after show, before the user acts, so it never reflects a
    // choice. The real answer reaches the page only through the onTsEvent callback.
    return "CANCEL";
  }
}
