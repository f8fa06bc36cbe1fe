package com.norrolix.common.gui.navigator;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

/**
 * Labels of the resource navigators: a node's text, and its image as the node's viewer draws it
 * (expanded or collapsed). The fonts are for subclasses that mark nodes.
 */
public class ResourceLabelProvider extends LabelProvider implements ICommonLabelProvider, IFontProvider {

	protected final Font FONT_NORMAL;

	protected final Font FONT_BOLD;

	protected final Font FONT_ITALIC;

	protected final Font FONT_BOLD_ITALIC;

	public ResourceLabelProvider() {
		// The font registry has bold and italic variants of the default font but no combined one.
		// So bold italic is built from a descriptor through the shared resource manager.
		FONT_NORMAL = JFaceResources.getDefaultFont();
		FONT_BOLD = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		FONT_ITALIC = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
		FONT_BOLD_ITALIC = JFaceResources.getResources()
				.create(FontDescriptor.createFrom(FONT_NORMAL).setStyle(SWT.BOLD | SWT.ITALIC));
	}

	@Override
	public String getText(Object element) {
		// Non-nodes show their string value, "null" for null.
		return element instanceof ITreeNode ? ((ITreeNode) element).getText() : String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof ITreeNode)) {
			return null;
		}
		ITreeNode node = (ITreeNode) element;
		Object tree = node.getTree();
		// Inside a resource viewer the image follows the node's expanded state. Anywhere else the
		// collapse image is used.
		if (tree instanceof ResourceViewer) {
			ResourceViewer viewer = (ResourceViewer) tree;
			return viewer.getNodeImage(node, viewer.getExpandedState(node));
		}
		String path = node.getCollapseImage();
		return path == null ? null : ImageFactory.getImage(path);
	}

	/** the node's font; null for the tree's own */
	@Override
	public Font getFont(Object element) {
		// Null for every node here; subclasses return one of the fonts above to mark a node.
		return null;
	}

	@Override
	public String getDescription(Object element) {
		return getText(element);
	}

	@Override
	public void init(ICommonContentExtensionSite config) {
		// the labels come from the nodes themselves; the site holds nothing they need
	}

	@Override
	public void restoreState(IMemento memento) {
		// the labels keep no state between sessions
	}

	@Override
	public void saveState(IMemento memento) {
		// the labels keep no state between sessions
	}
}
