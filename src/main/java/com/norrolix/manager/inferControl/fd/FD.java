/*
 * A functional dependency from the left attribute set to the right one. clone copies both sets
 * through MySet.clone, so the copy's sets are separate objects.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.manager.inferControl.MySet;

public class FD implements Cloneable{
	MySet leftSet = new MySet();	// 函数依赖左部
	MySet rightSet = new MySet();	// 函数依赖右部

	/**
	 * Keeps the given sets rather than copies, so several dependencies can share one left set, as
	 * rightDecomOnFDSet produces.
	 */
	public FD(MySet leftSet,MySet rightSet){
		this.leftSet = leftSet;
		this.rightSet = rightSet;
	}

	public MySet getLeftSet(){
		return this.leftSet;
	}
	
	public MySet getRightSet(){
		return this.rightSet;
	}
	public String toString(){
		return this.leftSet.toString() + "->" + this.rightSet.toString();
	}
	public Object clone(){
		Object o = null;  
		try{  
			o = super.clone();  
		}catch(CloneNotSupportedException e){  
			System.out.println("MySet can't clone");  
		}  
		((FD)o).leftSet = (MySet)(this.leftSet.clone());
		((FD)o).rightSet = (MySet)(this.rightSet.clone());
		return o;
	}
}
