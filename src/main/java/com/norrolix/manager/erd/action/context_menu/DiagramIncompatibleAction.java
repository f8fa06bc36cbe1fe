package com.norrolix.manager.erd.action.context_menu;

/**
 * Marker interface for diagram-incompatible actions.
 */
public interface DiagramIncompatibleAction { }
