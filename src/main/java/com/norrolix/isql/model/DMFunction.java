/*
 * Builds a fixed catalogue of SQL function signatures, each paired with a localized description,
 * grouped into six categories plus one combined list, and returns a category's array by its
 * integer code. Every array is built once during class initialization. Labels and descriptions
 * come from Messages lookups, and a few lookups take a format-example argument joined with
 * SystemUtil.LINE_SEPARATOR. A static block then joins the six category arrays into DM_FUNC_ALL_S.
 * getFunItems maps a code from 0 to 6 to the matching array, and the same codes index
 * DM_FUNC_TYPES, so the label at position i names the list returned for code i.
 */
package com.norrolix.isql.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;

/**
 * Holds no instance state; every member is static and set during class initialization. The array
 * fields are final only as references, so their elements can still be overwritten by any code that
 * obtains an array, including through getFunItems.
 */
public class DMFunction {
   
	/**
	 * Seven category labels, resolved through Messages once when the class is first initialized
	 * and kept as fixed strings afterwards. Their order must match the DM_FUNC_* codes below:
	 * position 0 is the combined category and positions 1 to 6 follow the order of the category
	 * arrays.
	 */
	public static final String[] DM_FUNC_TYPES = new String[]{
		Messages.getMessage("isql.model.d_m_function.all"),
		Messages.getMessage("isql.model.d_m_function.num_function"),
		Messages.getMessage("isql.model.d_m_function.char_function"),
		Messages.getMessage("isql.model.d_m_function.dt_function"),
		Messages.getMessage("isql.model.d_m_function.null_function"),
		Messages.getMessage("isql.model.d_m_function.cast_function"),
		Messages.getMessage("isql.model.d_m_function.other_function")								
	};
	/**
	 * Category codes, used both as indexes into DM_FUNC_TYPES and as the case labels in
	 * getFunItems, so changing a value here moves its label and its list together. Code 0 selects
	 * the combined list rather than a single category.
	 */
	public static final int DM_FUNC_ALL=0;
	public static final int DM_FUNC_NUM=1;
	public static final int DM_FUNC_CHAR=2;
	public static final int DM_FUNC_DT=3;
	public static final int DM_FUNC_NULL=4;
	public static final int DM_FUNC_CAST=5;
	/**
	 * The highest code; getFunItems has no default case, so any value outside 0 to 6 falls through
	 * and yields null.
	 */
	public static final int DM_FUNC_OTH=6;
		
