/*
 * Builds SQL auto-completion proposals from the text before the cursor. doAssistant parses that
 * prefix with a handler attached to the parser. predictNextYYState merges the models of the
 * handler's next-state list into one YYStateModels. doAssistant then asks the BaseState registered
 * in stateMap under each expected grammar symbol for proposals, and appends the expected keywords,
 * sorted, as keyword proposals. The static initializer fills stateMap once, with many grammar
 * names sharing one state instance. sortProposalInfoList reorders proposals, and
 * getPreviousWordOffset and getPreviousWord locate the word being typed.
 */
package com.norrolix.isql.editor.assistant;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.proposal.ProposalUtil;
import com.norrolix.isql.editor.assistant.state.BaseState;
import com.norrolix.isql.editor.assistant.state.OtherState;
import com.norrolix.isql.editor.assistant.state.cipher_name;
import com.norrolix.isql.editor.assistant.state.datatype;
import com.norrolix.isql.editor.assistant.state.dblink_name;
import com.norrolix.isql.editor.assistant.state.drop_stmt_body_1;
import com.norrolix.isql.editor.assistant.state.exp;
import com.norrolix.isql.editor.assistant.state.full_column_name;
import com.norrolix.isql.editor.assistant.state.full_fun_name;
import com.norrolix.isql.editor.assistant.state.full_index_name;
import com.norrolix.isql.editor.assistant.state.full_object_name;
import com.norrolix.isql.editor.assistant.state.full_proc_name;
import com.norrolix.isql.editor.assistant.state.full_synonym_name;
import com.norrolix.isql.editor.assistant.state.full_table_name;
import com.norrolix.isql.editor.assistant.state.full_trigger_name;
import com.norrolix.isql.editor.assistant.state.full_tv_name;
import com.norrolix.isql.editor.assistant.state.full_view_name;
import com.norrolix.isql.editor.assistant.state.group_item;
import com.norrolix.isql.editor.assistant.state.id;
import com.norrolix.isql.editor.assistant.state.join_condition;
import com.norrolix.isql.editor.assistant.state.order_by_list;
import com.norrolix.isql.editor.assistant.state.plsql_datatype;
import com.norrolix.isql.editor.assistant.state.schema_name;
import com.norrolix.isql.editor.assistant.state.search_condition;
import com.norrolix.isql.editor.assistant.state.select_item_list;
import com.norrolix.isql.editor.assistant.state.sequence_name;
import com.norrolix.isql.editor.assistant.state.tablespace_name;
import com.norrolix.isql.editor.assistant.state.user_name;

import dm.Parser;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plsql.DBObjectType;

public class SqlAssistantUtil {
	/**
	 * Keyed by the id YYStateModels.genId derives from a next-state list; predictNextYYState puts
	 * an entry on every call, replacing any earlier entry with the same id. It is a plain static
	 * HashMap with no synchronization.
	 */
	public static Map<String, YYStateModels> YYSTATEMODELS_MAP = new HashMap<String, YYStateModels>();
	/**
	 * Keys are class simple names or extra grammar symbol names aliased to an already registered
	 * instance, so one state object can answer for several symbols.
	 */
	public static Map<String, BaseState> stateMap = new HashMap<String, BaseState>();
	
	/**
	 * Runs once at class load, before any static method, so doAssistant always sees the full map.
	 */
	static
	{
		initStateMap();
	}
	
