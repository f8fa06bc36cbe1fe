/*
 * ProposalInfo holds one SQL auto-completion proposal: its display name, object type, parent name
 * and alias, two description texts, an extra argument string and a sort rank. getReplaceString
 * turns a proposal into the text to insert. It quotes names that need it, qualifies the name with
 * the parent alias or schema unless the user already typed that qualifier, and appends parentheses
 * for callable types. getCursorPosition then uses the same type and extra text to place the caret.
 * Equality and hashing use exactly name, parent alias, parent name and type.
 */
package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;

import java.io.Serializable;

import plsql.DBObjectType;

public class ProposalInfo implements Serializable {

	private static final long serialVersionUID = -4192772277800512468L;
	
	private long id;			//自动提示项的ID
	protected String name;			//自动提示项显示文字，也是默认的替换字符串
	protected DBObjectType type;	//自动提示项的类别
	protected String parentName;	//上级层级节点的名称
	protected String parentAlias;	//上级层级节点的别名
	protected String desc;			//自动提示项详细描述文字1
	protected String desc2; 		//自动提示项详细描述文字2
	protected String extra;		//额外信息参数
	protected int sort = 0;		//用于排序的sort值
	
	public final static int	STYLER_DEFAULT			= 0;	// 0默认，0
	public final static int	STYLER_COLUMN_DESC		= 1;	// 1列的类型，1
	public final static int	STYLER_HINT				= 2;	// 2hint，2
	public final static int	STYLER_KEYWORD			= 3;	// 3关键字，3 
	public final static int	STYLER_MATCH			= 4; 	// 4高亮，4

	
	/**
	 * Leaves name and type null and sort at 0; getReplaceString and getCursorPosition switch on
	 * type, so they throw NullPointerException until a type is set.
	 */
	protected ProposalInfo() { 		
	}