	/**
	 * Numeric functions, 35 entries, which fill indexes 0 to 34 of the combined list. In each
	 * entry the first argument is the displayed signature and the second is its description. Most
	 * message keys are the signature with spaces removed (for example "BITAND(n1, n2)" uses the
	 * key ending "BITAND(n1,n2)"), but not every key follows this, so look up the actual key
	 * before adding or renaming an entry. The TO_NUMBER entry passes one argument: a line
	 * separator, then five format examples separated by line separators, with none after the last.
	 * Its first two examples read separator, "9G999D99", separator, "9,999.99". The numeric
	 * TO_CHAR entry passes two examples built the same way.
	 */
	public static final FunItem[] DM_FUNC_NUM_S = new FunItem[]{
		new FunItem("ABS(n)",Messages.getMessage("isql.model.d_m_function.ABS(n)")),
		new FunItem("ACOS(n)",Messages.getMessage("isql.model.d_m_function.ACOS(n)")),
		new FunItem("ASIN(n)",Messages.getMessage("isql.model.d_m_function.ASIN(n)")),
		new FunItem("ATAN(n)",Messages.getMessage("isql.model.d_m_function.ATAN(n)")),
		new FunItem("ATAN2(n1,n2)",Messages.getMessage("isql.model.d_m_function.ATAN2(n1,n2)")),
		new FunItem("CEIL(n)",Messages.getMessage("isql.model.d_m_function.CEIL(n)")),
		new FunItem("CEILING(n)",Messages.getMessage("isql.model.d_m_function.CEILING(n)")),
		new FunItem("COS(n)",Messages.getMessage("isql.model.d_m_function.COS(n)")),
		new FunItem("COSH(n)",Messages.getMessage("isql.model.d_m_function.COSH(n)")),
		new FunItem("COT(n)",Messages.getMessage("isql.model.d_m_function.COT(n)")),
		new FunItem("DEGREES(n)",Messages.getMessage("isql.model.d_m_function.DEGREES(n)")),
		new FunItem("EXP(n)",Messages.getMessage("isql.model.d_m_function.EXP(n)")),
		new FunItem("FLOOR(n)",Messages.getMessage("isql.model.d_m_function.FLOOR(n)")),
		new FunItem("GREATEST(n1,n2,n3)",Messages.getMessage("isql.model.d_m_function.GREATEST(n1,n2,n3)")),
		new FunItem("LEAST(n1,n2,n3)",Messages.getMessage("isql.model.d_m_function.LEAST(n1,n2,n3)")),
		new FunItem("LN(n)",Messages.getMessage("isql.model.d_m_function.LN(n)")),		
		new FunItem("LOG(n1[,n2])",Messages.getMessage("isql.model.d_m_function.LOG(n1[,n2])")),
		new FunItem("LOG10(n)",Messages.getMessage("isql.model.d_m_function.LOG10(n)")),
		new FunItem("MOD(m,n)",Messages.getMessage("isql.model.d_m_function.MOD(m,n)")),
		new FunItem("PI()",Messages.getMessage("isql.model.d_m_function.PI()")),
		new FunItem("POWER(n1,n2)",Messages.getMessage("isql.model.d_m_function.POWER(n1,n2)")),
		new FunItem("RADIANS(n)",Messages.getMessage("isql.model.d_m_function.RADIANS(n)")),
		new FunItem("RAND([n])",Messages.getMessage("isql.model.d_m_function.RAND([n])")),
		new FunItem("ROUND(n[,m])",Messages.getMessage("isql.model.d_m_function.ROUND(n[,m])")),
		new FunItem("SIGN(n)",Messages.getMessage("isql.model.d_m_function.SIGN(n)")),
		new FunItem("SIN(n)",Messages.getMessage("isql.model.d_m_function.SIN(n)")),
		new FunItem("SINH(n)",Messages.getMessage("isql.model.d_m_function.SINH(n)")),
		new FunItem("SQRT(n)",Messages.getMessage("isql.model.d_m_function.SQRT(n)")),
		new FunItem("TAN(n)",Messages.getMessage("isql.model.d_m_function.TAN(n)")),
		new FunItem("TANH(n)",Messages.getMessage("isql.model.d_m_function.TANH(n)")),
		new FunItem("TO_NUMBER(char [,fmt])",Messages.getMessage("isql.model.d_m_function.TO_NUMBER(char[,fmt])",
				new Object[]{new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("9G999D99").append(SystemUtil.LINE_SEPARATOR).append("9,999.99")
												.append(SystemUtil.LINE_SEPARATOR).append("$9G999D99").append(SystemUtil.LINE_SEPARATOR)
													.append("S9999.99").append(SystemUtil.LINE_SEPARATOR).append("XXXX").toString()})),
		new FunItem("TRUNC(n[,m])",Messages.getMessage("isql.model.d_m_function.TRUNC(n[,m])")),
		new FunItem("TRUNCATE(n[,m])",Messages.getMessage("isql.model.d_m_function.TRUNCATE(n[,m])")),
		new FunItem("TO_CHAR(n[,fmt[,'nlsparam']])",Messages.getMessage("isql.model.d_m_function.TO_CHAR(n[,fmt[,'nlsparam']])",
				new Object[]{new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("L99G999D99MI").append(SystemUtil.LINE_SEPARATOR).append("9,999.99").toString()})),
	    new FunItem("BITAND(n1, n2)",Messages.getMessage("isql.model.d_m_function.BITAND(n1,n2)"))		
	};
	
