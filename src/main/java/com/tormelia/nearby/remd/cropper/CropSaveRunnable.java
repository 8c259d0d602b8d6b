/*
 * Runs the crop activity's saveCroppedImage, reaching the activity through the confirm listener
 * that started this thread.
 */
package com.tormelia.nearby.remd.cropper;

final class CropSaveRunnable implements Runnable {
    final CropConfirmClickListener listener;

    CropSaveRunnable(CropConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.saveCroppedImage();
    }
}
