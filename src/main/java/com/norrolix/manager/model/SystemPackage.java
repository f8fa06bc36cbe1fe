/*
 * Package subtype that can be created empty or given a name at construction.
 */
package com.norrolix.manager.model;

/**
 * 表示技术表和系统表的虚拟PACKAGE对象
 */
public class SystemPackage extends Package {
	
	public SystemPackage(){
		
	}
	
	public SystemPackage(String name){
		this.setName(name);
	}

}
