/*
 * Editor input for the home page. It has no tree node, every instance equals every other and all
 * share one hash code, so opening the home page again finds the editor that is already open.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * HomeEditorInput
 */
public class HomeEditorInput extends BaseEditorInput {

    /**
     * constructor
     *
     */
    public HomeEditorInput() {
        // With no tree node, BaseEditor falls back to the context's current session.
        super(null);
    }

    /**
     * 获取对应的ico图标
     *
     * @return ico图标
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageFactory.getImageDescriptor(Images.HOME_ICON);
    }

    /**
     * 获取对应的名称
     *
     * @return 名称
     */
    @Override
    public String getName() {
        return Messages.getMessage("homeEditor.title");
    }

    /**
     * 判断是否存在同样的
     *
     * @param obj obj
     * @return true/false
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof HomeEditorInput);
    }

    /**
     * hashCode
     *
     * @return result
     */
    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals, which treats all instances as
        // equal.
        return HomeEditor.ID.hashCode();
    }

}
