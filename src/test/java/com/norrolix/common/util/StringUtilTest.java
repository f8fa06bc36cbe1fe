/*
 * Checks StringUtil's lexer. String and quoted-name units come back without their quotes and with
 * doubled quotes folded, comments are dropped, and bind markers and := stay whole units. The
 * second test checks that decrypt refuses what encryptAes produced.
 */
package com.norrolix.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void lexKeepsStringsCommentsAndBindMarkersWhole() {
		// The ? in the line comment and the :no in the block comment must not show up as units.
		String sql = "select 'a '' b', \"X y\" -- c ?\nfrom t where a = :p1 /* :no */ and b := ?";
		List<String> words = StringUtil.lex(sql, true).stream().map(l -> l.value).collect(Collectors.toList());
		// 'a '' b' gives a ' b: the outer quotes go and the doubled quote becomes one.
		assertEquals(Arrays.asList("select", "a ' b", ",", "X y", "from", "t", "where", "a", "=", ":p1", "and", "b",
				":=", "?"), words);
		// With these flags the result is plain strings: dots between name parts are dropped and
		// quoted parts lose their quotes.
		assertEquals(Arrays.asList("PKG", "PROC1"), StringUtil.lex("PKG.PROC1", true, true, false));
		assertEquals(Arrays.asList("SCH", "PROC1"), StringUtil.lex("\"SCH\".\"PROC1\"", true, true, false));
		// a statement kept as a string literal, cut around a name: the units' contents join into the statement
		String literal = "'BACKUP DATABASE TO \"'ABC'\" BACKUPSET ''/bak/'ABC''' COMPRESSED'";
		// When the unit values are joined, the quotes that cut the literal around ABC disappear
		// and the doubled quotes fold to single ones.
		StringBuilder statement = new StringBuilder();
		for (LVal lval : StringUtil.lex(literal, false)) {
			statement.append(lval.value);
		}
		assertEquals("BACKUP DATABASE TO \"ABC\" BACKUPSET '/bak/ABC' COMPRESSED", statement.toString());
		// The leading block comment is not returned, so the first unit is explain.
		assertEquals("explain", StringUtil.lexN("/* x */ explain select 1", 2, new LVal.Type[] { LVal.Type.LITERAL }).get(0).value);
	}

	@Test
	void storedPasswordsDecryptOnlyWithTheirKey() {
		assertThrows(IllegalArgumentException.class, () -> StringUtil.decrypt(StringUtil.encryptAes("Secret_1")));
	}
}
