/*
 * Builds a two-page editor dialog that either creates a view or modifies an existing one;
 * actionType 1 means create, and any other value means modify. The general page collects the
 * schema, name, comment and body. checkFields copies those inputs into tempView, which service()
 * passes to the DAO to run and buildDDL() passes to it to preview the SQL. In modify mode tempView
 * is a separate copy, and resetView writes its edited fields back into view only after okPressed
 * sees the service succeed. In create mode tempView is the same object as view, so the form's
 * values land on view directly.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IViewDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.View;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 用于新建视图或者修改视图的对话框
 */
public class ViewDialog extends DialogEditorAdapter {

    private Text schemaNameText;

    /**
     * Wraps the name field; viewNameText is the control taken from this viewer, so both refer to
     * the same widget.
     */
    private CaseTextViewer viewNameTv;

    private Text viewNameText;

    private Text commentText;

    private SqlTextViewer viewBodyViewer;

    private Button queryBtn;

    private View view;

    /**
     * 此对象用于修改时接收用户的修改内容。在执行修改前如果发生任何异常，都应该不对原始view 对象作任何修改。在用户点击执行修改之后，
     * service() 方法成功执行后才应该将修改的部分从 tempView 赋值给 view。
     */
    private View tempView;

    /**
     * Obtained from the factory once, when the dialog object is constructed.
     */
    private IViewDao viewDao = DaoFactory.getDao(IViewDao.class);

    /**
     * 构造新建视图的对话框或修改视图对话框
     * 
     * @param  view
     *            如果是新建视图，则为待新建的视图对象
     *            如果是修改视图，则和需要修改的视图同步
     * @param  actionType
     *            1 为新建，其他为修改
     */
    public ViewDialog(View view, int actionType){
        this.view = view;
        this.actionType = actionType;
        if (actionType == 1) {
            tempView = view;
        } else {
            // Only name, id and schema are copied here; the comment and body are filled from the
            // form by checkFields before any DAO call.
            tempView = new View();
            tempView.setName(view.getName());
            tempView.setId(view.getId());
            tempView.setSchema(view.getSchema());
        }

    }

