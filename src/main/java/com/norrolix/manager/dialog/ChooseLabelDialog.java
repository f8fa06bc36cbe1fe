/*
 * Dialog that composes a label string for a policy from one chosen level plus any selected ranges
 * and groups. createDialogArea builds a read-only level combo and two checkable lists, then
 * initData fills them from the policy DAO. On OK, checkField joins the choices as
 * "level:ranges:groups", with ranges and groups comma-separated. super.okPressed then closes the
 * dialog, and getLabel returns the composed string.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ChooseLabelDialog extends AbstractDialog
{
    private Combo levelNameCombo;

    private Policy policy;

    private RangeGroupChooseTableViewer rangeTv;

    private RangeGroupChooseTableViewer groupTv;

    // 选择的label数据
    private String label = "";

    private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

    public ChooseLabelDialog(Shell parentShell, Policy policy)
    {
        super(parentShell);
        this.policy = policy;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages
                .getMessage("manager.dialog.choose_label_dialog.title.choose_label"));
        // Fixed size, then centered.
        newShell.setSize(638, 375);
        newShell.setImage(ImageFactory.getImage(Images.LABEL));
        SWTUtility.centerShell(newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite rootContainer = (Composite) super.createDialogArea(parent);
        rootContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        GridLayout gl = new GridLayout();
        gl.marginTop = 10;
        gl.marginWidth = 15;
        gl.numColumns = 2;
        rootContainer.setLayout(gl);

        // 以下是创建控件
        Label levelNameLabel = new Label(rootContainer, SWT.NONE);
        levelNameLabel.setText(Messages
                .getMessage("manager.dialog.choose_label_dialog.label.level"));
        levelNameCombo = new Combo(rootContainer, SWT.READ_ONLY | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        levelNameCombo.setLayoutData(gd);

        Label rangeNameLabel = new Label(rootContainer, SWT.NONE);
        rangeNameLabel.setText(Messages
                .getMessage("manager.dialog.choose_label_dialog.label.range"));
        rangeNameLabel.setLayoutData(new GridData(
                GridData.VERTICAL_ALIGN_BEGINNING));

        // The same chooser class serves ranges and groups, differing only in the flag passed: true
        // for ranges, false for groups.
        rangeTv = new RangeGroupChooseTableViewer(rootContainer, true);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.minimumHeight = 100;
        rangeTv.getTable().setLayoutData(gd);

        Label groupNameLabel = new Label(rootContainer, SWT.NONE);
        groupNameLabel.setText(Messages
                .getMessage("manager.dialog.choose_label_dialog.label.group"));
        groupNameLabel.setLayoutData(new GridData(
                GridData.VERTICAL_ALIGN_BEGINNING));

        groupTv = new RangeGroupChooseTableViewer(rootContainer, false);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.minimumHeight = 100;
        groupTv.getTable().setLayoutData(gd);

        // Called after all widgets exist, since initData writes into the combo and both viewers.
        initData();
        WorkbenchManager.setHelp(rootContainer,
                "com.norrolix.manager.ChooseLabelDialog");
        return rootContainer;
    }

    private void initData()
    {
        // A null policy leaves every list empty, so no level is selected and the label keeps its
        // value.
        if (policy == null)
        {
            return;
        }
        // 初始化levels
        List<Level> levelList = policyDao.getLevels(policy, false);
        for (Level level : levelList)
        {
            levelNameCombo.add(level.getName());
        }
        // Selects the first level; with an empty list SWT ignores the out-of-range index and the
        // selection stays -1.
        levelNameCombo.select(0);

        // 初始化ranges
        List<Range> rangeList = policyDao.getRanges(policy);
        for (Range range : rangeList)
        {
            rangeTv.addElement(new RangeGroupChooseModel(range.getName()));
        }
        // 初始化groups
        List<Group> groupList = policyDao.getGroups(policy);
        for (Group group : groupList)
        {
            groupTv.addElement(new RangeGroupChooseModel(group.getName()));
        }
    }

    @Override
    protected void okPressed()
    {
        // The label is composed before super.okPressed so getLabel has it once the dialog closes.
        checkField();
        super.okPressed();
    }

    private void checkField()
    {
        StringBuilder labelSb = new StringBuilder(32);
        int levelIndex = levelNameCombo.getSelectionIndex();
        // With no level, checkField returns before touching label, keeping its previous value.
        if (levelIndex == -1)
        {
            return;
        }
        String levelName = levelNameCombo.getText();
        labelSb.append(levelName);
        labelSb.append(":");
        // 读取rangelist
        Object[] elements = rangeTv.getElements();
        for (Object element : elements)
        {
            RangeGroupChooseModel model = (RangeGroupChooseModel) element;
            if (model.isSelect())
            {
                labelSb.append(model.getName());
                labelSb.append(",");
            }
        }

        // The range part is closed with ':'. With no range selected the builder still ends in the
        // level's colon, so "L1:" becomes "L1::". Otherwise the trailing comma is replaced, so
        // "L1:R1,R2," becomes "L1:R1,R2:".
        if (labelSb.charAt(labelSb.length() - 1) != ',')
        {
            labelSb.append(":");
        }
        else
        {
            labelSb.setCharAt(labelSb.lastIndexOf(","), ':');
        }

        // 读取grouplist
        elements = groupTv.getElements();
        for (Object element : elements)
        {
            RangeGroupChooseModel model = (RangeGroupChooseModel) element;
            if (model.isSelect())
            {
                labelSb.append(model.getName());
                labelSb.append(",");
            }
        }

        // The group list's trailing comma is dropped, giving e.g. "L1:R1,R2:G1,G2"; with no group
        // chosen the label ends in a colon, as in "L1:R1:".
        if (labelSb.charAt(labelSb.length() - 1) == ',')
        {
            labelSb.deleteCharAt(labelSb.length() - 1);
        }
        label = labelSb.toString();
    }

    public String getLabel()
    {
        return label;
    }
}