	/**
	 * Character functions, 60 entries, which land at indexes 35 to 94 of the combined list.
	 * STRPOSDEC and STRPOSINC each appear twice, once per arity, with distinct keys. The GREATEST
	 * entry here has its own key, separate from the numeric GREATEST. The TO_CHAR(DATE[,fmt])
	 * entry passes six date patterns as one argument string, each pattern preceded by a line
	 * separator.
	 */
	public static final FunItem[] DM_FUNC_CHAR_S = new FunItem[]{
		new FunItem("ASCII(char)",Messages.getMessage("isql.model.d_m_function.ASCII(char)")),
		new FunItem("BIT_LENGTH(char)",Messages.getMessage("isql.model.d_m_function.BIT_LENGTH(char)")),
		new FunItem("CHAR(n)",Messages.getMessage("isql.model.d_m_function.CHAR(n)")),
		new FunItem("CHAR_LENGTH(char)",Messages.getMessage("isql.model.d_m_function.CHAR_LENGTH(char)")),
		new FunItem("CHARACTER_LENGTH(char)",Messages.getMessage("isql.model.d_m_function.CHARACTER_LENGTH(char)")),
		new FunItem("CHR(n)",Messages.getMessage("isql.model.d_m_function.CHR(n)")),
		new FunItem("CONCAT(char1,char2)",Messages.getMessage("isql.model.d_m_function.CONCAT(char1,char2)")),
		new FunItem("DIFFERENCE(char1,char2)",Messages.getMessage("isql.model.d_m_function.DIFFERENCE(char1,char2)")),
		new FunItem("INITCAP(char)",Messages.getMessage("isql.model.d_m_function.INITCAP(char)")),
		new FunItem("INS(char1,begin,n,char2)",Messages.getMessage("isql.model.d_m_function.INS(char1,begin,n,char2)")),
		new FunItem("INSERT(char1,n1,n2,char2) / INSSTR(char1,n1,n2,char2)",Messages.getMessage("isql.model.d_m_function.INSERT(char1,n1,n2,char2)/INSSTR(char1,n1,n2,char2)")),
		new FunItem("INSTR(char1,char2[,n,[m]])",Messages.getMessage("isql.model.d_m_function.INSTR(char1,char2[,n,[m]])")),
		new FunItem("INSTRB(char1,char2[,n,[m]])",Messages.getMessage("isql.model.d_m_function.INSTRB(char1,char2[,n,[m]])")),
		new FunItem("LCASE(char)",Messages.getMessage("isql.model.d_m_function.LCASE(char)")),
		new FunItem("LEFT(char,n)",Messages.getMessage("isql.model.d_m_function.LEFT(char,n)")),
		new FunItem("LEFTSTR(char,n)",Messages.getMessage("isql.model.d_m_function.LEFTSTR(char,n)")),
		new FunItem("LEN(char)",Messages.getMessage("isql.model.d_m_function.LEN(char)")),
		new FunItem("LENGTH(char)",Messages.getMessage("isql.model.d_m_function.LENGTH(char)")),
		new FunItem("LENGTHB(char)",Messages.getMessage("isql.model.d_m_function.LENGTHB(char)")),
		new FunItem("OCTET_LENGTH(char)",Messages.getMessage("isql.model.d_m_function.OCTET_LENGTH(char)")),
		new FunItem("LOCATE(char1,char2[,n])",Messages.getMessage("isql.model.d_m_function.LOCATE(char1,char2[,n])")),
		new FunItem("LOWER(char)",Messages.getMessage("isql.model.d_m_function.LOWER(char)")),
		new FunItem("LPAD(char1,n,char2)",Messages.getMessage("isql.model.d_m_function.LPAD(char1,n,char2)")),
		new FunItem("LTRIM(char1,char2)",Messages.getMessage("isql.model.d_m_function.LTRIM(char1,char2)")),
		new FunItem("POSITION(char1,char2)",Messages.getMessage("isql.model.d_m_function.POSITION(char1,char2)")),
		new FunItem("REPEAT(char,n)",Messages.getMessage("isql.model.d_m_function.REPEAT(char,n)")),
		new FunItem("REPEATSTR(char,n)",Messages.getMessage("isql.model.d_m_function.REPEATSTR(char,n)")),
		new FunItem("REPLACE(char,search_string[,replacement_string])",Messages.getMessage("isql.model.d_m_function.REPLACE(char,search_string[,replacement_string])")),
		new FunItem("REPLICATE(char,times)",Messages.getMessage("isql.model.d_m_function.REPLICATE(char,times)")),
		new FunItem("REVERSE(char)",Messages.getMessage("isql.model.d_m_function.REVERSE(char)")),
		new FunItem("RIGHT(char,n)",Messages.getMessage("isql.model.d_m_function.RIGHT(char,n)")),
		new FunItem("RIGHTSTR(char,n)",Messages.getMessage("isql.model.d_m_function.RIGHTSTR(char,n)")),
		new FunItem("RPAD(char1,n,char2)",Messages.getMessage("isql.model.d_m_function.RPAD(char1,n,char2)")),
		new FunItem("RTRIM(char1,char2)",Messages.getMessage("isql.model.d_m_function.RTRIM(char1,char2)")),
		new FunItem("SOUNDEX(char)",Messages.getMessage("isql.model.d_m_function.SOUNDEX(char)")),
		new FunItem("SPACE(n)",Messages.getMessage("isql.model.d_m_function.SPACE(n)")),
		new FunItem("STRPOSDEC(char)",Messages.getMessage("isql.model.d_m_function.STRPOSDEC(char)")),
		new FunItem("STRPOSDEC(char,pos)",Messages.getMessage("isql.model.d_m_function.STRPOSDEC(char,pos)")),
		new FunItem("STRPOSINC(char)",Messages.getMessage("isql.model.d_m_function.STRPOSINC(char)")),
		new FunItem("STRPOSINC(char,pos)",Messages.getMessage("isql.model.d_m_function.STRPOSINC(char,pos)")),
		new FunItem("STUFF(char1,begin,n,char2)",Messages.getMessage("isql.model.d_m_function.STUFF(char1,begin,n,char2)")),
		new FunItem("SUBSTR(char,m,n)",Messages.getMessage("isql.model.d_m_function.SUBSTR(char,m,n)")),
		new FunItem("SUBSTRING(char FROM m [FOR n])",Messages.getMessage("isql.model.d_m_function.SUBSTRING(charFROMm[FORn])")),
		new FunItem("SUBSTRB(char,n,m)",Messages.getMessage("isql.model.d_m_function.SUBSTRB(char,n,m)")),
		new FunItem("TO_CHAR(DATE[,fmt])",Messages.getMessage("isql.model.d_m_function.TO_CHAR(DATE[,fmt])",
				new Object[]{new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("YYYY-MM-DD HH24:MI:SS").append(SystemUtil.LINE_SEPARATOR)
													.append("YYYY-MM-DD HH12:MI:SS").append(SystemUtil.LINE_SEPARATOR)
														.append("YYYY-MM-DD HH24:MI:SS PM").append(SystemUtil.LINE_SEPARATOR)
														.append("DY, YYYY-MM-DD").append(SystemUtil.LINE_SEPARATOR)
														.append("YYYY/MM/DD HH24:MI:SS").append(SystemUtil.LINE_SEPARATOR)														
														.append("YY/MM/DD HH24:MI:SS").toString()})),
		new FunItem("TRANSLATE(char,from,to)",Messages.getMessage("isql.model.d_m_function.TRANSLATE(char,from,to)")),
		new FunItem("TRIM([LEADING|TRAILING|BOTH] [exp] [] FROM char2])",Messages.getMessage("isql.model.d_m_function.TRIM([LEADING|TRAILING|BOTH][exp][]FROMchar2])")),
		new FunItem("UCASE(char)",Messages.getMessage("isql.model.d_m_function.UCASE(char)")),
		new FunItem("UPPER(char)",Messages.getMessage("isql.model.d_m_function.UPPER(char)")),
		new FunItem("REGEXP",Messages.getMessage("isql.model.d_m_function.REGEXP")),
		new FunItem("OVERLAY(char1 PLACING char2 FROM int [FOR int])",Messages.getMessage("isql.model.d_m_function.OVERLAY(char1PLACINGchar2FROMint[FORint])")),
		new FunItem("TEXT_EQUAL",Messages.getMessage("isql.model.d_m_function.TEXT_EQUAL")),
		new FunItem("BLOB_EQUAL",Messages.getMessage("isql.model.d_m_function.BLOB_EQUAL")),
		new FunItem("NLSSORT",Messages.getMessage("isql.model.d_m_function.NLSSORT")),
		new FunItem("GREATEST(char 1, char 2, char 3)",Messages.getMessage("isql.model.d_m_function.GREATEST(char1,char2,char3)")),
		new FunItem("GREAT (char 1, char 2)",Messages.getMessage("isql.model.d_m_function.GREAT(char1,char2)")),
		new FunItem("to_single_byte (char)",Messages.getMessage("isql.model.d_m_function.to_single_byte(char)")),
		new FunItem("to_multi_byte (char)",Messages.getMessage("isql.model.d_m_function.to_multi_byte(char)")),
		new FunItem("EMPTY_CLOB ()",Messages.getMessage("isql.model.d_m_function.EMPTY_CLOB()")),
		new FunItem("EMPTY_BLOB ()",Messages.getMessage("isql.model.d_m_function.EMPTY_BLOB()"))
	};
	
