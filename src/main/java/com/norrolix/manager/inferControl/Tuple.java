/*
 * Holds one tuple as parallel vectors, where attrs[i] names the attribute whose value is
 * valueOfAttrs[i], plus an id and a level. projectOnSk reads those pairs to pick out the values
 * for a given attribute set, toString prints them, and clone copies both vectors element by
 * element.
 */
package com.norrolix.manager.inferControl;

import java.util.Enumeration;
import java.util.Vector;

public class Tuple implements Cloneable{
	public int id = 0;						//元组的编号
	public int level = 0;					//元组的分类
	public Vector attrs = new Vector();		//元组中的属性
	public Vector valueOfAttrs = new Vector();	//元组中的属性值

	/**
	 * Stores the given vectors by reference, so later changes to them by the caller show up in
	 * this tuple.
	 */
	public Tuple(int id,int level,Vector attrs,Vector valueOfAttrs){
		this.id = id;
		this.level = level;
		this.attrs = attrs;
		this.valueOfAttrs = valueOfAttrs;
	}
	
	/**
	 * Walks Sk in its own order and, for each attribute, takes the value at the first matching
	 * position in attrs; attributes absent from the tuple add nothing. Values are cast to
	 * Attribute. Example: attrs [A,B,C] with values [a,null,c] and Sk {C,B} adds c, then
	 * NullAttribute.
	 */
	public MySet projectOnSk(MySet Sk){
		MySet tempSet = new MySet();
		Enumeration enu = Sk.getElements().elements();
		while(enu.hasMoreElements()){
			Attribute tempA = (Attribute) enu.nextElement();
			for(int i = 0 ; i < attrs.size(); i++){
				Attribute tempB = (Attribute) attrs.elementAt(i);
				if(tempA.equals(tempB)){
					Object obj = (Attribute) valueOfAttrs.elementAt(i);
					if(obj == null){
						tempSet.addElement(Attribute.NullAttribute);//空值
						break;
					}
					tempSet.addElement(obj);
					break;
				}
			}
		}
		return tempSet;
	}

	public String toString(){
		String result = "\n";
		result = result + "    " + this.id + "    " + this.level;
		// Each value is cast to Attribute, so every entry must be one.
		for(int i = 0 ; i < valueOfAttrs.size() ; i++){
			result = result + "    " + ((Attribute)valueOfAttrs.elementAt(i)).toString();
		}
		return result;
	}
	
	/**
	 * Deep copy: both vectors are copied and every Attribute element is cloned. If any attribute, or
	 * any non-null value, is not an Attribute the result is null, and a later write through the null
	 * reference throws.
	 */
	public Object clone(){
		Object o = null;  
		try{  
			o = super.clone();  
		}catch(CloneNotSupportedException e){  
			System.out.println("MySet can't clone");  
		}  
		((Tuple)o).id = this.id;
		((Tuple)o).level = this.level;
		((Tuple)o).attrs = (Vector) this.attrs.clone();

		Vector vec = ((Tuple)o).attrs;

		for(int i = 0; i < vec.size(); i++){	
			Object obj = vec.elementAt(i);
			if(obj instanceof Attribute){
				vec.setElementAt(((Attribute)this.attrs.elementAt(i)).clone(), i);
			}
			else{
				System.out.println("only attribute can be cloned,add code here for support other class");  
				o = null;
			}
		}

		((Tuple)o).valueOfAttrs = (Vector) this.valueOfAttrs.clone();
		vec = ((Tuple)o).valueOfAttrs;

		for(int i = 0; i < vec.size(); i++){	
			Object obj = vec.elementAt(i);
			if(obj instanceof Attribute){
				vec.setElementAt(((Attribute)this.valueOfAttrs.elementAt(i)).clone(), i);
			}
			else if(obj != null){
				System.out.println("only attribute can be cloned,add code here for support other class");  
				o = null;
			}
		}
		return o;
	}
}
