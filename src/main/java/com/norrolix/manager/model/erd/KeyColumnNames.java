/*
 * Holds source and target key column lists in public fields, storing the given references without
 * copying or comparing lengths.
 */
package com.norrolix.manager.model.erd;

import java.util.List;

public class KeyColumnNames {

    public List<String> keySrcColumnNames;
    public List<String> keyTargetColumnNames;

    public KeyColumnNames(List<String> keySrcColumnNames, List<String> keyTargetColumnNames) {
        this.keySrcColumnNames = keySrcColumnNames;
        this.keyTargetColumnNames = keyTargetColumnNames;
    }

}