	public ProposalInfo(String name, DBObjectType type) {
		this();
		this.name = name;
		this.type = type;
		// getDefaultSort switches on type, so a null type throws here.
		this.sort = getDefaultSort(type);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DBObjectType getType() {
		return type;
	}

	public void setType(DBObjectType type) {
		this.type = type;
	}
	
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentName() {
		return (parentName == null ? parentName : parentName);
	}
	
	public String getParentAlias() {
		return parentAlias;
	}

	public void setParentAlias(String parentAlias) {
		this.parentAlias = parentAlias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	
	/**
	 * Ignores id, sort, desc, desc2 and extra, so proposals differing only in those fields are
	 * equal; type is compared by reference, which is correct for enum constants.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ProposalInfo) {
			ProposalInfo tmpProposalInfo = (ProposalInfo)obj;
			
			if (
				   (
					(StringUtil.equals(name, tmpProposalInfo.getName())) &&
					(StringUtil.equals(parentAlias, tmpProposalInfo.getParentAlias())) &&
					(StringUtil.equals(parentName, tmpProposalInfo.getParentName())) &&
					(type == tmpProposalInfo.getType())
				   )
				) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes the same four fields equals compares, keeping equal objects on equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parentAlias == null) ? 0 : parentAlias.hashCode());
		result = prime * result + ((parentName == null) ? 0 : parentName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		
		return result;
	}

	
	/**
	 * Example: type TABLE, name "EMP", parentName "SCOTT", previousWord "scott.E". "EMP" needs no
	 * quotes, the prefix is "SCOTT", the typed qualifier "scott" matches it, so only "EMP" is
	 * returned.
	 */
	public String getReplaceString(String previousWord, String userName, boolean ignoreSchName, boolean addDoubleQuoteForObjectName) {
		String prefix = "";
		String  replaceString = "";
		switch (type) {
			case SYSTEM_FUNCTION:
				replaceString = name; //系统函数不加双引号处理
				break;
			case KEY_WORD:
			case DATA_TYPE:
			case SYMBOL:
				// Keywords, data types and symbols are returned verbatim, skipping quoting,
				// qualification and parentheses.
				return name;
			case ALIAS:
				replaceString = caseSensitiveOfName(name, addDoubleQuoteForObjectName);
				break;
			default:
				replaceString = caseSensitiveOfName(name, addDoubleQuoteForObjectName);
				prefix = "";
				if (StringUtil.isNotEmpty(parentAlias)) {
					prefix = parentAlias;
				} else if (type != DBObjectType.COLUMN) {
					prefix = caseSensitiveOfName(parentName, addDoubleQuoteForObjectName);
					if (ignoreSchName && StringUtil.equals(parentName, userName)) {//保存当前用户的用户名下的对象可以不要模式名前缀
						prefix = "";
					}
				}
				
				break;
		}
		
		if (StringUtil.isNotEmpty(prefix) && StringUtil.isNotEmpty(previousWord)) {
			// A quoted prefix is compared against everything before the last dot in the typed
			// word, an unquoted one against the text before the first dot.
			if (prefix.charAt(0) == '\"') {
				int lastIndex = previousWord.lastIndexOf('.');
				if (lastIndex != -1) {
					previousWord = previousWord.substring(0, lastIndex);
				}
			} else {
				int index = previousWord.indexOf('.');
				if (index != -1) {
					previousWord = previousWord.substring(0, index);
				}
			}
			prefix = equalsIgnoreDoubleQuate(previousWord, prefix) ? "" : prefix;}
			
		replaceString = StringUtil.isNotEmpty(prefix) ? prefix + "." + replaceString	: replaceString;
		
		// Callable types get "(extra)" or "()" so the insert reads as a call.
		switch (type) {
			case SYSTEM_FUNCTION:
			case PROCEDURE:
			case FUNCTION:
				if (StringUtil.isNotEmpty(extra)) {
					replaceString += "(" + extra + ")";
				} else {
					replaceString += "()";
				}
				break;
			default:
				break;
		}		
		return replaceString;
	}
	
	
	/**
	 * 删除名称首尾部分的双引号“”
	 */	
	public static String removeDoubleQuoteOfName(String name){
		
		if(StringUtil.isEmpty(name)) {
			return name;
		}
		
		// Math.max guards the one-character input "\"": it both starts and ends with a quote, and
		// substring(1, 1) yields "" instead of throwing.
		if(name.startsWith("\"") && name.endsWith("\"")){
			name = SQLUtil.removeDoubleQuoteOfName(name.substring(1, Math.max(1, name.length()-1)));	
		}
		return name;
	}
	
	/*
	 * 大小写一致或者去除双引号后大小写忽略比较相等返回true
	 */
	public static boolean equalsIgnoreDoubleQuate(String str1,String str2){
		str1 = removeDoubleQuoteOfName(str1);
		str2 = removeDoubleQuoteOfName(str2);
		// The comparison ignores case after one outer pair of quotes is removed from each side.
		return StringUtil.equalsIgnoreCase(str1, str2);
	}
	
	public String caseSensitiveOfName(String name, boolean addDoubleQuoteForObjectName) {
		if(StringUtil.isEmpty(name)) {
			return name;
		}
		
		boolean sensitive = isSensitiveStr(name);
		
		// Quoting is applied when the name needs it or when the caller forces it.
		if (!sensitive && !addDoubleQuoteForObjectName) {
			return name;
		} else {
			return "\"" + SQLUtil.processDoubleQuoteOfName(name) + "\"";
		}
	}

	private boolean isSensitiveStr(String str) {
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			// Any lowercase letter, or any character other than a letter, digit, '_', '$' or '#',
			// makes a name need quotes. For example, "EMP_1" does not, while "emp" and "MY-TAB"
			// do.
			if (Character.isLowerCase(c) || (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回补全完成后，光标的位置；
	 */
	public int getCursorPosition(String repalceString) {
		switch (type) {
		case SYSTEM_FUNCTION:
		case PROCEDURE:
		case FUNCTION:
			// For callables the caret goes just after "(": for "F(a,b)" with extra "a,b" it is
			// 6-1-3=2, and for "F()" it is 3-1-0=2, between the parentheses.
			return repalceString.length() - 1 - (StringUtil.isEmpty(extra) ? 0 : extra.length());
		default:
			return repalceString.length();	 		
		}							
	}

	@Override
	public String toString() {
		// With no typed word, no user and no forced quoting, the result is the fully qualified
		// insert text.
		return getReplaceString("", "", false, false);
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getSort() {
		return sort;
	}

	public static int getDefaultSort(DBObjectType type) {
		// Types not listed fall back to 90. MORE gets Integer.MAX_VALUE, so any ordering by sort
		// puts it at the extreme end.
		int sort = 90;

		switch (type) {
			case USER:
				sort = 63;
				break;
			case TABLESPACE:
				sort = 64;
				break;
			case SCHEMA: 
				sort = 60;
				break;
			case PUBLIC_SYNONYM: 
				sort = 62;
				break;	
			case DIRECTORY: 
				sort = 67;		
				break;
			case PUBLIC_DBLINK:
				sort = 61;
				break;
			case SYSTEM_FUNCTION: 
				sort = 1500;
				break;
			case TABLE: 
				sort = 21;
				break;
			case VIEW: 
				sort = 22;
				break;
			case MATERIALIZED_VIEW: 
				sort = 32;
				break;
			case PROCEDURE: 
				sort = 25;
				break;
			case FUNCTION: 
				sort = 300;
				break;
			case SEQUENCE: 
				sort = 29;
				break;
			case TRIGGER: 
				sort = 33;
				break;				
			case PACKAGE: 
				sort = 26;
				break;
			case CLASS: 
				sort = 27;
				break;
			case TYPE: 
				sort = 28;
				break;
			case DOMAIN: 
				sort = 65;
				break;
			case CONTEXT: 
				sort = 66;
				break;
			case SCH_DBLINK: 
				sort = 30;
				break;
			case SCH_SYNONYM: 
				sort = 31;
				break;						
			case COLUMN: 
				sort = 20;
				break;					
			case INDEX: 
				sort = 23;
				break;
			case CONTEXT_INDEX: 
				sort = 24;
				break;
			case KEY_WORD: 
				sort = 500;
				break;
			case DATA_TYPE: 
				sort = 2;
				break;
			case ALIAS: 
				sort = 1;
				break;						
			case SYMBOL: 
				sort = 400;
				break;		
			case MORE:
				sort = Integer.MAX_VALUE;
				break;
			
			default:
				sort = 90;
		}							
		
		return sort;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getExtra() {
		return extra;
	}
	
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Neither constructor sets the id, so it stays 0 until setId is called.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
