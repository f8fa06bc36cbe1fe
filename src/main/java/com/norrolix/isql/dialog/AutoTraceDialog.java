/*
 * Shows a fixed-size dialog where the user picks an autotrace level from a combo offering 1 and 2,
 * with a label beside it describing the chosen level. Picking from the combo switches the label
 * text. When OK is pressed the combo text is parsed into an int, which callers read through
 * getAutoTraceLevel once the dialog has closed.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AutoTraceDialog
  extends AbstractDialog
{
  /**
   * Holds 0 until OK is pressed with integer text in the combo, so a caller sees 0 after Cancel or
   * after non-numeric input on a fresh dialog.
   */
  private int autoTraceLevel;
  private Combo autoTraceLevelCombo;
  
  public AutoTraceDialog(Shell parentShell)
  {
    super(parentShell);
    // Replaces the inherited shell style with title, close and border only, so the user cannot
    // resize the window.
    setShellStyle(SWT.DIALOG_TRIM);
  }
  
  public int getAutoTraceLevel()
  {
    return this.autoTraceLevel;
  }
  
  protected void configureShell(Shell shell)
  {
    super.configureShell(shell);
    
    shell.setText(Messages.getMessage("isql.dialog.auto_trace_dialog.title.auto_trace"));
    // The size is fixed here, before the shell is centered.
    shell.setSize(500, 150);
    SWTUtility.centerShell(shell);
    
    shell.setImage(ImageFactory.getImage(Images.AUTOTRACE));
    
    WorkbenchManager.setHelp(shell, "com.norrolix.manager.AutoTraceDialog");
  }
  
  protected Control createDialogArea(Composite parent)
  {
    Composite rootContainer = (Composite)super.createDialogArea(parent);
    // Three columns hold one row: the caption, the combo, and the info label that describes the
    // current level.
    GridLayout gridLayout = new GridLayout(3, false);
    gridLayout.marginWidth = 10;
    gridLayout.marginHeight = 10;
    rootContainer.setLayout(gridLayout);
    
    Label autoTraceLabel = new Label(rootContainer, SWT.NONE);
    autoTraceLabel.setText(Messages.getMessage("isql.dialog.auto_trace_dialog.label.auto_trace"));
    
    // Without SWT.READ_ONLY the combo stays editable, so its text can be anything typed; okPressed
    // guards against this with an integer check.
    this.autoTraceLevelCombo = new Combo(rootContainer, SWT.BORDER);
    this.autoTraceLevelCombo.add("1");
    this.autoTraceLevelCombo.add("2");
    this.autoTraceLevelCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    // Selecting index 0 matches the info1 text put on the label below, so the label and the combo
    // agree before any user action.
    this.autoTraceLevelCombo.select(0);
    
    final String info1 = "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace1_info") + ")";
    final String info2 = "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace2_info") + ")";
    final Label infoLabel = new Label(rootContainer, SWT.NONE);
    infoLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
    infoLabel.setText(info1);
    
    // Only picks from the drop-down list fire this listener, so typed text does not change the
    // label; index 0 shows info1 and any other index shows info2.
    this.autoTraceLevelCombo.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        if (AutoTraceDialog.this.autoTraceLevelCombo.getSelectionIndex() == 0) {
          infoLabel.setText(info1);
        } else {
          infoLabel.setText(info2);
        }
      }
    });
    return rootContainer;
  }
  
  protected void okPressed()
  {
    // For example, "2" sets the level to 2, while text such as "abc" fails the check and leaves
    // the earlier value in place; the dialog closes either way.
    String autoTraceLevelText = this.autoTraceLevelCombo.getText();
    if (StringUtil.isInteger(autoTraceLevelText)) {
      this.autoTraceLevel = Integer.parseInt(autoTraceLevelText);
    }
    super.okPressed();
  }
}
