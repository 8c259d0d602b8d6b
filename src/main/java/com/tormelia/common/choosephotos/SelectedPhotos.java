package com.tormelia.common.choosephotos;

/** Another name for SelectionManager. */
public class SelectedPhotos extends SelectionManager {
}
