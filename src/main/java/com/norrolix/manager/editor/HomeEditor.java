/*
 * Shows the home form on a white background, with no paging and nothing loaded when the editor
 * opens.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.gui.util.ColorFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * HomeEditor
 */
public class HomeEditor extends BaseEditor {

    /**
     * HomeEditor的Id
     */
    public static final String ID = "com.norrolix.manager.editor.HomeEditor";

    /**
     * HomeEditor composite
     */
    private HomeForm homeComposite;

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
     * 创建Home内容面板
     *
     * @param parent parent
     */
    @Override
    protected void createContentForm(Composite parent) {
        // Both the base content composite and the form are set to white so that no other
        // background shows around the form.
        Color bgColor = ColorFactory.getSystemColor(SWT.COLOR_WHITE);
        parent.setBackground(bgColor);

        GridLayout gl = new GridLayout(1, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;

        homeComposite = new HomeForm(parent, SWT.NONE);
        homeComposite.setBackground(bgColor);
        // A single-column grid with no margins lets the form fill the whole content area.
        homeComposite.setLayout(gl);
        homeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * 初始化Home的内容面板
     *
     * @param parent parent
     */
    @Override
    protected void initContentForm(Composite parent) {
    }

    /**
     * 获取Home的帮助路径
     *
     * @return help路径
     */
    @Override
    protected String getHelp() {
        // No help path is given for the home page.
        return null;
    }

}
