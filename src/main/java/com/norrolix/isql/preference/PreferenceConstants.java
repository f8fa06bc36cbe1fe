/*
 * Collects the preference keys for the iSQL features as String constants, plus three int codes.
 * Each key is compared exactly as written, so the spelling of every string is part of its
 * contract. Changing a value makes settings saved under the old string unreachable through that
 * key. The message-text page uses the three message keys with IntegerFieldEditor and
 * BooleanFieldEditor against the iSQL preference store. The keys are grouped by string prefix:
 * general, editor, editor assistant, SQL prompt, message, result, log, spool, and a final mixed
 * group.
 */
package com.norrolix.isql.preference;

/**
 * Holds only static final fields, so no code needs an instance of it.
 */
public class PreferenceConstants {
    /**
     * Each general key is a flat "isql." name with camelCase after the prefix.
     */
    public static final String PREFERENCE_ISQL_GENERAL_AUTO_OPEN_EDITOR = "isql.autoOpenEditor";
    public static final String PREFERENCE_ISQL_GENERAL_MULTI_SESSION = "isql.multiSession";
    public static final String PREFERENCE_ISQL_GENERAL_AUTO_COMMIT = "isql.autoCommit";
    public static final String PREFERENCE_ISQL_GENERAL_ESCAPE_PROCESSING = "isql.escapeProcessing";
    public static final String PREFERENCE_ISQL_GENERAL_SHOW_PLAN = "isql.showPlan";
    public static final String PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR = "isql.continueWhenError";
    public static final String PREFERENCE_ISQL_GENERAL_CLOSE_PREVIOUS_RESULT_PAGES = "isql.closePreviousResultPages";
    /**
     * The limit-memory and min-free-memory keys are two separate entries, so each keeps its own
     * stored value.
     */
    public static final String PREFERENCE_ISQL_GENERAL_LIMIT_MEMORY = "isql.limitMemory";
    public static final String PREFERENCE_ISQL_GENERAL_MIN_FREE_MEMORY = "isql.minFreeMemory";
    public static final String PREFERENCE_ISQL_GENERAL_SQL_FILE_ENCODING = "isql.sqlFileEncoding";
    public static final String PREFERENCE_ISQL_GENERAL_SQL_LOG = "isql.sqlLog";

