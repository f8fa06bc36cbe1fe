/*
 * Maps each parser state number to a readable description, so a caller holding a state from the
 * parser stack can tell which grammar rule is in progress, which keywords may come next and which
 * non-terminal is awaited. The static block fills a 36-slot table once, at class load, through d,
 * indexed by the state constants; slot 0 stays empty. The accessors only read that table: rule
 * checks its bounds and returns null for unknown states, while keywords and nonTerminal assume a
 * described state.
 */
package dm.parse;

/**
 * The states the parser is in while it reads a statement, as put on its YYStack. Each state is
 * described by its grammar rule with a dot where the parser stands, the keywords that may
 * follow there and the non-terminal expected after the dot (empty when only keywords may follow).
 */
public final class ParserStates {
	/**
	 * State numbers run from 1 to 35 without gaps and double as indexes into DESCRIPTIONS, so a
	 * new state needs a new constant, a larger array and a d call.
	 */
	public static final int STMT = 1;
	public static final int SELECT_ITEMS = 2;
	public static final int SELECT_ITEM_END = 3;
	public static final int FROM_TV = 4;
	public static final int FROM_TV_END = 5;
	public static final int JOIN_TV = 6;
	public static final int JOIN_ON = 7;
	public static final int WHERE = 8;
	public static final int GROUP_BY = 9;
	public static final int HAVING = 10;
	public static final int ORDER_BY = 11;
	public static final int EXP = 12;
	public static final int EXP_END = 13;
	public static final int INSERT_INTO = 14;
	public static final int INSERT_COLUMNS = 15;
	public static final int INSERT_VALUES = 16;
	public static final int UPDATE_TV = 17;
	public static final int UPDATE_SET = 18;
	public static final int DELETE_TV = 19;
	public static final int DROP = 20;
	public static final int DROP_NAME = 21;
	public static final int CALL = 22;
	public static final int DATATYPE = 23;
	public static final int PLSQL_DATATYPE = 24;
	public static final int PLSQL_STMT = 25;
	public static final int CREATE = 26;
	public static final int INDEX_ON = 27;
	public static final int INDEX_COLUMNS = 28;
	public static final int SET_SCHEMA = 29;
	public static final int TABLE_NAME = 30;
	public static final int USER_NAME = 31;
	public static final int TABLESPACE_NAME = 32;
	public static final int SEQUENCE_NAME = 33;
	public static final int VIEW_NAME = 34;
	public static final int QUERY_END = 35;

	/** [state][0]: rule with the dot; [1]: keywords that may follow, space separated; [2]: expected non-terminal */
	private static final String[][] DESCRIPTIONS = new String[36][];

