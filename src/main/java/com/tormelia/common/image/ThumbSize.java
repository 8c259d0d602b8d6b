/*
 * Lists the thumbnail sizes an image URL can request. Each constant's name is the key appended
 * after '!' in the path; it also carries a size spec, a sizing kind and a platform code (1 for PC,
 * 2 for mobile).
 */
package com.tormelia.common.image;

public enum ThumbSize {
	dyna("210x110", ThumbSizeKind.wh, 1),
	card("210x120", ThumbSizeKind.wh, 1),
	cover("210x140", ThumbSizeKind.wh, 1),
	ncover("210x160", ThumbSizeKind.wh, 1),
	mcard("360x210", ThumbSizeKind.wh, 1),
	bcard("720x400", ThumbSizeKind.wh, 1),

	tiny("50x50", ThumbSizeKind.box, 1),
	small("125x125", ThumbSizeKind.box, 1),
	
	square("150x150", ThumbSizeKind.box, 1),
	box("210x210", ThumbSizeKind.box, 1),
	mbox("300x300", ThumbSizeKind.box, 1),
	
	linnq("210x100%", ThumbSizeKind.maxW, 1),
	lower("350x100%", ThumbSizeKind.maxW, 1),
	medium("500x100%", ThumbSizeKind.maxW, 1),
	big("750x100%", ThumbSizeKind.maxW, 1),
	org("960x100%", ThumbSizeKind.maxW, 1),
	
	// 移动应用接口专用
	mbTiny("50x50", ThumbSizeKind.box, 2),
	/**
	 * Mobile constants reuse some PC spec strings but keep their own keys, so mbSmall and small
	 * give different URL suffixes.
	 */
	mbSmall("125x125", ThumbSizeKind.box, 2),
	mbCover("200x200", ThumbSizeKind.box, 2),
	mbSquare("300x300", ThumbSizeKind.box, 2),
	mbBox("500x500", ThumbSizeKind.box, 2),

	mbLower("300x100%", ThumbSizeKind.minWh, 2),
	mbMedium("500x100%", ThumbSizeKind.minWh, 2),
	mbBig("750x100%", ThumbSizeKind.minWh, 2),
	;
	
	public String sizeSpec;
	public String key;
	// 1 - PC应用, 2 - 移动应用
	public int platform;
	private ThumbSizeKind group;
	ThumbSize(String sizeSpec, ThumbSizeKind group, int platform) {
		this.sizeSpec = sizeSpec;
		this.platform = platform;
		// The key is always the constant name, such as mbBig, never the size spec.
		this.key = this.name();
		this.group = group;
	}
	
	public String getKey() {
		return key;
	}
	
	public String platformName() {
		// Any value other than 2 reads as PC.
		return 2 == platform ? "移动应用" : "PC应用";
	}
	
	public String groupDescription() {
		return group.description;
	}
	
	private static enum ThumbSizeKind {
		wh("固定宽高"),
		box("正方形"),
		maxW("最大宽度, 高度自适应"),
		minW("最小高度, 宽度自适应"),
		maxWh("限制最大宽/高度, 其他自适应"),
		minWh("限制最小宽/高度, 其他自适应")
		;

		public final String description;
		ThumbSizeKind(String description) {
			this.description = description;
		}
	}
	
	@Override
	public String toString() {
		// Example: mbSmall prints "[移动应用]mbSmall,125x125,正方形".
		return "[" + platformName() + "]" + key + "," + sizeSpec + "," + groupDescription();
	}
	
}
