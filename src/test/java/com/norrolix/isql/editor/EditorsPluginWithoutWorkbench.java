package com.norrolix.isql.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;

import sun.reflect.ReflectionFactory;

/**
 * Lets a SqlEditor be made in a test: the editor reads its settings from the editors plug-in, which outside a
 * workbench gets an in-memory store, and its marker annotation preferences, which come from the extension registry
 * only a running platform has (an empty set stands in; the editor keeps it until its controls are made).
 */
final class EditorsPluginWithoutWorkbench {

	private EditorsPluginWithoutWorkbench() {
	}

	static void install() throws ReflectiveOperationException {
		if (EditorsPlugin.getDefault() == null) {
			final IPreferenceStore store = new PreferenceStore();
			new EditorsPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			};
		}
		if (!EditorsPlugin.getDefault().isMarkerAnnotationPreferencesInitialized()) {
			EditorsPlugin.getDefault().setMarkerAnnotationPreferences((MarkerAnnotationPreferences) ReflectionFactory
					.getReflectionFactory()
					.newConstructorForSerialization(MarkerAnnotationPreferences.class, Object.class.getDeclaredConstructor())
					.newInstance());
		}
	}
}
