/*
 * Mutable model of one selectable goods attribute, such as a specification value, carrying its
 * group name, its text and text length, its selection state and a qualification flag.
 */
package com.peltavex.shop.entity;

/**
 * 商品属性，如条件，规格属性
 */
public class GoodsAttribute {
	/** 属性类型 **/
	private String className;
	/** 属性名称 **/
	private String name;
	/** 属性文本长度 **/
	private int nameLength;
	/** 是否选中 **/
	private boolean isSelected;
	/** 资格是否符合标志 **/
	private boolean canCheck;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isCanCheck() {
		return canCheck;
	}

	public void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNameLength() {
		return nameLength;
	}

	public void setNameLength(int nameLength) {
		this.nameLength = nameLength;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * This constructor leaves canCheck false; callers that need it set it through setCanCheck.
	 */
	public GoodsAttribute(String className, String name, int nameLength, boolean isSelected) {
		this.className = className;
		this.name = name;
		this.nameLength = nameLength;
		this.isSelected = isSelected;
	}

	/**
	 * Leaves every field at its default, for filling through the setters.
	 */
	public GoodsAttribute() {

	}

	/**
	 * Sets only name and length, leaving className null and both flags false.
	 */
	public GoodsAttribute(String name, int nameLength) {
		this.name = name;
		this.nameLength = nameLength;
	}
}
