package com.norrolix.tool.transport.support.gui;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;

/**
 * Base of the data transport wizard pages: widget builders, and saveToMetaData() to keep the
 * page's choices in the wizard's metadata.
 */
public abstract class BaseTransportWizardPage extends AbstractWizardPage {

	/**
	 * getClass() is the runtime class, so the logger is named after the concrete page.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/** Whether the page's controls were created (the page was shown). */
	protected boolean created = false;

	public BaseTransportWizardPage(String pageName, String title, String description) {
		super(pageName, title, null);
		setDescription(description);
	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// This stays false for a page the user never reached.
		created = true;
	}

	/** Stores the page's choices in the wizard's metadata; fails on an invalid value. */
	protected abstract void saveToMetaData() throws Exception;

	protected Composite getRootContainer(Composite parent) {
		return TransportWidgetsUtil.getRootContainer(parent);
	}

	protected Composite getSubContainer(Composite parent, int span, int cols) {
		return TransportWidgetsUtil.getSubContainer(parent, span, cols);
	}

	protected Group getGroup(Composite parent, String text, int span, int cols) {
		return TransportWidgetsUtil.getGroup(parent, text, span, cols);
	}

	protected Label getLabel(Composite parent, String text, int span) {
		return TransportWidgetsUtil.getLabel(parent, text, span);
	}

	protected Button getCheckButton(Composite parent, String text, int span) {
		return TransportWidgetsUtil.getCheckButton(parent, text, span);
	}

	protected Button getNormalButton(Composite parent, String text, int span, int width) {
		return TransportWidgetsUtil.getNormalButton(parent, text, span, width);
	}

	protected Text getTextItem(Composite parent, String text, int span, boolean grab, int width) {
		return TransportWidgetsUtil.getTextItem(parent, text, span, grab, width);
	}

	protected Combo getComboItem(Composite parent, String[] items, int span, int width, boolean readOnly, boolean grab) {
		return TransportWidgetsUtil.getComboItem(parent, items, span, width, readOnly, grab);
	}

	protected void alignWidths(Control[] controls) {
		TransportWidgetsUtil.alignWidths(controls);
	}

	/** Lets only digits be typed. */
	protected void setNumTextVerifyListener(Text text) {
		// The minus sign is refused here, while an empty field still passes, so an empty value
		// must be handled when the page is saved.
		TransportWidgetsUtil.setNumTextVerifyListener(text, false);
	}

	/** Re-validates the page whenever the text changes. */
	protected void setModifyListener(Text text) {
		// SWT also sends Modify for setText(), so filling the field from code validates the page
		// too.
		text.addModifyListener(e -> validatePage());
	}

}