    @Override
    protected String getDatabaseObjectName() {
        return view.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.view");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.VIEW);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.ViewDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    /**
     * 构造默认属性的对话框
     */
    private void addGeneralPage() {
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.view_dialog.page_general"));

        // The cast relies on newPage returning a composite that already has a GridLayout.
        GridLayout gl = (GridLayout) rootComposite.getLayout();
        // Three columns: a label plus a field spanning two columns, or the comment label, the
        // comment field and the "..." button.
        gl.numColumns = 3;

        /*
         * 所属模式
         */
        Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.view_dialog.label_text_schema"));
        schemaNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        schemaNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        schemaNameText.setEditable(false);

        /*
         * 视图名称文本框 使用CaseTextViewer代替单行文本框
         */
        Label viewNameLabel = new Label(rootComposite, SWT.NONE);
        viewNameLabel.setText(Messages.getMessage("manager.dialog.view_dialog.label_text_view"));
        // The third argument is 0 when the preference to add double quotes to object names is on,
        // and 1 otherwise.
        viewNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName()
                ? 0
                : 1);
        viewNameText = viewNameTv.getControl();
        viewNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

        /*
         * 视图注释文本框
         */
        Label viewCommentLabel = new Label(rootComposite, SWT.NONE);
        viewCommentLabel.setText(Messages.getMessage("manager.dialog.view_dialog.label_text_comment"));
        commentText = new Text(rootComposite, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        commentText.setLayoutData(gd);

        /*
         * 视图注释扩展按钮
         */
        Button commentButton = new Button(rootComposite, SWT.NONE);
        commentButton.setText("...");
        commentButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens a larger editor seeded with the current comment; the text field is
                // overwritten only on OK, so cancelling keeps the old text.
                CommentInnerDialog dialog = new CommentInnerDialog(getShell(), commentText.getText());
                if (dialog.open() == Window.OK) {
                    commentText.setText(dialog.getComment());
                }
            }
        });

        /*
         * 视图定义标签及查询按钮
         */
        Label bodyLabel = new Label(rootComposite, SWT.NONE);
        bodyLabel.setText(Messages.getMessage("manager.dialog.view_dialog.label_text_body"));
        // The body label and the query button share one row, leaving the third column empty. The
        // SQL viewer then spans all three columns and takes the remaining vertical space.
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.horizontalSpan = 1;
        bodyLabel.setLayoutData(gd);
        queryBtn = new Button(rootComposite, SWT.NONE);
        queryBtn.setText(Messages.getMessage("manager.dialog.view_dialog.button_text_query"));
        /*
         * 视图定义文本内容
         */
        viewBodyViewer = new SqlTextViewer(rootComposite);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 3;
        viewBodyViewer.getControl().setLayoutData(gd);

        /*
         * 编写 SQL 语句
         */
        queryBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Uses the inherited session. On OK the whole body is replaced: for example,
                // "select 1 from t" becomes "as", a line separator, then "select 1 from t".
                QueryDialog dialog = new QueryDialog(getShell(), session);
                if (dialog.open() == Window.OK) {
                    viewBodyViewer.setText("as " + StringUtil.LINE_SEPARATOR + dialog.getSql());
                }

            }
        });
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initGeneralPage();
    }

    /**
     * 初始化默认属性的对话框
     */
    private void initGeneralPage() {
        // Shown in both modes, so view must already have a schema.
        schemaNameText.setText(view.getSchema().getName());

        if (actionType == 1) {
            // Create mode starts the body from a message-bundle template and puts the cursor in
            // the empty name field.
            String content = Messages.getMessage("manager.dialog.view_dialog.view.body");
            viewBodyViewer.setText(content);
            viewNameText.setFocus();
        } else {
            // In modify mode the name cannot be edited, and focus goes to the body instead.
            viewNameText.setText(view.getName());
            viewNameText.setEditable(false);

            commentText.setText(view.getComment());
            viewBodyViewer.setText(view.getBody());
            viewBodyViewer.setFocus();
        }
    }

    @Override
    protected void okPressed() {
        // On false, checkFields has already shown the error and focused the bad field, and the
        // dialog stays open.
        if (checkFields(true)) {
            Throwable t = doService();
            if (t != null) {
                // Only the error title depends on the mode. Returning here keeps the dialog open
                // and leaves view unchanged.
                if (1 == actionType) {
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("manager.dialog.view_dialog.error_new_fail"), t);
                } else {
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("manager.dialog.view_dialog.error_modify_fail"), t);
                }
                return;
            }
            // 仅仅在成功修改视图之后将tempView中的属性赋给view对象
            if (actionType == 2) {
                resetView();
            }
            super.okPressed();
        }
    }

    @Override
    protected void service() {
        beforeService();
        if (1 == actionType) {
            // The quote preference is stamped on tempView right before creation, just as buildDDL
            // does, so the preview and the executed SQL use the same setting.
            tempView.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            viewDao.createView(tempView);
        } else { // 修改视图
            // Receives both the edited copy and the untouched original.
            viewDao.modifyView(tempView, view);
        }
    }

    @Override
    protected String buildDDL() {
        // The non-validating pass copies the current inputs into tempView without error dialogs,
        // so the preview reflects even empty fields; its return value is not needed here.
        checkFields(false);
        List<String> sqlList;
        if (1 == actionType) {
            tempView.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            sqlList = viewDao.buildViewCreateDDL(tempView);
        } else {
            sqlList = viewDao.buildViewModifyDDL(tempView, view);
        }
        // Each statement is followed by two line separators, so ["A", "B"] yields A, a blank line,
        // B and a blank line.
        StringBuilder ddlSql = new StringBuilder();
        for (String sql : sqlList) {
            ddlSql.append(sql + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
        }
        return ddlSql.toString();
    }

    /**
     * Trims the name, comment and body and stores them in tempView in that order. When validate is
     * true, it rejects an empty name, a name over 128 bytes or an empty body. A rejection shows an
     * error, focuses the field and returns false before any later field is stored.
     */
    private boolean checkFields(boolean validate) {
        String viewName = StringUtil.trimToEmpty(viewNameText.getText());
        // 验证视图名称
        if (validate) {
            if (StringUtil.isEmpty(viewName)) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("manager.dialog.view_dialog.error_name_empty"));
                viewNameText.setFocus();
                return false;
            } else if (viewName.getBytes().length > 128) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("manager.dialog.view_dialog.error_name_toolong"));
                viewNameText.setFocus();
                return false;
            }
        }
        tempView.setName(viewName);

        // 设置视图注释
        tempView.setComment(StringUtil.trimToEmpty(commentText.getText()));

        // 验证视图定义
        String viewBody = StringUtil.trimToEmpty(viewBodyViewer.getText());
        if (validate) {
            if (StringUtil.isEmpty(viewBody)) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("manager.dialog.view_dialog.error_body_empty"));
                viewBodyViewer.getTextWidget().setFocus();
                return false;
            }
        }
        tempView.setBody(viewBody);

        return true;
    }

    /**
     * Copies the definition, body, check option, updatable flag and comment from tempView; name,
     * id and schema on view stay as they were.
     */
    private void resetView() {
        view.setDefinition(tempView.getDefinition());
        view.setBody(tempView.getBody());
        view.setCheckOpt(tempView.getCheckOpt());
        view.setUpdatable(tempView.isUpdatable());
        view.setComment(tempView.getComment());
    }
}
