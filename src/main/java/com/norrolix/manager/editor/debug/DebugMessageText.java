/*
 * Message text widget for the debug editor, adding nothing to MessageText.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.isql.editor.MessageText;

import org.eclipse.swt.widgets.Composite;

public class DebugMessageText extends MessageText {

    public DebugMessageText(Composite parent) {
        super(parent);
    }
    
}
