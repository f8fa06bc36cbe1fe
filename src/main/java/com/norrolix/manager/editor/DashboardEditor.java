/*
 * Shows a dashboard form for one connection, with no paging. While the form is built, the session
 * is taken from the DashboardEditorInput, replacing the one BaseEditor chose, and getSession then
 * returns it. initContentForm starts the form's refresh; dispose stops it and closes that session
 * before the base disposal runs, so this editor owns the session.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.util.MiscUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * DashboardEditor
 */
public class DashboardEditor extends BaseEditor {

    /**
     * DashboardEditor的Id
     */
    public static final String ID = "com.norrolix.manager.editor.DashboardEditor";

    /**
     * DashboardEditor composite
     */
    private DashboardForm dashboardComposite;

    /**
     * 不分页处理
     *
     * @return false
     */
    @Override
    protected boolean showPageIndex() {
        return false;
    }

    /**
     * 创建Dashboard内容面板
     *
     * @param parent parent
     */
    @Override
    protected void createContentForm(Composite parent) {
        // Overrides the session BaseEditor picked in createPartControl, after the part name was
        // already set.
        session = ((DashboardEditorInput) input).getSession();

        GridLayout gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;

        dashboardComposite = new DashboardForm(parent, SWT.FILL, this);
        dashboardComposite.setLayout(gl);
        dashboardComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * 初始化Dashboard的内容面板
     *
     * @param parent parent
     */
    @Override
    protected void initContentForm(Composite parent) {
        // Starts the form's refresh, which dispose stops.
        dashboardComposite.startRefresh();
    }

    /**
     * 获取Dashboard的帮助路径
     *
     * @return help路径
     */
    @Override
    protected String getHelp() {
        return null;
    }

    /**
     * dispose
     */
    @Override
    public void dispose() {
        // Stops the refresh started in initContentForm, then closes the session this editor took
        // from its input.
        dashboardComposite.stopRefresh();

        MiscUtil.close(session);
        super.dispose();
    }

}
