/*
 * Package subtype for a class object that adds a parent reference (schema and name, used when
 * underParent is set) and modifier flags. headUnModify compares these header fields against
 * another Class to tell whether they differ. reset copies most of them over after the base Package
 * reset.
 */
package com.norrolix.manager.model;

public class Class extends Package
{

	/**
	 * parentSchema and parentName matter only when underParent is true; headUnModify and reset
	 * ignore them otherwise.
	 */
	private String parentSchema;
	private String parentName;
	private boolean underParent;

	private boolean notFinal;
	private boolean notInstantiable;
	private boolean isJavaClass;
	private boolean isPublic;
	private boolean isAbstract;
	private boolean isFinal;

	public String getParentSchema()
	{
		return parentSchema;
	}

	public void setParentSchema(String parentSchema)
	{
		this.parentSchema = parentSchema;
	}

	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public boolean isUnderParent()
	{
		return underParent;
	}

	public void setUnderParent(boolean underParent)
	{
		this.underParent = underParent;
	}

	public boolean isNotFinal()
	{
		return notFinal;
	}

	public void setNotFinal(boolean notFinal)
	{
		this.notFinal = notFinal;
	}

	public void setNotInstantiable(boolean notInstantiable)
	{
		this.notInstantiable = notInstantiable;
	}

	public boolean isNotInstantiable()
	{
		return notInstantiable;
	}

	/**
	 * Returns false as soon as underParent, notFinal, notInstantiable, isFinal, isPublic or
	 * isAbstract differs. Only when both objects are under a parent does it also compare parent
	 * schema and name; isJavaClass is not compared. In that case orgPkg's parent schema and name
	 * must be non-null, or equals throws NullPointerException. Example: same flags, both under a
	 * parent, parentName "A" versus "B" gives false.
	 */
	public boolean headUnModify(Class orgPkg)
	{
		if (underParent != orgPkg.isUnderParent() || notFinal != orgPkg.isNotFinal()
				|| notInstantiable != orgPkg.isNotInstantiable() || isFinal != orgPkg.isFinal || isPublic != orgPkg.isPublic
				|| isAbstract != orgPkg.isAbstract)
			return false;
		if (underParent)
		{
			if (!orgPkg.getParentSchema().equals(parentSchema) || !orgPkg.getParentName().equals(parentName))
				return false;
		}
		return true;
	}

	public void setJavaClass(boolean isJavaClass)
	{
		this.isJavaClass = isJavaClass;
	}

	public boolean isJavaClass()
	{
		return isJavaClass;
	}

	public void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	public boolean isPublic()
	{
		return isPublic;
	}

	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	public boolean isFinal()
	{
		return isFinal;
	}

	public void setAbstract(boolean isAbstract)
	{
		this.isAbstract = isAbstract;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	/**
	 * dbobj must be a Class, or the cast throws ClassCastException.
	 */
	public void reset(DatabaseObject dbobj)
	{
		super.reset(dbobj);

		Class clazz = (Class) dbobj;
		underParent = clazz.isUnderParent();
		// The parent fields are copied only when the source is under a parent; otherwise this
		// object keeps its previous parentName and parentSchema.
		if (underParent)
		{
			parentName = clazz.parentName;
			parentSchema = clazz.parentSchema;
		}

		isPublic = clazz.isPublic;
		isFinal = clazz.isFinal;
		isAbstract = clazz.isAbstract;
		isJavaClass = clazz.isJavaClass;
	}

}
