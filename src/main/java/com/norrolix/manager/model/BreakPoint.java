/*
 * Database object describing a debugger breakpoint at a line of a schema, package and method,
 * carrying its enable, skip and stack state. getBreakPointStatus folds the dds flag, stack status,
 * skip flag and combined enable state into one int code. The name methods build a display string
 * of method path, line number and line text, and equals compares breakpoints by that string. Name
 * building relies on isEmpty and getFullName(String[]) inherited from DatabaseObject.
 */
package com.norrolix.manager.model;

import com.norrolix.common.cutil.CStringUtil;

public class BreakPoint extends DatabaseObject
{

	/**
	 * Values for stackStatus. getBreakPointStatus tests only 0 and 1 explicitly; 2 and any other
	 * value fall into its last branch.
	 */
	public static final int STACK_STATUS_NO = 0;
	public static final int STACK_STATUS_PARENT = 1;
	public static final int STACK_STATUS_CUR = 2;
	private int seq;
	private int lineNum;
	private String schName;
	private String pkgName;
	private String methodName;
	private String lineContent;
	/**
	 * Both flags start true, so a new breakpoint is enabled. Clearing either one makes isEnable
	 * return false.
	 */
	private boolean systemEnable = true;
	private boolean userEnable = true;
	private boolean skip = false;
	/**
	 * dds starts true; while it is false, getBreakPointStatus returns -1 whatever the other state
	 * is.
	 */
	private boolean dds = true;
	private int stackStatus;

	public boolean isSkip()
	{
		return skip;
	}

	public void setSkip(boolean skip)
	{
		this.skip = skip;
	}

	public void setEnable(boolean enable)
	{
	}

