package com.norrolix.common.sql.assistant;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.assistant.prompt.PromptType;
import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.sql.assistant.prompt.config.QueryConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;
import com.norrolix.common.sql.assistant.prompt.result.PromptReplace;
import com.norrolix.common.sql.assistant.prompt.result.PromptsInfo;
import com.norrolix.common.sql.assistant.prompt.result.ext.ColumnExt;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.model.Position;
import com.norrolix.isql.editor.assistant.CacheUpdateProgress;
import com.norrolix.isql.editor.assistant.CacheUpdateThreads;
import com.norrolix.isql.editor.assistant.ISqlEditorSub;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.lexer.Lexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plsql.DBObjectType;

/**
 * The content assist of the SQL editors: proposals at the cursor (from the parser's view of the
 * statement there and the catalog cache) and the threads that keep each session's catalog cache
 * fresh.
 */
public class SQLAssistantUtil {
	/** Defaults of the cache update settings: seconds between updates, and how long an idle cache session lives. */
	private static final Map<String, Integer> DEFAULT_CACHE_PROPS = new HashMap<String, Integer>();
	private static final Map<String, Integer> CACHE_PROPS = new HashMap<String, Integer>();
	/** The editors' sessions whose caches are kept, by configuration. */
	private static final Map<QueryConfig, Session> EDITOR_SESSIONS = new HashMap<QueryConfig, Session>();

	static {
		DEFAULT_CACHE_PROPS.put("updatePromptsInterval", 100);
		DEFAULT_CACHE_PROPS.put("sessionAliveTime", Integer.MAX_VALUE);
		CACHE_PROPS.putAll(DEFAULT_CACHE_PROPS);
	}

	// ------------------------------------------------------------------ settings

	public static synchronized void setCacheUpdateConfigProps(Map<String, Integer> props) {
		CACHE_PROPS.putAll(props);
	}

	public static int getCacheUpdateConfigProp(String name) {
		return getCacheUpdateConfigProp(name, false);
	}

	/** A cache update setting: its default value, or the current one. -1 for an unknown name. */
	public static synchronized int getCacheUpdateConfigProp(String name, boolean defaultValue) {
		Integer value = defaultValue ? DEFAULT_CACHE_PROPS.get(name) : CACHE_PROPS.get(name);
		return value == null ? -1 : value;
	}

	// ------------------------------------------------------------------ cache threads

	/** Starts (or keeps) the cache update thread of the configuration's session. */
	public static synchronized void addUpdatePromptThread(QueryConfig queryConfig) {
		EDITOR_SESSIONS.put(queryConfig, queryConfig.getEditorSession());
		CacheUpdateThreads.addUpdateThread(new EditorSub(queryConfig), queryConfig.getEditorSession(),
				new ArrayList<Session>(EDITOR_SESSIONS.values()));
		CacheUpdateThreads.setCanRun(queryConfig.getEditorSession());
	}

	/** Stops the cache threads of sessions no longer in the list. */
	public static synchronized void updatePromptThreads(List<Session> sessions) {
		EDITOR_SESSIONS.values().retainAll(sessions);
		CacheUpdateThreads.removeUpdateThread(sessions);
	}

	/** Asks the session's cache thread for an update. */
	public static void updatePromptCache(Session session) {
		CacheUpdateThreads.updateCache(session);
	}

	/** When the session's cache was last updated (ms since 1970), 0 if never. */
	public static long getLastPromptsUpdateTime(Session session) {
		CacheUpdateProgress progress = CacheUpdateThreads.getCacheUpdateProgress(session);
		return progress == null ? 0 : progress.getLastUpdateTime();
	}

	// ------------------------------------------------------------------ proposals