	/**
	 * An alias must be put after the instance it copies, because stateMap.get returns null before
	 * that and the alias would then map to null.
	 */
	private static void initStateMap()
	{
		stateMap.put(full_tv_name.class.getSimpleName(), new full_tv_name());
		
		// Table-source symbols such as from_tv_list, from_tv and normal_tv resolve to the same
		// full_tv_name object.
		stateMap.put("from_tv_list", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put("from_tv", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put("normal_tv", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put(id.class.getSimpleName(), new id());
		
		stateMap.put(search_condition.class.getSimpleName(), new search_condition());

		stateMap.put(join_condition.class.getSimpleName(), new join_condition());
		
		stateMap.put(select_item_list.class.getSimpleName(), new select_item_list());
		
		// Select items and argument lists reuse the select_item_list state.
		stateMap.put("select_item", stateMap.get(select_item_list.class.getSimpleName()));
		stateMap.put("opt_argument_list", stateMap.get(select_item_list.class.getSimpleName()));
		
		
		stateMap.put(exp.class.getSimpleName(), new exp());
		// Boolean, MERGE ON and expression-list contexts reuse the exp state.
		stateMap.put("bool_exp", stateMap.get(exp.class.getSimpleName()));
		stateMap.put("merge_into_on_bool_exp", stateMap.get(exp.class.getSimpleName()));

		stateMap.put("exp_list", stateMap.get(exp.class.getSimpleName()));
		
		stateMap.put(group_item.class.getSimpleName(), new group_item());
		
		stateMap.put(order_by_list.class.getSimpleName(), new order_by_list());
		
		stateMap.put("order_by_item", stateMap.get(order_by_list.class.getSimpleName()));
		stateMap.put("order_by", stateMap.get(order_by_list.class.getSimpleName()));
		
		stateMap.put(full_column_name.class.getSimpleName(), new full_column_name());

		// Column lists, index columns and INSERT value lists all complete through
		// full_column_name.
		stateMap.put("full_column_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("column_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("index_column_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("index_column_name", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("ins_value_list", stateMap.get(full_column_name.class.getSimpleName()));
		
		// The UPDATE body completes table or view names, while the SET clause symbols below
		// complete columns.
		stateMap.put("update_stmt_body", stateMap.get(full_tv_name.class.getSimpleName()));
		stateMap.put("set_value_list", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("set_value_node", stateMap.get(full_column_name.class.getSimpleName()));
		stateMap.put("set_col_list", stateMap.get(full_column_name.class.getSimpleName()));
		
		

		stateMap.put(datatype.class.getSimpleName(), new datatype());
		stateMap.put(plsql_datatype.class.getSimpleName(), new plsql_datatype());
		
		
		stateMap.put(drop_stmt_body_1.class.getSimpleName(), new drop_stmt_body_1());
		stateMap.put(user_name.class.getSimpleName(), new user_name());
		stateMap.put(tablespace_name.class.getSimpleName(), new tablespace_name());
		stateMap.put(sequence_name.class.getSimpleName(), new sequence_name());
		
		
		// Qualified names and namespaces reuse the plain id state.
		stateMap.put("qualified_name", stateMap.get(id.class.getSimpleName()));
		stateMap.put("namespace", stateMap.get(id.class.getSimpleName()));
		
		
		stateMap.put(schema_name.class.getSimpleName(), new schema_name());
		stateMap.put("full_schema_name", stateMap.get(schema_name.class.getSimpleName()));

		
		
		stateMap.put(full_table_name.class.getSimpleName(), new full_table_name());
		stateMap.put("table_name", stateMap.get(full_table_name.class.getSimpleName()));
		stateMap.put("create_table_action", stateMap.get(full_table_name.class.getSimpleName()));

		
		
		stateMap.put(full_index_name.class.getSimpleName(), new full_index_name());
		stateMap.put("index_name", stateMap.get(full_index_name.class.getSimpleName()));
		

		
		stateMap.put(full_view_name.class.getSimpleName(), new full_view_name());
		stateMap.put("view_name", stateMap.get(full_view_name.class.getSimpleName()));
		

		stateMap.put(full_proc_name.class.getSimpleName(), new full_proc_name());
		stateMap.put(full_fun_name.class.getSimpleName(), new full_fun_name());
		stateMap.put(full_trigger_name.class.getSimpleName(), new full_trigger_name());
		stateMap.put(cipher_name.class.getSimpleName(), new cipher_name());
		stateMap.put(dblink_name.class.getSimpleName(), new dblink_name());
		stateMap.put(full_synonym_name.class.getSimpleName(), new full_synonym_name());

		
		// A raw procedure call completes like a procedure name.
		stateMap.put("raw_call_proc_stmt", stateMap.get(full_proc_name.class.getSimpleName()));
		stateMap.put(full_object_name.class.getSimpleName(), new full_object_name());
		stateMap.put("full_obj_name", stateMap.get(full_object_name.class.getSimpleName()));
		
		// doAssistant looks this entry up by the literal "OtherState", so the key must stay equal
		// to the class simple name.
		stateMap.put(OtherState.class.getSimpleName(), new OtherState());
		
	}
	
	/**
	 * Only startPartSql is parsed; fullSql, startPartSql and endPartSql are passed on unchanged to
	 * the state handlers. Proposals from grammar symbols come first, in the order of the
	 * expected-symbol list, followed by the sorted keywords.
	 */
	public static List<ProposalInfo> doAssistant(SqlEditorSub sqlEditor,String fullSql, String startPartSql, String endPartSql)
	{
		List<ProposalInfo> sqlAssistantList = new ArrayList<ProposalInfo>();
		
		
		// The handler is built on the parser before parse() runs, and its next-state list is read
		// afterwards.
		Parser parser = new Parser(startPartSql);
		SqlAssistantNparHandler sqlAssistantAction = new SqlAssistantNparHandler(parser);
		try {
			// A parse failure is swallowed so that prediction still works from what the handler
			// collected; a statement cut off at the cursor is the usual input.
			parser.parse();
		} catch (Exception e) 
		{
		}
		
		//预测下一个yystateList
		YYStateModels yystate = null;
		
		try
		{
			//预测下一个可能的状态集
			yystate = predictNextYYState(sqlAssistantAction);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// yystate is null only when predictNextYYState threw, and an empty list is returned then.
		if(yystate == null)
		{
			return sqlAssistantList;
		}
		
		
		if(yystate.getNextNonTerminalSymbolList() != null && yystate.getNextNonTerminalSymbolList().size() > 0)
		{
			// Each expected non-terminal adds the proposals of its registered states; symbols with
			// no entry in stateMap contribute nothing.
			for(NonTerminalSymbol nonTerminalSymbol : yystate.getNextNonTerminalSymbolList())
			{
				List<ProposalInfo> list = getNonTerminalSymbolAssistant(sqlEditor,nonTerminalSymbol, parser.getYystack(), fullSql, startPartSql, endPartSql);
				if(list != null && list.size() > 0)
				{
					appendList(sqlAssistantList, list);
				}
			}
		}
		else
		{
			// With no expected non-terminal, only OtherState is consulted, through the
			// two-argument getSqlAssistant.
			stateMap.get("OtherState").getSqlAssistant(sqlEditor,parser.getYystack());
		}
		
		if(yystate.getNextKeyWordList() != null && yystate.getNextKeyWordList().size() > 0)
		{
			int count = yystate.getNextKeyWordList().size();
			// A copy, so the additions and renames below leave the list stored in the cached
			// YYStateModels untouched.
			List<String> nextKeyWordList = new ArrayList<String>(count);
			nextKeyWordList.addAll(yystate.getNextKeyWordList());
			
			
			// When both ROWNUM and USER may follow, the pseudo-columns UID, TRXID, SESSID and
			// ROWID are offered too. Whether duplicates are skipped depends on
			// ProposalUtil.appendList.
			if(nextKeyWordList.contains("ROWNUM") && nextKeyWordList.contains("USER"))
			{				
				List<String> newKwList = new ArrayList<String>();
				newKwList.add("UID");
				newKwList.add("TRXID");
				newKwList.add("SESSID");
				newKwList.add("ROWID");
				appendList(nextKeyWordList,newKwList);
			}

			// The grammar token names are spelled with a single T; the user sees the double-T
			// keyword instead. remove drops only the first occurrence, and the sort below puts the
			// replacement back in order.
			if(nextKeyWordList.contains("COMMITED" ))
			{
				nextKeyWordList.remove("COMMITED" );
				nextKeyWordList.add("COMMITTED");
				
			}
			
			if(nextKeyWordList.contains("UNCOMMITED" ))
			{
				nextKeyWordList.remove("UNCOMMITED" );
				nextKeyWordList.add("UNCOMMITTED");
			}
			
			
			
			

			
			// Natural String order is case-sensitive, so "ROWID" sorts before "SELECT" and any
			// lowercase entry would sort after all uppercase ones.
			Collections.sort(nextKeyWordList, new Comparator<String>(){

				@Override
				public int compare(String o1, String o2) {

					return o1.compareTo(o2);
				}
				 
			 });

			sqlAssistantList.addAll(BaseState.getProposalInfoList(nextKeyWordList, null, DBObjectType.KEY_WORD));
		}
		
		return sqlAssistantList; 
		
	}
	
	
	/**
	 * Groups proposals by getSort in ascending order. Within one sort value, entries owned by the
	 * session user (case-insensitive) come first, then other owners, then system objects as
	 * isSYSObj defines them, each bucket keeping its input order. Example with user U1: (2,U1),
	 * (1,SYS), (1,U2) becomes (1,U2), (1,SYS), (2,U1).
	 */
	public static List<ProposalInfo> sortProposalInfoList(List<ProposalInfo> proposalInfoList, Session session)
	{
		String userName = session == null ? "" : session.getUserName();
		Map<Integer, List<List<ProposalInfo>>> map = new HashMap<Integer, List<List<ProposalInfo>>>();
		int size = proposalInfoList.size();
		for(int i=0; i<size; i++)
		{
			ProposalInfo proposalInfo = proposalInfoList.get(i);
			int sort = proposalInfo.getSort();
			List<List<ProposalInfo>> list = map.get(sort);
			// Every sort value gets exactly three buckets: 0 for the user's own objects, 1 for
			// other owners, 2 for system objects.
			if(list == null)
			{
				list = new ArrayList<List<ProposalInfo>>();
				list.add(new ArrayList<ProposalInfo>());
				list.add(new ArrayList<ProposalInfo>());
				list.add(new ArrayList<ProposalInfo>());
				map.put(sort, list);
			}
			
			// The system check runs first, so a system object stays in the last bucket even when
			// its parent name equals the user name.
			if(isSYSObj(proposalInfo))
			{				
				list.get(2).add(proposalInfo);
			}
			else if(StringUtil.equalsIgnoreCase(proposalInfo.getParentName(), userName))
			{
				list.get(0).add(proposalInfo); 
			}
			else
			{
				list.get(1).add(proposalInfo);
			}
		}
		

		List<ProposalInfo> newProposalInfoList = new ArrayList<ProposalInfo>();
		// Arrays.asList over a fresh array gives a fixed-size list that Collections.sort can still
		// reorder in place.
		List<Integer> list = Arrays.asList(map.keySet().toArray(new Integer[0]));

		Collections.sort(list, new Comparator<Integer>(){
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1.intValue() - o2.intValue();
			}
			
		});
		
		for(int i=0; i<list.size(); i++)
		{
			List<List<ProposalInfo>> tmpList = map.get(list.get(i));
			newProposalInfoList.addAll(tmpList.get(0));
			newProposalInfoList.addAll(tmpList.get(1));
			newProposalInfoList.addAll(tmpList.get(2));
		}
		
		
		return newProposalInfoList;
	}
	
	/**
	 * Returns true for any parent of SYS, CTISYS or SYSAUDITOR. Because && binds tighter than ||,
	 * SYSDBA counts only together with one of the two named tables, so other SYSDBA objects are
	 * not system objects.
	 */
	private static boolean isSYSObj(ProposalInfo info)
	{
		if(StringUtil.equalsIgnoreCase(info.getParentName(), "SYS") || StringUtil.equalsIgnoreCase(info.getParentName(), "CTISYS") 
				|| StringUtil.equalsIgnoreCase(info.getParentName(), "SYSAUDITOR") 
				|| StringUtil.equalsIgnoreCase(info.getParentName(), "SYSDBA") && StringUtil.equalsIgnoreCase(info.getName(), "##PLAN_TABLE")
				|| StringUtil.equalsIgnoreCase(info.getParentName(), "SYSDBA") && StringUtil.equalsIgnoreCase(info.getName(), "##HISTOGRAMS_TABLE"))
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	 
	/**
	 * If the symbol carries a next list, each name in it is looked up and the five-argument
	 * getSqlAssistant is used. Otherwise the current symbol name is looked up and the two-argument
	 * form is used. A non-null but empty next list yields an empty result without consulting the
	 * current name.
	 */
	private static List<ProposalInfo> getNonTerminalSymbolAssistant(SqlEditorSub sqlEditor, NonTerminalSymbol nonTerminalSymbol, YYStack yyStack,String fullSql, String startPartSql, String endPartSql)
	{
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		
		if(nonTerminalSymbol.getNextList() != null)
		{
			for(String name : nonTerminalSymbol.getNextList())
			{
				BaseState state = stateMap.get(name);
				if(state != null)
				{
					appendList(list, state.getSqlAssistant(sqlEditor,yyStack, fullSql, startPartSql, endPartSql));
				}
			}
		}
		else
		{
			BaseState state = stateMap.get(nonTerminalSymbol.getCurrent());
			if(state != null)
			{
				appendList(list, state.getSqlAssistant(sqlEditor,yyStack));
			}
		}
		
		return list;
	}
	
	
	/**
	 * For each state number, BisonUtil supplies its model, and the keyword, literal, symbol and
	 * non-terminal lists are concatenated in state order. Any exception, including one from a
	 * state lookup, reaches doAssistant, which then returns no proposals.
	 */
	private static YYStateModels predictNextYYState(SqlAssistantNparHandler nparHandler) throws Exception
	{
		List<Integer> nextYYstateList = nparHandler.getNext_yystate_list();
		// The id depends only on the state list, so identical lists share one cache key.
		String id = YYStateModels.genId(nextYYstateList);
		YYStateModels yyStateModels = new YYStateModels();
		yyStateModels.setId(id);
		yyStateModels.setNextYYstateList(nextYYstateList);
		
		List<YYStateModel> yyStateModelList = new ArrayList<YYStateModel>();
		List<String> nextKeyWordList = new ArrayList<String>();
		List<String> nextLtWordList = new ArrayList<String>();
		List<String> nextSymbolWordList = new ArrayList<String>();
		List<NonTerminalSymbol> nextNonTerminalSymbolList = new ArrayList<NonTerminalSymbol>();
		
		int i = 0;
		for (;  i < nextYYstateList.size(); i++) 
		{
			int state = nextYYstateList.get(i);
			YYStateModel yyStateModel = BisonUtil.getYYStateModel(state);
			yyStateModelList.add(yyStateModel);
			
			appendList(nextKeyWordList, yyStateModel.getNextKeyWordList());
			appendList(nextLtWordList, yyStateModel.getNextLtWordList());
			appendList(nextSymbolWordList, yyStateModel.getNextSymbolWordList());
			appendList(nextNonTerminalSymbolList, yyStateModel.getNextNonTerminalSymbolList());
		}
		
		yyStateModels.setYyStateModelList(yyStateModelList);
		yyStateModels.setNextKeyWordList(nextKeyWordList);
		yyStateModels.setNextLtWordList(nextLtWordList);
		yyStateModels.setNextSymbolWordList(nextSymbolWordList);
		yyStateModels.setNextNonTerminalSymbolList(nextNonTerminalSymbolList);
		
		YYSTATEMODELS_MAP.put(id, yyStateModels);
		
		return yyStateModels;
	}
	
	
	private static <T> List<T> appendList(List<T> allList, List<T> partList)
	{
		return  ProposalUtil.appendList(allList, partList);
	}
	
	/**
	 * 分割副
	 * @param character
	 * @return
	 */
	public static boolean isSeparateChar(char character)
	{
		switch(character)
		{
			case ',':
			case '(':
			case ' ':
			case '.':
			case '@':
			case '\n':
			case '\r':
			case '\t':
				return true;
			default:
				return false;
		}
	}
	

	/**
	 * 获取词开始的偏移
	 * @param text
	 * @param offset
	 * @return
	 */
	public static int getPreviousWordOffset(String text, int offset)
	{
		if(StringUtil.isEmpty(text))
		{
			return 0;
		}
		
		
		// A closing quote switches to quoted mode, where separators count only after the opening
		// quote is found. For `a."x y"` with offset 7, the space inside the quotes is passed, the
		// quote at 2 is found, and the '.' at 1 gives 2.
		boolean hasDoubleQuote = (text.charAt(offset-1) == '"');
		boolean finishDoubleQuoteFlag = false;
		int i=offset-(hasDoubleQuote ? 2 : 1);
		for(; i >= 0; i--)
		{
			if(i == 0)
			{			
				return 0; 
			}
			else
			{
				if(hasDoubleQuote)
				{
					// A quote right before the closing one, as in an empty quoted name, is taken
					// as the opening quote before the doubled-quote test is tried.
					if((i == (offset -2)) && text.charAt(i) == '"')
					{
						finishDoubleQuoteFlag = true;
					}
					else if(text.charAt(i) == '"' && i >= 1 && text.charAt(i-1) == '"')
					{
						// A doubled quote inside the name is an escaped quote, so both characters
						// are stepped over.
						i--;
					}
					else if(text.charAt(i) == '"')
					{
						finishDoubleQuoteFlag = true;
					}				
					else if(finishDoubleQuoteFlag && isSeparateChar(text.charAt(i)))
					{
						return i + 1;
					}
				}
				else
				{
					if(isSeparateChar(text.charAt(i)))
					{
						return i +1;
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * A non-empty previousWord is returned unchanged. When it is empty and the trimmed text ends
	 * with '.', the word before the dot is prepended. Example: text "from t1. " with previousWord
	 * "" gives "t1.".
	 */
	public static String getPreviousWord(String text, String previousWord)
	{
		if(text.length() == 0)
		{
			return previousWord;
		}
		
		if(StringUtil.isEmpty(previousWord))
		{
			text = StringUtil.trimToEmpty(text);
			
			
			// Text that was only whitespace trims to empty, and previousWord is then returned as it is.
			if(text.length() > 0 && text.charAt(text.length()-1) == '.')
			{
				text = StringUtil.trimToEmpty(text.substring(0, text.length()-1));
				
				// Passing the full length scans back from the last character before the dot, so
				// "from t1" yields offset 5 and the substring "t1".
				int index = getPreviousWordOffset(text, text.length());
				
				previousWord = text.substring(index) + "." + previousWord;
			}
		}
		
		return previousWord;
	}
	
	/**
	 * Manual run: connects a Session and requests proposals after "select * from ", using that
	 * text as the full, start and end parts. It prints each proposal name and closes the session.
	 */
	public static void main(String[] args)
	{
		Session session = new Session();
		session.setJdbcURL("jdbc:dm://192.168.100.57:5236");
		session.setHost("192.168.100.57");
		session.setPort("5236");
		session.setPassword("<password>");
		session.setUserName("SYSDBA");
		session.connect();
		
		String sql = "select * from ";
		
		List<ProposalInfo> sqlAssistantList = doAssistant(new SqlEditorSub(session,null), sql, sql, sql);
		for(ProposalInfo proposalInfo : sqlAssistantList)
		{
			System.out.println(proposalInfo.getName());
		}
		
		MiscUtil.close(session);
	}
	
}
