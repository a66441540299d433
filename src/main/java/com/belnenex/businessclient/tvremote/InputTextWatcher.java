/*
 * After each edit, sends the box's whole text to the remote input controller in mode 0. The text
 * is prefixed with the length it had just before that change and a space.
 */
package com.belnenex.businessclient.tvremote;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher
  implements TextWatcher
{
  final RemoteMainActivity activity;
  int previousLength;

  InputTextWatcher(RemoteMainActivity activity)
  {
    this.activity = activity;
    this.previousLength = 0;
  }

  public void afterTextChanged(Editable editable)
  {
    RemoteMainActivity.inputController.sendText(this.previousLength + " " + editable.toString(), 0);
  }

  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
    // Typing b after a stores 1, so "1 ab" is sent.
    this.previousLength = text.length();
  }

  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }
}
