/*
 * Limits the nickname field to 30 characters and keeps a character counter current.
 * beforeTextChanged stores the sequence it receives, and afterTextChanged checks that sequence's
 * length. Above 30, it warns once, cuts the editable to 30 characters and puts it back with the
 * cursor at the end; otherwise it shows the current length.
 */
package com.tormelia.my;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

final class NicknameInputWatcher implements TextWatcher {
    final EditInputActivity activity;

    /**
     * Starts true and is cleared on the first overflow, so each watcher shows the warning toast at
     * most once.
     */
    boolean showLimitToast;

    private int selectionStart;

    private int selectionEnd;

    private CharSequence previousText;

    NicknameInputWatcher(EditInputActivity editinputactivity) {
        activity = editinputactivity;
        showLimitToast = true;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // The selection is read only to require a cursor past position 0 before trimming.
        selectionStart = activity.inputEdit.getSelectionStart();
        selectionEnd = activity.inputEdit.getSelectionEnd();
        if(previousText.length() > 30)
        {
            // The limit toast is shown only once
            if(showLimitToast)
                Toast.makeText(activity.context, "昵称最多只能输入30个字", Toast.LENGTH_SHORT).show();
            showLimitToast = false;
            try
            {
                // If either selection end is 0, the text is not trimmed.
                if(selectionStart > 0 && selectionEnd > 0)
                {
                    // With 35 characters, delete(30, 35) keeps the first 30; setText and
                    // setSelection(30) then put that text back with the cursor at the end.
                    editable.delete(30, editable.length());
                    activity.inputEdit.setText(editable);
                    activity.inputEdit.setSelection(30);
                }
            }
            catch(Exception exception)
            {
                // Any exception from trimming is printed, and the method returns without updating
                // the counter.
                exception.printStackTrace();
            }
            return;
        } else
        {
            // Shows the editable's length; 12 characters display "12".
            activity.countText.setText(String.valueOf(editable.length()));
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // Kept for the length check in afterTextChanged, which TextWatcher calls after this method
        // for the same edit.
        previousText = charsequence;
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
