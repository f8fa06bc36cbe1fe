/*
 * Holds a left and a right MySet, prints as left-->>right, and clones by copying the object and
 * then both sets with MySet.clone.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.manager.inferControl.MySet;

public class MVD implements Cloneable{
	
	MySet leftSet = new MySet();
	MySet rightSet = new MySet();
	
	public MVD(MySet leftSet,MySet rightSet){
		this.leftSet = leftSet;
		this.rightSet = rightSet;
	}
	
	public MySet getLeftSet() {
		return this.leftSet;
	}
	
	public MySet getRightSet() {
		return this.rightSet;
	}
	
	@Override
	public String toString() {
		return leftSet.toString()+"-->>"+rightSet.toString();
	}
	
	@Override
	public Object clone() {
		Object o=null;  
        try  
        {  
            o=(MVD)super.clone();  
        }  
        catch(CloneNotSupportedException e)  
        {  
            System.out.println("MySet can't clone");  
        }  
        ((MVD)o).leftSet = (MySet) leftSet.clone();
        ((MVD)o).rightSet = (MySet) rightSet.clone();
        return o;
	}
}
