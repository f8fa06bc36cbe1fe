package com.norrolix.common.sql.assistant.prompt;

import com.norrolix.common.sql.assistant.prompt.config.PromptConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;

/**
 * Factories of the content assist: proposals and default settings.
 */
public class PromptUtil {

	public static Prompt newPrompt(String name, PromptType type) {
		Prompt prompt = new Prompt();
		prompt.setName(name);
		prompt.setType(type);
		return prompt;
	}

	/**
	 * The default settings. Type 0 is the SQL editor; any other type (program editors) waits a
	 * little longer and asks for one more character before proposing functions.
	 */
	public static PromptConfig getDefualtPromptConfig(int type) {
		PromptConfig config = new PromptConfig();
		config.setEnable(true);
		config.setAddDoubleQuote(false);
		config.setAddTableNameForColumn(false);
		config.setMaintainColumnCreationOrder(true);
		config.setIgnoreSchemaName(true);
		// doPrompts cuts the list at this count; 0 or less shows all.
		config.setMaxDisplayCount(200);
		// Off, so objects of every schema are proposed, not only the current schema's.
		config.setShowInCurSchema(false);
		// With 1, any typed word gets proposals; an empty word also does.
		config.setMinCharCount(1);
		// Functions need 2 typed characters in the SQL editor and 3 elsewhere.
		config.setMinCharCountForFun(type == 0 ? 2 : 3);
		config.setDelay(type == 0 ? 300 : 500);
		config.setStrFilterType(PromptConfig.FILTER_PREFIX);
		config.setCodingStyle(0);
		return config;
	}
}