    /**
     * These editor keys have no "isql." prefix, unlike most others in this class, so a search by
     * that prefix misses them. Their strings also drop the "EDITOR" and "ISQL" parts of the
     * constant names.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SHOW_LINE_NUMBER  ="lineNumberRuler";
    public static final String PREFERENCE_ISQL_EDITOR_HIGHLIGHT_CURRENT_LINE  ="currentLine";
    public static final String PREFERENCE_ISQL_EDITOR_TEXT_DRAG_AND_DROP_ENABLED  ="textDragAndDropEnabled";
    /**
     * This constant lacks "EDITOR" in its name but sits with the editor keys and shares their
     * unprefixed style.
     */
    public static final String PREFERENCE_ISQL_SHOW_WHITESPACE_CHARACTERS   ="showWhitespaceCharacters";
    public static final String PREFERENCE_ISQL_EDITOR_TAB_WIDTH  ="tabWidth";
    public static final String PREFERENCE_ISQL_EDITOR_UNDO_LIMIT  ="undoHistorySize";
    /**
     * From here, editor keys use dotted lower-case segments under "isql.editor.".
     */
    public static final String PREFERENCE_ISQL_EDITOR_CURRENT_LINE_HIGHLIGHT_COLOR = "isql.editor.current.line.highlight.color";
    /**
     * A single syntax-coloring key stands apart from the per-category color, bold and italic keys
     * that follow.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SYNTAX_COLORING = "isql.editor.syntax.coloring";
    /**
     * Each token category (default, keyword, datatype, function, operator, string, single comment,
     * multi comment, separator) gets one ".color" key here. It is paired below with ".bold" and
     * ".italic" keys that share the same stem.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_COLOR	= "isql.editor.sql.default.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_COLOR	= "isql.editor.sql.keyword.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_COLOR = "isql.editor.sql.datatype.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_COLOR = "isql.editor.sql.function.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_COLOR = "isql.editor.sql.operator.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_COLOR = "isql.editor.sql.string.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_COLOR = "isql.editor.sql.single.comment.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_COLOR = "isql.editor.sql.multi.comment.color";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_COLOR = "isql.editor.sql.separator.color";

    /**
     * Style flags come in bold/italic pairs, one pair for each category listed in the color block
     * above.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_BOLD = "isql.editor.sql.keyword.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_KEYWORD_ITALIC = "isql.editor.sql.keyword.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_BOLD = "isql.editor.sql.datatype.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DATATYPE_ITALIC = "isql.editor.sql.datatype.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_BOLD = "isql.editor.sql.function.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_FUNCTION_ITALIC = "isql.editor.sql.function.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_BOLD = "isql.editor.sql.operator.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_OPERATOR_ITALIC = "isql.editor.sql.operator.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_BOLD = "isql.editor.sql.string.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_STRING_ITALIC = "isql.editor.sql.string.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_BOLD = "isql.editor.sql.single.comment.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SINGLE_COMMENT_ITALIC = "isql.editor.sql.single.comment.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_BOLD = "isql.editor.sql.multi.comment.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_MULTI_COMMENT_ITALIC = "isql.editor.sql.multi.comment.italic";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_BOLD = "isql.editor.sql.separator.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_SEPARATOR_ITALIC = "isql.editor.sql.separator.italic";
    /**
     * The default category's style pair comes last in this block, although its color key comes
     * first above.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_BOLD	= "isql.editor.sql.default.bold";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_DEFAULT_ITALIC	= "isql.editor.sql.default.italic";
    /**
     * These two keys mix camelCase into the dotted form; the exact casing must be kept.
     */
    public static final String PREFERENCE_ISQL_EDITOR_PRE_COMPILE_ENABLE = "isql.editor.preCompileEnable";
    public static final String PREFERENCE_ISQL_EDITOR_OBJECT_DEFINITION_PROMPT = "isql.editor.promitObjectDefinition";

    /**
     * The next keys stay under "isql.editor." but use camelCase or run-together words instead of
     * dotted segments.
     */
    public static final String PREFERENCE_ISQL_EDITOR_RN_TO_N = "isql.editor.returnnewline2newline";
    public static final String PREFERENCE_ISQL_EDITOR_ADVANCED_MENU = "isql.editor.advancedMenu";
    public static final String PREFERENCE_ISQL_EDITOR_TOGGLE_MARK_OCCURRENCES = "isql.editor.toggleMarkOccurrences";
    public static final String PREFERENCE_ISQL_EDITOR_FOLDING_MENU = "isql.editor.foldingMenu";
    public static final String PREFERENCE_ISQL_EDITOR_SPLIT = "isql.editor.split";

    /**
     * Assistant keys live under "isql.editor.assistant." and are kept apart from the SQL prompt
     * keys below, even where the final segment reads the same.
     */
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE = "isql.editor.assistant.enable";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME = "isql.editor.assistant.addDoubleQuoteForObjectName";
    /**
     * Shares its final segment "ignoreSchName" with a SQL prompt key; the differing middle segment
     * keeps the two strings distinct.
     */
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_IGNORE_SCH_NAME = "isql.editor.assistant.ignoreSchName";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_RESULT_LIMIT = "isql.editor.assistant.resultLimit";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_SPECIAL_CHARACTER = "isql.editor.assistant.specialCharacter";
    /**
     * The space, tab, open-bracket and comma keys form one set of four character keys.
     */
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_SPACE_CHAR = "isql.editor.assistant.spaceChar";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_TAB_CHAR = "isql.editor.assistant.tabChar";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_OPEN_BRACKET_CHAR = "isql.editor.assistant.openBracketChar";
    /**
     * The only assistant key that uses an underscore ("comma_char"); exact matching means it must
     * stay as written.
     */
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_COMMA_CHAR = "isql.editor.assistant.comma_char";
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_AUTO_UPDATE_CACHE = "isql.editor.assistant.autoUpdateCache";
    /**
     * This interval key and the auto-update-cache key above are separate entries.
     */
    public static final String PREFERENCE_ISQL_EDITOR_ASSISTANT_UPDATE_INTERVAL = "isql.editor.assistant.updateInterval";

