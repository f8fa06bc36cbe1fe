/*
 * Checks that ParameterLexer finds error line references in English and in Chinese message text,
 * and that it does not take a reference from inside a quoted string, an SQL comment or a longer
 * word.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterLexerTest {

	/**
	 * Calls yylex until it returns null and collects every token in the order found.
	 */
	private static List<LVal> lex(String text) throws IOException {
		ParameterLexer lexer = new ParameterLexer(new StringReader(text));
		List<LVal> tokens = new ArrayList<LVal>();
		LVal lval;
		while ((lval = lexer.yylex()) != null) {
			tokens.add(lval);
		}
		return tokens;
	}

	@Test
	void findsLineReferencesOutsideStringsAndComments() throws IOException {
		List<LVal> tokens = lex("Syntax error at line 12");
		LVal last = tokens.get(tokens.size() - 1);
		assertEquals(LVal.Type.ERROR_LINE_NUM_EN, last.type);
		assertEquals("line 12", last.value);

		tokens = lex("在第 3 行附近出现错误");
		// In the Chinese message the line reference is the second token, and its value keeps the
		// surrounding characters with the number.
		assertEquals(LVal.Type.ERROR_LINE_NUM_CN, tokens.get(1).type);
		assertEquals("第 3 行", tokens.get(1).value);

		tokens = lex("'line 5' -- line 6\nstreamline 7");
		assertEquals(LVal.Type.STRING_Q, tokens.get(0).type);
		assertEquals(LVal.Type.COMMENT_SQL, tokens.get(2).type);
		for (LVal token : tokens) {
			assertEquals(false, token.type == LVal.Type.ERROR_LINE_NUM_EN, token.toString());
		}
		assertEquals(2, tokens.get(tokens.size() - 1).position.getLine());
	}
}