	/**
	 * Date and time functions, 46 entries, which land at indexes 95 to 140 of the combined list.
	 * GREATEST(n1,n2,n3) and LEAST(n1,n2,n3) repeat the numeric entries with the same signature
	 * and key. TO_CHAR(DATE[,fmt]) repeats the character entry's signature but is built without
	 * the pattern argument. As a result, these three signatures each appear twice in
	 * DM_FUNC_ALL_S. The TO_DATE pattern string is assembled separately from the one used by
	 * character TO_CHAR, so editing one list of patterns does not change the other. The EXTRACT
	 * key does not mirror its signature.
	 */
	public static final FunItem[] DM_FUNC_DT_S = new FunItem[]{
		new FunItem("ADD_DAYS(date,n)",Messages.getMessage("isql.model.d_m_function.ADD_DAYS(date,n)")),
		new FunItem("ADD_MONTHS(date,n)",Messages.getMessage("isql.model.d_m_function.ADD_MONTHS(date,n)")),
		new FunItem("ADD_WEEKS(date,n)",Messages.getMessage("isql.model.d_m_function.ADD_WEEKS(date,n)")),
		new FunItem("CURDATE()",Messages.getMessage("isql.model.d_m_function.CURDATE()")),
		new FunItem("CURTIME()",Messages.getMessage("isql.model.d_m_function.CURTIME()")),
		new FunItem("CURRENT_DATE()",Messages.getMessage("isql.model.d_m_function.CURRENT_DATE()")),
		new FunItem("CURRENT_TIME(n)",Messages.getMessage("isql.model.d_m_function.CURRENT_TIME(n)")),
		new FunItem("CURRENT_TIMESTAMP()",Messages.getMessage("isql.model.d_m_function.CURRENT_TIMESTAMP()")),
		new FunItem("DATEADD(datepart,n,date)",Messages.getMessage("isql.model.d_m_function.DATEADD(datepart,n,date)")),
		new FunItem("DATEDIFF(datepart,date1,date2)",Messages.getMessage("isql.model.d_m_function.DATEDIFF(datepart,date1,date2)")),
		new FunItem("DATEPART(datepart,date)",Messages.getMessage("isql.model.d_m_function.DATEPART(datepart,date)")),
		new FunItem("DAYNAME(date)",Messages.getMessage("isql.model.d_m_function.DAYNAME(date)")),
		new FunItem("DAYOFMONTH(date)",Messages.getMessage("isql.model.d_m_function.DAYOFMONTH(date)")),
		new FunItem("DAYOFWEEK(date)",Messages.getMessage("isql.model.d_m_function.DAYOFWEEK(date)")),
		new FunItem("DAYOFYEAR(date)",Messages.getMessage("isql.model.d_m_function.DAYOFYEAR(date)")),
		new FunItem("DAYS_BETWEEN(date1,date2)",Messages.getMessage("isql.model.d_m_function.DAYS_BETWEEN(date1,date2)")),
		new FunItem("EXTRACT(DATE_FIELD FROM date)",Messages.getMessage("isql.model.d_m_function.EXTRACT(FROMdate)")),
		new FunItem("GETDATE()",Messages.getMessage("isql.model.d_m_function.GETDATE()")),
		new FunItem("GREATEST(n1,n2,n3)",Messages.getMessage("isql.model.d_m_function.GREATEST(n1,n2,n3)")),
		new FunItem("HOUR(time)",Messages.getMessage("isql.model.d_m_function.HOUR(time)")),
		new FunItem("LAST_DAY(date)",Messages.getMessage("isql.model.d_m_function.LAST_DAY(date)")),
		new FunItem("LEAST(n1,n2,n3)",Messages.getMessage("isql.model.d_m_function.LEAST(n1,n2,n3)")),
		new FunItem("MINUTE(time)",Messages.getMessage("isql.model.d_m_function.MINUTE(time)")),
		new FunItem("MONTH(date)",Messages.getMessage("isql.model.d_m_function.MONTH(date)")),
		new FunItem("MONTHNAME(date)",Messages.getMessage("isql.model.d_m_function.MONTHNAME(date)")),
		new FunItem("MONTHS_BETWEEN(date1,date2)",Messages.getMessage("isql.model.d_m_function.MONTHS_BETWEEN(date1,date2)")),
		new FunItem("NEXT_DAY(date1,DT2)",Messages.getMessage("isql.model.d_m_function.NEXT_DAY(date1,DT2)")),
		new FunItem("NOW()",Messages.getMessage("isql.model.d_m_function.NOW()")),
		new FunItem("QUARTER(date)",Messages.getMessage("isql.model.d_m_function.QUARTER(date)")),
		new FunItem("SECOND(time)",Messages.getMessage("isql.model.d_m_function.SECOND(time)")),
		new FunItem("ROUND (date1,char2)",Messages.getMessage("isql.model.d_m_function.ROUND(date1,char2)")),
		new FunItem("TIMESTAMPADD(interval,n,timestamp)",Messages.getMessage("isql.model.d_m_function.TIMESTAMPADD(interval,n,timestamp)")),
		new FunItem("TIMESTAMPDIFF(interval,timeStamp1,timestamp2)",Messages.getMessage("isql.model.d_m_function.TIMESTAMPDIFF(interval,timeStamp1,timestamp2)")),
		new FunItem("SYSDATE()",Messages.getMessage("isql.model.d_m_function.SYSDATE()")),
		new FunItem("TO_DATE(CHAR[,fmt])",Messages.getMessage("isql.model.d_m_function.TO_DATE(CHAR[,fmt])",
				new Object[]{new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("YYYY-MM-DD HH24:MI:SS").append(SystemUtil.LINE_SEPARATOR)
													.append("YYYY-MM-DD HH12:MI:SS").append(SystemUtil.LINE_SEPARATOR)
														.append("YYYY-MM-DD HH24:MI:SS PM").append(SystemUtil.LINE_SEPARATOR)
														.append("DY, YYYY-MM-DD").append(SystemUtil.LINE_SEPARATOR)
														.append("YYYY/MM/DD HH24:MI:SS").append(SystemUtil.LINE_SEPARATOR)														
														.append("YY/MM/DD HH24:MI:SS").toString()})),
		new FunItem("TRUNC(date[,format])",Messages.getMessage("isql.model.d_m_function.TRUNC(date[,format])")),
		new FunItem("WEEK(date)",Messages.getMessage("isql.model.d_m_function.WEEK(date)")),
		new FunItem("WEEKDAY(date)",Messages.getMessage("isql.model.d_m_function.WEEKDAY(date)")),
		new FunItem("WEEKS_BETWEEN(date1,date2)",Messages.getMessage("isql.model.d_m_function.WEEKS_BETWEEN(date1,date2)")),
		new FunItem("YEAR(date)",Messages.getMessage("isql.model.d_m_function.YEAR(date)")),
		new FunItem("YEARS_BETWEEN(date1,date2)",Messages.getMessage("isql.model.d_m_function.YEARS_BETWEEN(date1,date2)")),
		new FunItem("LOCALTIME()",Messages.getMessage("isql.model.d_m_function.LOCALTIME()")),
		new FunItem("LOCALTIMESTAMP()",Messages.getMessage("isql.model.d_m_function.LOCALTIMESTAMP()")),
		new FunItem("OVERLAPS",Messages.getMessage("isql.model.d_m_function.OVERLAPS")),
		new FunItem("TO_CHAR(DATE[,fmt])",Messages.getMessage("isql.model.d_m_function.TO_CHAR(DATE[,fmt])")),		
		new FunItem("SYSTIMESTAMP()",Messages.getMessage("isql.model.d_m_function.SYSTIMESTAMP()"))
	};
	
