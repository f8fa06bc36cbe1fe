/*
 * Base for generate-wizard pages that save and load their settings as XML files through
 * ConfigService. Each page is bound to one dialog id, and the GenerateMetaConfig stored under that
 * id in GenerateComponentContext holds the settings shared across pages. A page calls
 * createConfigButtonComposite while building its controls. The Load and Save buttons are enabled
 * and wired only when canLoadConfig and canSaveConfig allow it. Saving first copies widget values
 * into the metadata with saveToMetaData and then writes the file through doSaveConfig. Loading
 * asks for a file name and hands it to the subclass's doLoadConfig.
 */
package com.norrolix.manager.dialog.generate.page;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.generate.dialog.LoadConfigDialog;
import com.norrolix.manager.dialog.generate.dialog.SaveConfigDialog;
import com.norrolix.manager.service.generate.ConfigService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.transport.support.gui.BaseTransportWizardPage;

import java.nio.file.Paths;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class PersistentConfigWizardPage extends BaseTransportWizardPage {

	/**
	 * Key used to fetch this wizard's shared GenerateMetaConfig from GenerateComponentContext.
	 */
	protected final String GEN_DIALOG_ID;

	protected static final int BUTTON_WIDTH = 120;

	protected ConfigService configService;

	/** 配置文件操作composite */
	protected Composite configButtonComposite;

	protected Button saveConfigButton;
	protected Button loadConfigButton;

	public PersistentConfigWizardPage(String genDialogID, String pageName, String title, String description) {
		super(pageName, title, description);
		GEN_DIALOG_ID = genDialogID;
		configService = GenerateComponentContext.getConfigService();
	}

	protected void createConfigButtonComposite(Composite parent, int colNum) {
		createConfigButtonComposite(parent, 1, colNum);
	}

	protected void createConfigButtonComposite(Composite parent, int colSpan, int colNum) {
		// The button row is laid out with colNum columns, so subclasses can add their own buttons
		// after Load and Save. It is pinned to the bottom and does not take extra vertical space.
		configButtonComposite = getSubContainer(parent, colSpan, colNum);
		GridData bcData = (GridData) configButtonComposite.getLayoutData();
		bcData.grabExcessVerticalSpace = false;
		bcData.verticalAlignment = SWT.BOTTOM;

		loadConfigButton = getNormalButton(configButtonComposite, Messages.getMessage("manager.dialog.generate.persistent.load") + "(&L)", 1,
				BUTTON_WIDTH);
		saveConfigButton = getNormalButton(configButtonComposite, Messages.getMessage("manager.dialog.generate.persistent.save") + "(&S)", 1,
				BUTTON_WIDTH);

		// 初始化“保存”“加载”按钮是否允许
		saveConfigButton.setEnabled(canSaveConfig());
		loadConfigButton.setEnabled(canLoadConfig());

		// Listeners are attached after the enabled states are set. A disabled feature gets no
		// listener at all.
		addConfigButtonListener();
	}

	/**
	 * 添加会话保存、加载按钮的监听
	 */
	protected void addConfigButtonListener() {
		if (canSaveConfig() && saveConfigButton != null) {
			saveConfigButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// Widget values must reach the metadata before it is written. If the
						// subclass rejects a value, the error is shown and the save is abandoned.
						saveToMetaData();
					} catch (Exception e1) {
						log.error(e1);
						SimpleMessageDialog.openError(getShell(), e1.getMessage());
						return;
					}
					// Slot 0 holds the default save directory, and slot 1 is read back as the
					// chosen file name once the dialog closes. The anonymous dialog reads the same
					// array.
					String[] fileNames = new String[2];
					fileNames[0] = configService.getDefaultMetaDataSaveDir();
					SaveConfigDialog dlg = new SaveConfigDialog(getShell(), fileNames) {

						protected void setDescriptionText() {
							if (descText != null) {
								String fName = fileNames[1];
								// The extension check ignores case and looks anywhere in the name.
								// For example, "perf" becomes "perf.xml", and the description is
								// looked up for fileNames[0] joined with "perf.xml".
								if (fName.toLowerCase().indexOf(".xml") == -1) {
									fName += ".xml";
								}
								String fullDir = Paths.get(fileNames[0], fName).toString();
								descText.setText(configService.getMetaConfigFileDesc(fullDir));
								descText.getParent().layout();
							}
						}

					};
					if (dlg.open() == IDialogConstants.OK_ID) { // 表示点击保存
						// An empty name after OK saves nothing and shows no message.
						if (StringUtil.isEmpty(fileNames[1])) {
							return;
						}
						// The success message appears only when doSaveConfig returns true.
						if (doSaveConfig(fileNames[1])) { // 保存成功
							SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.dialog.generate.page.config.hint.save_succ", new Object[] { fileNames[1] }));
						}
					}
				}

			});
		}

		if (canLoadConfig() && loadConfigButton != null) {
			loadConfigButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					String fileName = getConfigFileName();
					// Stops when the returned name is empty.
					if (StringUtil.isEmpty(fileName)) {
						return;
					}
					// Unlike the save path, this check uses endsWith. For example, "C:\cfg\perf"
					// becomes "C:\cfg\perf.xml".
					if (!fileName.toLowerCase().endsWith(".xml")) {
						fileName += ".xml";
					}

					// 点击加载
					if (doLoadConfig(fileName)) {
						String simpFileName = fileName;
						// The later of the last backslash or last slash marks where the directory
						// ends, so both separators work. "C:\cfg\perf.xml" yields "perf.xml" for
						// the message.
						int idx = Math.max(simpFileName.lastIndexOf("\\"), simpFileName.lastIndexOf("/"));
						if (idx != -1) {
							simpFileName = simpFileName.substring(idx + 1);
						}
						SimpleMessageDialog.openInformation(getShell(), getLoadSuccesshint(simpFileName));
						// Revalidates because a successful load changes the values the page
						// checks.
						validatePage();
					}
				}

			});
		}
	}

	protected String getLoadSuccesshint(String fileName) {
		return Messages.getMessage("manager.dialog.generate.page.config.hint.load_succ", new Object[] { fileName });
	}

	/**
	 * 获得保存的配置文件名
	 */
	protected String getConfigFileName() {
		String[] fileNames = new String[2];
		fileNames[0] = configService.getDefaultMetaDataSaveDir();
		LoadConfigDialog dlg = new LoadConfigDialog(getShell(), fileNames) {

			protected void setDescriptionText() {
				if (descText != null) {
					descText.setText(configService.getMetaConfigFileDesc(fileNames[1]));
					descText.getParent().layout();
				}
			}

		};
		if (dlg.open() == IDialogConstants.OK_ID) { // 表示点击加载
			return fileNames[1];
		}
		// Null signals that the dialog was not confirmed with OK.
		return null;
	}

	/**
	 * 子类可以重写此接口，实现不同的功能
	 */
	protected boolean canSaveConfig() {
		return true;
	}

	/**
	 * 子类可以重写此接口，实现不同的功能
	 */
	protected boolean canLoadConfig() {
		return true;
	}

	/**
	 * 由子类实现配置的加载
	 */
	protected abstract boolean doLoadConfig(String fileName);

	/**
	 * 子类可以重写此接口，实现不同的功能
	 */
	protected boolean doSaveConfig(String fileName) {
		// Writes the whole shared GenerateMetaConfig of this dialog id to fileName, so one file
		// covers what every page stored there.
		return configService.saveGenerateMetaData(GenerateComponentContext.getMetaData(GEN_DIALOG_ID), fileName, false);
	}

}
