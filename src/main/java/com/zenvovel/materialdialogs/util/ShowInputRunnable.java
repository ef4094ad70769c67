/*
 * Moves focus to the dialog's input view and asks the input method service, taken from the
 * builder's context, to show the soft keyboard for it. Both objects are fixed at construction and
 * read only when run.
 */
package com.zenvovel.materialdialogs.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.zenvovel.materialdialogs.MaterialDialog;

/**
 * Focuses the dialog's input field and shows the soft keyboard for it.
 */
public class ShowInputRunnable implements Runnable {

  public final MaterialDialog dialog;
  public final MaterialDialog.Builder builder;

  public ShowInputRunnable(MaterialDialog dialog, MaterialDialog.Builder builder) {
    this.dialog = dialog;
    this.builder = builder;
  }

  @Override
  public void run() {
    dialog.input.requestFocus();
    InputMethodManager imm = (InputMethodManager) builder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // getSystemService may return null, in which case the keyboard request is skipped instead of
    // throwing.
    if (imm != null) {
      imm.showSoftInput(dialog.input, InputMethodManager.SHOW_IMPLICIT);
    }
  }
}
