/*
 * Shows a titled single-choice list in which a tap reports the index to ChoiceListener and closes
 * the dialog at once, with no confirm button.
 */
package com.taldaro.profile.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SingleChoiceDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private ChoiceListener onSelectListener;

    /**
     * selectedIndex is the item checked when the dialog opens. listener is called without a null
     * check, so it must be supplied.
     */
    public SingleChoiceDialog(Context context, String title, int selectedIndex, CharSequence[] items, ChoiceListener listener){
        super(context);
        setTitle(title);
        setSingleChoiceItems(items, selectedIndex, this);
        onSelectListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onSelectListener.OnSelect(which);
        dialog.dismiss();
    }

    public interface ChoiceListener{
        void OnSelect(int index);
    }
}
