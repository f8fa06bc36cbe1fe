/*
 * Carries two boolean capability flags, both false until set, and nests a gwt-jackson mapper so
 * the bean can be turned to and from JSON.
 */
package com.norrolix.manager.model.debug;

import com.github.nmorel.gwtjackson.client.ObjectMapper;

import java.io.Serializable;

public class DebugCMPTAttributes implements Serializable {
    private static final long serialVersionUID = -2577665600556135765L;
    private boolean supportExplainPaln;
    private boolean supportCursorExplainPaln;

    /**
     * gwt-jackson builds the implementation of this interface through GWT.create, giving read and
     * write methods for this class.
     */
    public interface Mapper extends ObjectMapper<DebugCMPTAttributes> {
    }

    public boolean isSupportExplainPaln() {
        return supportExplainPaln;
    }

    public void setSupportExplainPaln(boolean supportExplainPaln) {
        this.supportExplainPaln = supportExplainPaln;
    }

    public boolean isSupportCursorExplainPaln() {
        return supportCursorExplainPaln;
    }

    public void setSupportCursorExplainPaln(boolean supportCursorExplainPaln) {
        this.supportCursorExplainPaln = supportCursorExplainPaln;
    }
}
