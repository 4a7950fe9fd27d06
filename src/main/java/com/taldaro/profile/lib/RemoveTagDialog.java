/*
 * Builds a cancelable dialog that asks whether to remove a tag. Confirming removes the tag's view
 * from its flow layout and posts a TagHolder carrying the tag string on the event bus. Cancelling
 * only closes the dialog. The caller still has to show the builder.
 */
package com.taldaro.profile.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.view.TvFlowLayout;

public class RemoveTagDialog extends AlertDialog.Builder {
	public RemoveTagDialog(Context context, final TvFlowLayout tagLayout, final View tagView, final String tag) {
		super(context);
		setCancelable(true);
		setMessage(context.getString(R.string.ask_register_tag_remove_message, tag));
		setPositiveButton(context.getResources().getString(R.string.ask_register_tag_remove),
						  new DialogInterface.OnClickListener() {
							  @Override
							  public void onClick(DialogInterface dialog, int which) {
								  // The view is removed before the event is posted, so subscribers
								  // see the layout already without the tag.
								  tagLayout.removeView(tagView);
								  EventBus.post(new ContentHolders.TagHolder(tag));
								  dialog.dismiss();
							  }
						  });
		
		setNegativeButton(context.getResources().getString(R.string.ask_register_tag_remove_cancel),
						  new DialogInterface.OnClickListener() {
							  @Override
							  public void onClick(DialogInterface dialog, int which) {
								  dialog.dismiss();
							  }
						  });
	}
}
