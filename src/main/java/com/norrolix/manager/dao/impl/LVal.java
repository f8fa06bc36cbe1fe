/*
 * Holds one lexical token of SQL text: its text, a Type naming the token kind, and a Position.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.util.model.Position;

class LVal {
	// 词法单元类型
	public enum Type {
		// 字面值
		LITERAL,
		// 空白符
		SPACE,
		// 注释符
		COMMENT_LINE,
		COMMENT_BLOCK,
		COMMENT_SQL,
		// 字符串型: 单引号 双引号
		STRING_Q,
		STRING_DQ,
		// 错误行号
		ERROR_LINE_NUM_EN,
		ERROR_LINE_NUM_CN
	}

	public String value = "";
	public Type type = Type.LITERAL;
	public Position position = new Position(0, 0, 0);

	public LVal(String value, Type type, Position position) {
		this.value = value;
		this.type = type;
		this.position = position;
	}

	/**
	 * Clears the value and type and resets the held Position in place, which is the same instance
	 * passed to the constructor.
	 */
	public void reset() {
		this.value = "";
		this.type = Type.LITERAL;
		this.position.reset();
	}

	@Override
	public String toString() {
		return String.format("%s %s: %s", this.position, this.type, this.value);
	}
}