    /**
     * SQL prompt keys live under "isql.editor.sqlPrompt.". Several repeat assistant concepts but
     * must stay distinct strings so the two features keep separate values.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_ENABLE = "isql.editor.sqlPrompt.enable";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_ADD_DOUBLE_QUOTE = "isql.editor.sqlPrompt.addDoubleQuote";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_IGNORE_SCH_NAME = "isql.editor.sqlPrompt.ignoreSchName";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_ADD_TABLE_NAME_FOR_COLUMN = "isql.editor.sqlPrompt.addTableNameForColumn";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_MAINTAIN_COLUMN_CREATION_ORDER = "isql.editor.sqlPrompt.maintainColumnCreationOrder";
    /**
     * The constant name says "UPDATE_PROMPTS_INTERVAL", but its stored string ends in
     * "updateInterval"; only the string matters to the store.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_UPDATE_PROMPTS_INTERVAL = "isql.editor.sqlPrompt.updateInterval";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_MAX_DISPLAY_COUNT = "isql.editor.sqlPrompt.maxDisplayCount";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_SHOW_IN_CUR_SCHEMA = "isql.editor.sqlPrompt.showInCurSchema";
    /**
     * The string ends in "minCharCountT", which differs from the constant name; readers and
     * writers must use this constant instead of retyping the literal.
     */
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_MIN_CHAR_COUNT = "isql.editor.sqlPrompt.minCharCountT";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_MIN_CHAR_COUNT_FOR_FUN = "isql.editor.sqlPrompt.minCharCountForFun";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_DELAY = "isql.editor.sqlPrompt.delay";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_STR_FILTER_TYPE = "isql.editor.sqlPrompt.strFilterType";
    public static final String PREFERENCE_ISQL_EDITOR_SQL_PROMPT_CODING_STYLE = "isql.editor.sqlPrompt.codingStyle";

    /**
     * The message text page edits these three keys. The first two are integers constrained there
     * to 0..999999999.
     */
    public static final String PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH	= "isql.message.sql.maxLength";
    public static final String PREFERENCE_ISQL_MESSAGE_TEXT_MAX_SIZE	= "isql.message.text.maxSize";
    /**
     * When true, the page disables the editors for the two keys above.
     */
    public static final String PREFERENCE_ISQL_MESSAGE_NOT_SHOW	= "isql.message.not.show";

    /**
     * Result keys share the "isql.result." prefix with camelCase final segments.
     */
    public static final String PREFERENCE_ISQL_RESULT_MAX_LOB_SIZE = "isql.result.maxLobSize";
    public static final String PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET = "isql.result.limitResultSet";
    /**
     * Kept separate from the limit-result-set key above, so each can be stored independently.
     */
    public static final String PREFERENCE_ISQL_RESULT_LIMIT_RESULTSET_PAGE_COUNT = "isql.result.limitResultSetPageCount";
    public static final String PREFERENCE_ISQL_RESULT_MAX_ROWS = "isql.result.maxRows";
    public static final String PREFERENCE_ISQL_RESULT_MAX_PAGES = "isql.result.maxPages";
    public static final String PREFERENCE_ISQL_RESULT_AUTO_COL_WIDTH = "isql.result.autoColWidth";
    public static final String PREFERENCE_ISQL_RESULT_MAX_COL_WIDTH = "isql.result.maxColWidth";
    /**
     * The paged-result-set flag and the page-size key are distinct entries.
     */
    public static final String PREFERENCE_ISQL_RESULT_PAGED_RESULTSET = "isql.result.pagedResultSet";
    public static final String PREFERENCE_ISQL_RESULT_PAGE_SIZE = "isql.result.pageSize";