	/**
	 * The proposals for the cursor at offset in text: the names the statement there can take at
	 * the cursor (keywords, objects of the kind expected, columns of the tables in scope) and the
	 * snippets given, filtered by the word typed before the cursor.
	 */
	public static PromptsInfo doPrompts(QueryConfig queryConfig, String text, String split, int offset, List<Prompt> extPrompts) {
		PromptConfig config = queryConfig.getPromptConfig();
		int wordStart = wordStart(text, offset);
		String word = text.substring(wordStart, offset);
		boolean qualified = wordStart > 0 && text.charAt(wordStart - 1) == '.';
		PromptReplace replace = new PromptReplace(wordStart, offset - wordStart, word, qualified);
		List<Prompt> prompts = new ArrayList<Prompt>();
		if (!config.isEnable() || (!word.isEmpty() && word.length() < config.getMinCharCount())) {
			return new PromptsInfo(prompts, replace);
		}

		int[] bounds = statementBounds(text, split, offset);
		String fullSql = text.substring(bounds[0], bounds[1]);
		String startPartSql = text.substring(bounds[0], wordStart);
		String endPartSql = text.substring(offset, bounds[1]);
		Session session = queryConfig.getEditorSession();
		List<ProposalInfo> proposals;
		try {
			proposals = com.norrolix.isql.editor.assistant.SqlAssistantUtil.doAssistant(
					new SqlEditorSub(session, new EditorSub(queryConfig)), fullSql, startPartSql, endPartSql);
			proposals = com.norrolix.isql.editor.assistant.SqlAssistantUtil.sortProposalInfoList(proposals, session);
		} catch (RuntimeException e) {
			proposals = new ArrayList<ProposalInfo>();
		}

		String currentSchema = session == null ? null : session.getSchema();
		Set<String> seen = new HashSet<String>();
		String match = stripQuote(word);
		for (ProposalInfo info : proposals) {
			Prompt prompt = toPrompt(info);
			if (prompt == null || !seen.add(prompt.getType() + "\u0000" + prompt.getParentName() + "\u0000" + prompt.getName())) {
				continue;
			}
			if ((prompt.getType() == PromptType.SQL_FUN || prompt.getType() == PromptType.FUNCTION)
					&& match.length() < config.getMinCharCountForFun()) {
				continue;
			}
			if (config.isShowInCurSchema() && !qualified && currentSchema != null && isSchemaObject(info.getType())
					&& info.getParentName() != null && !info.getParentName().equalsIgnoreCase(currentSchema)) {
				continue;
			}
			if (matches(prompt, match, config.getStrFilterType())) {
				prompts.add(prompt);
			}
		}
		if (!match.isEmpty() && extPrompts != null) {
			for (Prompt ext : extPrompts) {
				if (matches(ext, match, config.getStrFilterType())) {
					prompts.add(ext);
				}
			}
		}
		if (config.getMaxDisplayCount() > 0 && prompts.size() > config.getMaxDisplayCount()) {
			prompts = new ArrayList<Prompt>(prompts.subList(0, config.getMaxDisplayCount()));
		}
		return new PromptsInfo(prompts, replace);
	}

	/** Start of the word that ends at offset: letters, digits, _ $ # or a "quoted name". */
	static int wordStart(String text, int offset) {
		int start = offset;
		if (start > 0 && text.charAt(start - 1) == '"') {
			start--;
			while (start > 0 && text.charAt(start - 1) != '"') {
				start--;
			}
			return start > 0 ? start - 1 : offset;
		}
		while (start > 0 && Lexer.isWordPart(text.charAt(start - 1))) {
			start--;
		}
		int quote = start;
		while (quote > 0 && text.charAt(quote - 1) != '"' && text.charAt(quote - 1) != '\n' && !Character.isWhitespace(text.charAt(quote - 1))) {
			quote--;
		}
		if (quote > 0 && text.charAt(quote - 1) == '"' && SQLUtil.getQuoteCount(text.substring(0, quote - 1), "\"") % 2 == 0) {
			return quote - 1;
		}
		return start;
	}

	/**
	 * [start, end) of the statement of the script that holds offset (or of the gap it is in); a statement not ended
	 * before the offset, with only blanks between, still holds it ("select * from |").
	 */
	static int[] statementBounds(String text, String split, int offset) {
		int start = 0;
		int end = text.length();
		for (Pair<String, SqlPosition> pair : SQLUtil.splitSqlAndPositions(text, split, true)) {
			SqlPosition position = pair.getValue();
			if (position.endOffset <= offset && (pair.getKey().endsWith(";")
					|| !text.substring(position.endOffset, offset).trim().isEmpty())) {
				start = position.endOffset;
			} else if (position.startOffset > offset) {
				end = position.startOffset;
				break;
			} else {
				start = position.startOffset;
				end = Math.max(position.endOffset, offset);
				break;
			}
		}
		return new int[] { start, Math.max(start, end) };
	}

	private static String stripQuote(String word) {
		return word.startsWith("\"") ? word.substring(1).replace("\"", "") : word;
	}