	/**
	 * The breakpoint counts as enabled only when the system flag and the user flag are both true.
	 */
	public boolean isEnable()
	{
		if (systemEnable && userEnable)
		{
			return true;
		}
		return false;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public int getSeq()
	{
		return seq;
	}

	public void setSeq(int seq)
	{
		this.seq = seq;
	}

	public int getLineNum()
	{
		return lineNum;
	}

	public void setLineNum(int lineNum)
	{
		this.lineNum = lineNum;
	}

	public String getSchName()
	{
		return schName;
	}

	public void setSchName(String schName)
	{
		this.schName = schName;
	}

	public String getPkgName()
	{
		return pkgName;
	}

	public void setPkgName(String pkgName)
	{
		this.pkgName = pkgName;
	}

	public String getLineContent()
	{
		return lineContent;
	}

	public void setLineContent(String lineContent)
	{
		this.lineContent = lineContent;
	}

	public static final int BREAKPOINT_STATUS_NO_INIT = 1000;
	public static final int BREAKPOINT_STATUS_SKIP = 1001;

	public static final int BREAKPOINT_STATUS_STACK_NO_NO = 1;

	public static final int BREAKPOINT_STATUS_DEBUG_NO_NO = 2;

	public static final int BREAKPOINT_STATUS_STACK_ENABLE_NO = 3;
	public static final int BREAKPOINT_STATUS_STACK_ENABLE_SKIP = 4;

	public static final int BREAKPOINT_STATUS_STACK_DISABLE_NO = 5;
	public static final int BREAKPOINT_STATUS_STACK_DISABLE_SKIP = 6;

	public static final int BREAKPOINT_STATUS_DEBUG_ENABLE_NO = 7;
	public static final int BREAKPOINT_STATUS_DEBUG_ENABLE_SKIP = 8;

	public static final int BREAKPOINT_STATUS_DEBUG_DISABLE_NO = 9;
	public static final int BREAKPOINT_STATUS_DEBUG_DISABLE_SKIP = 10;

	public static final int BREAKPOINT_STATUS_NO_ENABLE_NO = 11;
	public static final int BREAKPOINT_STATUS_NO_ENABLE_SKIP = 12;

	public static final int BREAKPOINT_STATUS_NO_DISABLE_NO = 13;
	public static final int BREAKPOINT_STATUS_NO_DISABLE_SKIP = 14;

	/**
	 * Returns -1 when dds is false, and otherwise a value from 3 to 14. stackStatus picks the
	 * group: 0 gives the NO_ codes, 1 the STACK_ codes, and anything else the DEBUG_ codes. skip
	 * then picks SKIP or NO, and isEnable picks ENABLE or DISABLE. Example: dds true, stackStatus
	 * 1, skip false, userEnable true and systemEnable false make isEnable false, so the result is
	 * BREAKPOINT_STATUS_STACK_DISABLE_NO (5).
	 */
	public int getBreakPointStatus()
	{
		if (dds)
		{
			if (stackStatus == STACK_STATUS_NO)
			{
				if (skip)
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_NO_ENABLE_SKIP;
					} else
					{
						return BREAKPOINT_STATUS_NO_DISABLE_SKIP;
					}
				} else
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_NO_ENABLE_NO;
					} else
					{
						return BREAKPOINT_STATUS_NO_DISABLE_NO;
					}

				}
			} else if (stackStatus == STACK_STATUS_PARENT)
			{
				if (skip)
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_STACK_ENABLE_SKIP;
					} else
					{
						return BREAKPOINT_STATUS_STACK_DISABLE_SKIP;
					}
				} else
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_STACK_ENABLE_NO;
					} else
					{
						return BREAKPOINT_STATUS_STACK_DISABLE_NO;
					}

				}
			} else
			{
				if (skip)
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_DEBUG_ENABLE_SKIP;
					} else
					{
						return BREAKPOINT_STATUS_DEBUG_DISABLE_SKIP;
					}
				} else
				{
					if (isEnable())
					{
						return BREAKPOINT_STATUS_DEBUG_ENABLE_NO;
					} else
					{
						return BREAKPOINT_STATUS_DEBUG_DISABLE_NO;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Returns an empty string when the schema name is empty, or when the joined schema and package
	 * name comes out empty.
	 */
	public String getPkgFullName()
	{
		if (isEmpty(getSchName()))
			return "";
		String fullName = getFullName(new String[]
		{ getSchName(), getPkgName() });

		if (isEmpty(fullName))
			return "";
		return fullName;
	}

	public String getMethodFullName()
	{
		if (isEmpty(getSchName()))
			return "";
		// A part equal to the literal text "NULL" is replaced by an empty string before joining,
		// so it does not show up as a name.
		String schName = !CStringUtil.equals(getSchName(), "NULL") ? getSchName() : "";
		String pkgName = !CStringUtil.equals(getPkgName(), "NULL") ? getPkgName() : "";
		String methodName = !CStringUtil.equals(getMethodName(), "NULL") ? getMethodName() : "";
		String fullName = getFullName(new String[]
		{ schName, pkgName, methodName });
		if (isEmpty(fullName))
			return "";
		return fullName;
	}

	@Override
	public String getFullName()
	{
		// Yields the method path, then " [line: N] - ", then the line text, with the whole string
		// trimmed. Example: with lineNum 12 and lineContent "x := 1", the result ends in "[line:
		// 12] - x := 1". A null lineContent is appended as the text "null".
		return new StringBuilder().append(getMethodFullName()).append(" [line: ").append(lineNum).append("] - ").append(lineContent)
				.toString().trim();
	}

	public boolean isDds()
	{
		return dds;
	}

	public void setDds(boolean dds)
	{
		this.dds = dds;
	}

	public int getStackStatus()
	{
		return stackStatus;
	}

	public void setStackStatus(int stackStatus)
	{
		this.stackStatus = stackStatus;
	}

	public boolean isUserEnable()
	{
		return userEnable;
	}

	public void setUserEnable(boolean userEnable)
	{
		this.userEnable = userEnable;
	}

	public boolean isSystemEnable()
	{
		return systemEnable;
	}

	public void setSystemEnable(boolean systemEnable)
	{
		this.systemEnable = systemEnable;
	}

	/**
	 * Two breakpoints are equal when their getFullName strings match, meaning the same method
	 * path, line number and line text. Enable, skip, dds and stack state are ignored.
	 */
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof BreakPoint)
		{
			return getFullName().equals(((BreakPoint) obj).getFullName());
		} else
			return false;
	}

}