    /**
     * The two log keys share the "isql.log." prefix.
     */
    public static final String PREFERENCE_ISQL_LOG_SAVE = "isql.log.save";
    public static final String PREFERENCE_ISQL_LOG_MAX_COUNT = "isql.log.maxCount";

    /**
     * These are the only int constants here, not keys. They are three distinct values, 0, 1 and 2,
     * so any code that compares against them relies on these exact numbers.
     */
    public static final int PREFERENCE_ISQL_SPOOL_TYPE_EVERY = 0;
    public static final int PREFERENCE_ISQL_SPOOL_TYPE_SHARE = 1;
    public static final int PREFERENCE_ISQL_SPOOL_TYPE_ONE = 2;

    /**
     * Spool keys share the "isql.spool." prefix.
     */
    public static final String PREFERENCE_ISQL_SPOOL_ENABLE = "isql.spool.enable";
    public static final String PREFERENCE_ISQL_SPOOL_FILE = "isql.spool.file";
    /**
     * The data-file keys switch to underscore-separated final segments ("file_type", "file_dir",
     * "file_file") under "isql.spool.data.".
     */
    public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_TYPE = "isql.spool.data.file_type";
    public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_DIR = "isql.spool.data.file_dir";
    public static final String PREFERENCE_ISQL_SPOOL_DATA_FILE_FILE = "isql.spool.data.file_file";
    public static final String PREFERENCE_ISQL_SPOOL_ECHO = "isql.spool.echo";
    public static final String PREFERENCE_ISQL_SPOOL_FEEDBACK = "isql.spool.feedback";
    public static final String PREFERENCE_ISQL_SPOOL_HEADING = "isql.spool.heading";
    public static final String PREFERENCE_ISQL_SPOOL_TIMING = "isql.spool.timing";
    /**
     * The row separator, column separator and text quote keys use camelCase segments, unlike the
     * data-file keys above.
     */
    public static final String PREFERENCE_ISQL_SPOOL_ROWSEPARATOR = "isql.spool.rowSeparator";
    public static final String PREFERENCE_ISQL_SPOOL_COLUMNSEPARATOR = "isql.spool.columnSeparator";
    public static final String PREFERENCE_ISQL_SPOOL_TEXTQUOTE = "isql.spool.textQuote";
    public static final String PREFERENCE_ISQL_SPOOL_ENCODING = "isql.spool.encoding";
    public static final String PREFERENCE_ISQL_SPOOL_NULL = "isql.spool.null";
    /**
     * This is the last spool key.
     */
    public static final String PREFERENCE_ISQL_SPOOL_APPEND = "isql.spool.append";


    /**
     * These two keys use underscores directly after "isql.", unlike the general keys at the top.
     */
    public static final String PREFERENCE_ISQL_ENABLE_SAVE_DIRTY_EDITOR = "isql.enable_save_dirty_editor";
    public static final String PREFERENCE_ISQL_SAVE_INTERVAL = "isql.save_interval";
    /**
     * This key uses camelCase directly after "isql.".
     */
    public static final String PREFERENCE_ISQL_SHOW_COLUMN_DETAIL_ON_HEADER = "isql.showColumnDetailOnHeader";

    /**
     * The script manager keys sit under "isql.script_manager." with an underscore in the middle
     * segment.
     */
    public static final String PREFERENCE_ISQL_SCRIPT_MANAGER_CUSTOM = "isql.script_manager.custom";
    public static final String PREFERENCE_ISQL_SCRIPT_MANAGER_PATH = "isql.script_manager.path";
    /**
     * Each GIS key sits under "isql.gis." with underscore-separated final segments; the four are
     * distinct strings, so each keeps its own stored value.
     */
    public static final String PREFERENCE_ISQL_GIS_DEFAULT_SRID = "isql.gis.default_srid";
    public static final String PREFERENCE_ISQL_GIS_MAX_OBJECT_SIZE = "isql.gis.max_object_size";
    public static final String PREFERENCE_ISQL_GIS_MIN_ZOOM_LEVEL = "isql.gis.min_zoom_level";
    public static final String PREFERENCE_ISQL_GIS_DEFAULT_TILE = "isql.gis.default_tile";
}
