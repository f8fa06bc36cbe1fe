package com.norrolix.manager.dialog;

/**
 * A range or group of a label policy offered for choice, and whether it is chosen.
 */
public class RangeGroupChooseModel {
	private String name;
	/**
	 * This starts false, so nothing is chosen until setSelect is called.
	 */
	private boolean select;

	public RangeGroupChooseModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