	static {
		// An empty string, not null, stands for no keywords or no non-terminal; keywords and
		// nonTerminal turn it into an empty array or null. For STMT the non-terminal is empty, so
		// only the listed statement keywords may follow.
		d(STMT, "stmt_list . stmt",
				"SELECT INSERT UPDATE DELETE MERGE CREATE ALTER DROP TRUNCATE GRANT REVOKE COMMIT ROLLBACK CALL BEGIN DECLARE WITH SET BACKUP", "");
		d(SELECT_ITEMS, "KW_SELECT . select_item_list", "DISTINCT ALL TOP", "select_item_list");
		d(SELECT_ITEM_END, "KW_SELECT select_item_list . KW_FROM from_tv_list", "FROM AS INTO", "");
		d(FROM_TV, "select_clause KW_FROM . from_tv_list", "", "from_tv_list");
		d(FROM_TV_END, "from_tv_list . where_clause",
				"WHERE GROUP ORDER HAVING JOIN INNER LEFT RIGHT FULL CROSS UNION INTERSECT MINUS AS LIMIT FOR", "");
		d(JOIN_TV, "from_tv KW_JOIN . from_tv", "", "from_tv");
		d(JOIN_ON, "from_tv KW_JOIN from_tv KW_ON . join_condition", "", "join_condition");
		d(WHERE, "KW_WHERE . search_condition", "NOT EXISTS", "search_condition");
		d(GROUP_BY, "KW_GROUP KW_BY . group_item", "", "group_item");
		d(HAVING, "KW_HAVING . search_condition", "NOT EXISTS", "search_condition");
		d(ORDER_BY, "KW_ORDER KW_BY . order_by_list", "", "order_by_list");
		d(EXP, "exp_op . exp", "NULL CASE NOT EXISTS", "exp");
		d(EXP_END, "exp . exp_op", "AND OR NOT IS IN BETWEEN LIKE", "");
		d(INSERT_INTO, "KW_INSERT KW_INTO . full_tv_name", "", "full_tv_name");
		d(INSERT_COLUMNS, "KW_INTO full_tv_name '(' . full_column_list", "", "full_column_list");
		d(INSERT_VALUES, "KW_INTO full_tv_name . insert_tail", "VALUES SELECT", "");
		d(UPDATE_TV, "KW_UPDATE . update_stmt_body", "", "update_stmt_body");
		d(UPDATE_SET, "KW_UPDATE full_tv_name KW_SET . set_value_list", "", "set_value_list");
		d(DELETE_TV, "KW_DELETE KW_FROM . full_tv_name", "FROM", "full_tv_name");
		d(DROP, "KW_DROP . drop_stmt_body",
				"TABLE VIEW INDEX SEQUENCE PROCEDURE FUNCTION PACKAGE TRIGGER SYNONYM USER ROLE SCHEMA TABLESPACE TYPE DOMAIN CONTEXT DIRECTORY LINK", "");
		d(DROP_NAME, "KW_DROP obj_type . drop_stmt_body_1", "", "drop_stmt_body_1");
		d(CALL, "KW_CALL . full_proc_name", "", "full_proc_name");
		d(DATATYPE, "column_name . datatype", "", "datatype");
		d(PLSQL_DATATYPE, "var_name . plsql_datatype", "CONSTANT", "plsql_datatype");
		// This state has both keywords and a non-terminal: after BEGIN either a statement keyword
		// or a procedure call may follow.
		d(PLSQL_STMT, "KW_BEGIN . stmt_list",
				"IF LOOP WHILE FOR CASE RETURN NULL EXIT RAISE OPEN FETCH CLOSE EXECUTE SELECT INSERT UPDATE DELETE COMMIT ROLLBACK BEGIN DECLARE END PRINT",
				"raw_call_proc_stmt");
		d(CREATE, "KW_CREATE . create_obj",
				"TABLE VIEW INDEX UNIQUE SEQUENCE PROCEDURE FUNCTION PACKAGE TRIGGER SYNONYM PUBLIC USER ROLE SCHEMA TABLESPACE TYPE CLASS OR", "");
		d(INDEX_ON, "KW_INDEX index_name KW_ON . full_table_name", "", "full_table_name");
		d(INDEX_COLUMNS, "KW_ON full_table_name '(' . index_column_list", "", "index_column_list");
		d(SET_SCHEMA, "KW_SET KW_SCHEMA . schema_name", "", "schema_name");
		d(TABLE_NAME, "KW_TABLE . full_table_name", "", "full_table_name");
		d(USER_NAME, "KW_USER . user_name", "", "user_name");
		d(TABLESPACE_NAME, "KW_TABLESPACE . tablespace_name", "", "tablespace_name");
		d(SEQUENCE_NAME, "KW_SEQUENCE . sequence_name", "", "sequence_name");
		d(VIEW_NAME, "KW_VIEW . full_view_name", "", "full_view_name");
		d(QUERY_END, "query_exp . order_by", "ORDER UNION INTERSECT MINUS LIMIT FOR", "");
	}

	/**
	 * No instances; all access goes through the static methods.
	 */
	private ParserStates() {
	}

	/**
	 * Stores the triple in its state's slot; a second call for the same state would replace the
	 * first.
	 */
	private static void d(int state, String rule, String keywords, String nonTerminal) {
		DESCRIPTIONS[state] = new String[] { rule, keywords, nonTerminal };
	}

	/**
	 * Returns the table size, 36, which includes the unused slot 0, so it is one more than the
	 * number of described states.
	 */
	public static int count() {
		return DESCRIPTIONS.length;
	}

	/** The rule of the state, with a dot where the parser stands; null for no such state. */
	public static String rule(int state) {
		// Guards both bounds and the empty slot, so 0, negatives and 36 or more give null instead
		// of an exception.
		return state > 0 && state < DESCRIPTIONS.length && DESCRIPTIONS[state] != null ? DESCRIPTIONS[state][0] : null;
	}

	/**
	 * Precondition: state must be a described one from 1 to 35; slot 0 is null and larger values
	 * lie outside the array, so this throws for them.
	 */
	public static String[] keywords(int state) {
		String kw = DESCRIPTIONS[state][1];
		// String.split on an empty string would give one empty element, hence the check. Example:
		// SELECT_ITEMS gives DISTINCT, ALL and TOP; FROM_TV gives an empty array.
		return kw.isEmpty() ? new String[0] : kw.split(" ");
	}

	/** The non-terminal expected in the state, or null when only keywords may follow. */
	public static String nonTerminal(int state) {
		// Same precondition as keywords: only states 1 to 35 are described.
		String nt = DESCRIPTIONS[state][2];
		// Example: WHERE gives search_condition, while EXP_END, whose entry is empty, gives null.
		return nt.isEmpty() ? null : nt;
	}
}