	/**
	 * Null-handling functions, 6 entries, at indexes 141 to 146 of the combined list. The COALESCE
	 * signature contains an ellipsis character that its key leaves out.
	 */
	public static final FunItem[] DM_FUNC_NULL_S = new FunItem[]{
		new FunItem("COALESCE(n1,n2,…nx)",Messages.getMessage("isql.model.d_m_function.COALESCE(n1,n2,nx)")),
		new FunItem("IFNULL(n1,n2)",Messages.getMessage("isql.model.d_m_function.IFNULL(n1,n2)")),
		new FunItem("ISNULL(n1,n2)",Messages.getMessage("isql.model.d_m_function.ISNULL(n1,n2)")),
		new FunItem("NULLIF(n1,n2)",Messages.getMessage("isql.model.d_m_function.NULLIF(n1,n2)")),
		new FunItem("NVL(n1,n2)",Messages.getMessage("isql.model.d_m_function.NVL(n1,n2)")),
		new FunItem("NULL_EQU",Messages.getMessage("isql.model.d_m_function.NULL_EQU"))
	};
	
	/**
	 * Conversion functions, 5 entries, at indexes 147 to 151 of the combined list.
	 */
	public static final FunItem[] DM_FUNC_CAST_S = new FunItem[]{
		new FunItem("CAST(value AS TYPE)",Messages.getMessage("isql.model.d_m_function.CAST(valueASTYPE)")),
		new FunItem("CONVERT(TYPE,value)",Messages.getMessage("isql.model.d_m_function.CONVERT(TYPE,value)")),
		new FunItem("HEXTORAW(exp)",Messages.getMessage("isql.model.d_m_function.HEXTORAW(exp)")),
		new FunItem("RAWTOHEX(exp)",Messages.getMessage("isql.model.d_m_function.RAWTOHEX(exp)")),
		new FunItem("BINTOCHAR(exp)",Messages.getMessage("isql.model.d_m_function.BINTOCHAR(exp)"))
	};
	
