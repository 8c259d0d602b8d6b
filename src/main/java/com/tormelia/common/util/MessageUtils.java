package com.tormelia.common.util;

/** Another name for DialogHelper.showMessage. */
public class MessageUtils extends DialogHelper {
}
