/*
 * Process-wide static store of chosen image paths with a cap that starts at 9. addPath refuses
 * once the list reaches the cap, and getRemaining gives the slots left. getSelectedPaths returns
 * the live list, not a copy made here.
 */
package com.tormelia.common.choosephotos;

import java.util.ArrayList;
import java.util.List;

public class SelectionManager {

	private static int maxCount = 9;

	public static boolean resultChanged = true;

	private static final List<String> selectedPaths = new ArrayList<String>();

	public static boolean addPath(String path) {
		boolean add = true;
		// Example: with a cap of 9 and 9 paths stored, the call returns false and nothing is
		// added.
		if (selectedPaths.size() >= maxCount) {
			add = false;
		} else
			selectedPaths.add(path);
		return add;
	}

	public static List<String> getSelectedPaths() {
		return selectedPaths;
	}

	public static final int getRemaining() {
		// Negative when more paths are stored than the cap, which restore permits.
		return maxCount - selectedPaths.size();
	}

	public static void setMaxCount(int mc) {
		// Zero or negative values are ignored and the previous cap stays.
		if (mc > 0) {
			maxCount = mc;
		}
	}
	
	public static int getMaxCount(){
	    return maxCount;
	}
	
	public static void resetMax(int mc){
	    selectedPaths.clear();
        setMaxCount(mc);
	}
	public static void clear() {
		selectedPaths.clear();
	}

	/**
	 * Replaces the stored paths. Null paths leave the list empty, and a null mc keeps the current
	 * cap.
	 */
	public static void restore(List<String> paths, Integer mc) {
		clear();
		if (paths != null) {
			selectedPaths.addAll(paths);
		}
		if (mc != null) {
			setMaxCount(mc);
		}
	}

}
