package com.tormelia.common.util.dialog;

/** Another name for com.tormelia.common.dialog.DialogHelper. */
public class DialogHelper extends com.tormelia.common.dialog.DialogHelper {
}
