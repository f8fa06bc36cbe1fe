/*
 * A PackageItem that carries a parameter list. Its full name is the owning package's full name, a
 * dot, then the inherited full name, so getPackage must return non-null before getFullName is
 * called.
 */
package com.norrolix.manager.model;

import java.util.List;

public class SubProcedure extends PackageItem{
	private List<SubParameter> paramList;

	public List<SubParameter> getParamList() {
		return paramList;
	}

	public void setParamList(List<SubParameter> paramList) {
		this.paramList = paramList;
	}

	public String getFullName() {
		StringBuilder fullName = new StringBuilder();
		fullName.append(this.getPackage().getFullName());
		fullName.append(".");
		fullName.append(super.getFullName());
		return fullName.toString();
	}
}