	/**
	 * Remaining functions, 4 entries, at indexes 152 to 155 of the combined list. The DECODE key
	 * is just the function name, not the full signature.
	 */
	public static final FunItem[] DM_FUNC_OTH_S = new FunItem[]{
		new FunItem("DECODE(exp, search1, result1, … searchn, resultn [,default])",Messages.getMessage("isql.model.d_m_function.DECODE")),
		new FunItem("ISDATE(exp)",Messages.getMessage("isql.model.d_m_function.ISDATE(exp)")),
		new FunItem("ISNUMERIC(exp)",Messages.getMessage("isql.model.d_m_function.ISNUMERIC(exp)")),
		new FunItem("DM_HASH(exp)", Messages.getMessage("isql.model.d_m_function.DM_HASH(exp)"))
	};
	
	/**
	 * Declared null and filled by the static block below. Static initializers run in source order,
	 * so by the time the block runs all six category arrays above are already built. Moving this
	 * block above them would make the length reads throw a NullPointerException.
	 */
	public static FunItem[] DM_FUNC_ALL_S =null;
	static{
		// The size is the sum of the six category lengths: 35 + 60 + 46 + 6 + 5 + 4 = 156. This
		// sum must name exactly the arrays the loops copy. A category copied but not counted
		// overflows the array with an ArrayIndexOutOfBoundsException, and one counted but not
		// copied leaves trailing nulls.
		DM_FUNC_ALL_S = new FunItem[DM_FUNC_NUM_S.length+DM_FUNC_CHAR_S.length+
				DM_FUNC_DT_S.length+DM_FUNC_NULL_S.length+DM_FUNC_CAST_S.length+
				DM_FUNC_OTH_S.length];
		// Write cursor shared by all six loops; each loop starts where the previous one stopped,
		// and after the last loop it equals 156, the array length.
		int i=0;
		// Copies references only, so each FunItem object is shared between its category array and
		// the combined array, and a change to an element in one is visible through the other.
		for(FunItem item:DM_FUNC_NUM_S)
			DM_FUNC_ALL_S[i++] = item;
		// Character entries start at i = 35, right after the 35 numeric ones.
		for(FunItem item:DM_FUNC_CHAR_S)
			DM_FUNC_ALL_S[i++] = item;
		// Date entries start at i = 95, which is 35 + 60.
		for(FunItem item:DM_FUNC_DT_S)
			DM_FUNC_ALL_S[i++] = item;		
		// Null-handling entries start at i = 141, which is 95 + 46.
		for(FunItem item:DM_FUNC_NULL_S)
			DM_FUNC_ALL_S[i++] = item;
		// Conversion entries start at i = 147, which is 141 + 6.
		for(FunItem item:DM_FUNC_CAST_S)
			DM_FUNC_ALL_S[i++] = item;
		// Remaining entries start at i = 152 and end at index 155, the last slot.
		for(FunItem item:DM_FUNC_OTH_S)
			DM_FUNC_ALL_S[i++] = item;
	}
	/**
	 * 根据类型获取函数列表
	 */
	public static final FunItem[] getFunItems(int type){
		// Stays null when no case matches, which is what callers receive for an unknown code.
		FunItem[] funItems = null;
		// Each case label is a compile-time constant from the DM_FUNC_* codes, so a new category
		// needs both a new constant and a new case here, or its code returns null.
		switch(type){
		// Each case hands back the shared static array itself, not a copy, so writes into the
		// returned array change what every later caller sees.
		case DM_FUNC_ALL:
			funItems = DM_FUNC_ALL_S;
			break;
		case DM_FUNC_NUM:
			funItems = DM_FUNC_NUM_S;
			break;
		case DM_FUNC_CHAR:
			funItems = DM_FUNC_CHAR_S;
			break;
		case DM_FUNC_DT:
			funItems = DM_FUNC_DT_S;
			break;
		case DM_FUNC_NULL:
			funItems = DM_FUNC_NULL_S;
			break;
		case DM_FUNC_CAST:
			funItems = DM_FUNC_CAST_S;
			break;
		case DM_FUNC_OTH:
			funItems = DM_FUNC_OTH_S;
			break;
		}
		// The result is one of the seven static arrays or null, so callers that pass codes from
		// outside 0 to 6 must check for null before iterating.
		return funItems;
	}
	
}