	/**
	 * Whether the prompt's name fits what was typed, recording the matching ranges: a prefix
	 * (FILTER_PREFIX), a part (FILTER_CONTAINS) or the characters in order (FILTER_FUZZY), case
	 * ignored. Nothing typed fits everything.
	 */
	static boolean matches(Prompt prompt, String typed, int filterType) {
		prompt.getPositions().clear();
		if (typed.isEmpty()) {
			return true;
		}
		String shown = prompt.getAlias() != null && !prompt.getAlias().isEmpty() ? prompt.getAlias() : prompt.getName();
		if (shown == null) {
			return false;
		}
		String name = shown.toUpperCase();
		String t = typed.toUpperCase();
		if (filterType == PromptConfig.FILTER_FUZZY) {
			int from = 0;
			int rangeStart = -1;
			int rangeEnd = -1;
			for (int i = 0; i < t.length(); i++) {
				int at = name.indexOf(t.charAt(i), from);
				if (at < 0) {
					prompt.getPositions().clear();
					return false;
				}
				if (at == rangeEnd) {
					rangeEnd++;
				} else {
					if (rangeStart >= 0) {
						prompt.getPositions().add(new Position(0, rangeStart, rangeEnd));
					}
					rangeStart = at;
					rangeEnd = at + 1;
				}
				from = at + 1;
			}
			prompt.getPositions().add(new Position(0, rangeStart, rangeEnd));
			return true;
		}
		int at = filterType == PromptConfig.FILTER_CONTAINS ? name.indexOf(t) : (name.startsWith(t) ? 0 : -1);
		if (at < 0) {
			return false;
		}
		prompt.getPositions().add(new Position(0, at, at + t.length()));
		return true;
	}

	private static boolean isSchemaObject(DBObjectType type) {
		switch (type) {
			case TABLE:
			case VIEW:
			case MATERIALIZED_VIEW:
			case INDEX:
			case SEQUENCE:
			case PROCEDURE:
			case FUNCTION:
			case PACKAGE:
			case CLASS:
			case TYPE:
			case TRIGGER:
			case DOMAIN:
			case SCH_SYNONYM:
			case SCH_DBLINK:
				return true;
			default:
				return false;
		}
	}

	/** The prompt for a proposal of the assist; null for a kind that is not proposed. */
	static Prompt toPrompt(ProposalInfo info) {
		Prompt prompt = new Prompt();
		prompt.setName(info.getName());
		prompt.setParentName(info.getParentName());
		prompt.setParentAlias(info.getParentAlias());
		switch (info.getType()) {
			case KEY_WORD:
				prompt.setType(PromptType.KEY_WORD);
				break;
			case SYSTEM_FUNCTION:
				prompt.setType(PromptType.SQL_FUN);
				break;
			case ALIAS:
				prompt.setType(PromptType.TABLE);
				prompt.setAlias(info.getName());
				prompt.setIsAlias(true);
				break;
			case COLUMN:
				prompt.setType(PromptType.COLUMN);
				if (info.getDesc() != null && !info.getDesc().isEmpty()) {
					ColumnExt ext = new ColumnExt();
					ext.setTypeName(info.getDesc());
					prompt.setExt(ext);
				}
				break;
			case SYNONYM_OBJS:
			case SYMBOL:
			case MORE:
			case CIPHER:
				return null;
			default:
				prompt.setType(PromptType.valueOf(info.getType().name()));
				break;
		}
		return prompt;
	}

	/**
	 * What the assist needs to know of an editor, taken from its configuration.
	 */
	private static class EditorSub implements ISqlEditorSub {
		private final QueryConfig queryConfig;

		EditorSub(QueryConfig queryConfig) {
			this.queryConfig = queryConfig;
		}

		@Override
		public String getSqlEditorText() {
			return "";
		}

		@Override
		public int getSqlEditorType() {
			return 0;
		}

		@Override
		public void clearAllErrorMarks() {
			throw new UnsupportedOperationException("the content assist marks no errors");
		}

		@Override
		public void showErrorPosition(Integer[] offsets, int errorLine, int errorPosition) {
			throw new UnsupportedOperationException("the content assist marks no errors");
		}

		@Override
		public boolean isPreCompileEnable() {
			return false;
		}

		@Override
		public boolean isAssistantEnable() {
			return queryConfig.getPromptConfig().isEnable();
		}

		@Override
		public void showErrorPositionForDEM(int errId, int offset, int errorLength) {
			throw new UnsupportedOperationException("the content assist marks no errors");
		}

		@Override
		public int getType() {
			return ISqlEditorSub.MANAGER;
		}

		@Override
		public int getQueryPromptsLimit() {
			return queryConfig.getPromptConfig().getMaxDisplayCount();
		}

		@Override
		public int getUpdatePromptsInterval() {
			return getCacheUpdateConfigProp("updatePromptsInterval");
		}
	}
}
