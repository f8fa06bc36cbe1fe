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
public final class EditorsPluginWithoutWorkbench {

	private EditorsPluginWithoutWorkbench() {
	}

	/** The editors plug-in, whose store the program's preferences read, with an in-memory store. */
	public static void preferences() {
		// The plug-in is made once; later calls keep the first store and whatever earlier tests
		// wrote into it.
		if (EditorsPlugin.getDefault() == null) {
			final IPreferenceStore store = new PreferenceStore();
			// The instance is not kept here: making it is what lets getDefault return it, as
			// install relies on.
			new EditorsPlugin() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			};
		}
	}

	static void install() throws ReflectiveOperationException {
		preferences();
		if (!EditorsPlugin.getDefault().isMarkerAnnotationPreferencesInitialized()) {
			// newConstructorForSerialization builds the object without running its constructor, so
			// nothing is read from the extension registry.
			EditorsPlugin.getDefault().setMarkerAnnotationPreferences((MarkerAnnotationPreferences) ReflectionFactory
					.getReflectionFactory()
					.newConstructorForSerialization(MarkerAnnotationPreferences.class, Object.class.getDeclaredConstructor())
					.newInstance());
		}
	}
}
