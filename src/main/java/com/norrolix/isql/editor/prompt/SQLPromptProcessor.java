/*
 * Provides SQL content assist for the editor. Each request reads the full editor text, merges
 * user-defined auto-replace snippets with the prompts the assistant computes for the cursor
 * offset, and wraps every resulting prompt as a completion proposal. The query configuration given
 * at construction is passed to the assistant and to every proposal. Context information, error
 * messages and validators are not offered; those hooks return null.
 */
package com.norrolix.isql.editor.prompt;

import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.prompt.CPromptUtil;
import com.norrolix.common.sql.assistant.prompt.PromptType;
import com.norrolix.common.sql.assistant.prompt.PromptUtil;
import com.norrolix.common.sql.assistant.prompt.config.QueryConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;
import com.norrolix.common.sql.assistant.prompt.result.PromptsInfo;
import com.norrolix.common.sql.assistant.prompt.result.ext.SnippetExt;
import com.norrolix.isql.model.AutoReplaceItem;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * 编辑面板提示信息处理器
 * 
 */
public class SQLPromptProcessor implements IContentAssistProcessor
{
    /**
     * Shared by every request: it drives prompt computation and supplies the prompt settings each
     * proposal receives.
     */
    private QueryConfig queryConfig;

    /**
     * 指定需要的配置信息queryConfig
     * @param queryConfig
     */
    public SQLPromptProcessor(QueryConfig queryConfig)
    {
        this.queryConfig = queryConfig;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(
            final ITextViewer viewer, final int offset)
    {
        String sql = "";
        // 获取文档失败时退回到控件文本
        try
        {
            IDocument document = viewer.getDocument();
            // A viewer without a document falls back to the widget text. Any failure in this block
            // goes to the catch below, which reads the widget text the same way.
            sql = document != null ? document.get() : viewer.getTextWidget()
                    .getText();
        }
        catch (Throwable e)
        {
            sql = viewer.getTextWidget().getText();
        }
        // The separator preference is read on every request, so a changed setting applies to the
        // next proposal list without rebuilding the processor.
        return getCompletionProposals(sql, IsqlPreference.getSplit(), offset);
    }

    /**
     * 获取SQLCompletion的实例
     * @param sql_
     * @param sqlSplit
     * @param offset
     * @return
     */
    private ICompletionProposal[] getCompletionProposals(String sql_,
            String sqlSplit, int offset)
    {
        // Custom snippets are rebuilt from preferences on each request and handed to the assistant
        // along with the text and offset.
        List<Prompt> extPromptList = getExtPrompts();
        PromptsInfo prompts = SQLAssistantUtil.doPrompts(queryConfig, sql_,
                sqlSplit, offset, extPromptList);
        List<Prompt> promptList = prompts.getPrompts();
        // Null rather than an empty array tells the content assistant there is nothing to show.
        if (promptList.size() == 0)
            return null;

        ICompletionProposal[] proposals = new ICompletionProposal[promptList
                .size()];
        for (int i = 0; i < proposals.length; i++)
        {
            // Every proposal gets the same replacement info from this prompt run and the same
            // configured prompt settings; only the prompt itself differs.
            SQLCompletionProposal proposal = new SQLCompletionProposal(
                    promptList.get(i), prompts.getPromptReplace(),
                    queryConfig.getPromptConfig());
            proposals[i] = proposal;
        }
        return proposals;
    }

    /**
     * 获取自定义联想，如果有的话
     * @return 
     */
    private List<Prompt> getExtPrompts()
    {
        // An empty list, never null, is returned when nothing is configured, so the assistant call
        // always receives a list.
        List<Prompt> promptList = new ArrayList<Prompt>();

        List<AutoReplaceItem> autoReplaceItemList = IsqlPreference
                .getAutoReplaceItemList();
        if (autoReplaceItemList == null || autoReplaceItemList.size() == 0)
        {
            return promptList;
        }

        for (int i = 0; i < autoReplaceItemList.size(); i++)
        {
            AutoReplaceItem autoReplaceItem = autoReplaceItemList.get(i);
            // Example: an item with key "sf", value "SELECT * FROM" and description "select all"
            // becomes a snippet prompt created from "sf". It carries "select all" in its snippet
            // extension and "SELECT * FROM" as its replacement text, and that replacement is
            // marked fixed.
            Prompt prompt = PromptUtil.newPrompt(autoReplaceItem.getKey(),
                    PromptType.SNIPPET);
            SnippetExt snippetExt = new SnippetExt();
            snippetExt.setValue(autoReplaceItem.getDesc());
            prompt.setExt(snippetExt);
            prompt.setReplace(autoReplaceItem.getValue());
            prompt.setFixReplace(true);

            promptList.add(prompt);
        }

        return promptList;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    @Override
    public IContextInformation[] computeContextInformation(
            final ITextViewer viewer, final int offset)
    {
        // Null means no context information is computed for any offset.
        return null;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #getCompletionProposalAutoActivationCharacters()
     */
    @Override
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // Typing any of these characters opens the proposal list without an explicit request.
        return CPromptUtil.AUTO_ACTIVATION_CHARS;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #getContextInformationAutoActivationCharacters()
     */
    @Override
    public char[] getContextInformationAutoActivationCharacters()
    {
        return null;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #getErrorMessage()
     */
    @Override
    public String getErrorMessage()
    {
        return null;
    }

    /**
     * (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor
     * #getContextInformationValidator()
     */
    @Override
    public IContextInformationValidator getContextInformationValidator()
    {
        return null;
    }
}
