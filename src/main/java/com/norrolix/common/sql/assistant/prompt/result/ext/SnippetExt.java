package com.norrolix.common.sql.assistant.prompt.result.ext;

/** The description of a snippet (auto-replace item), shown after its key. */
public class SnippetExt extends BaseExt {
}
