/*
 * Round trip of a regex column generator's settings. The config is saved under a name as
 * <name>.xml in the default save directory and accepted by the generator file filter. It is then
 * loaded for a different dialog id with its generator name and pattern intact.
 */
package com.norrolix.manager.service.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.service.generate.generator.impl.RegexGenerator;
import com.norrolix.manager.service.generate.util.GeneratorFactory;

import java.io.File;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Saving a column generator's settings from the generator page and loading them back in another wizard. */
class ConfigServiceTest {

	@Test
	void aSavedGeneratorConfigLoadsBackWithItsSettings() throws Exception {
		ConfigService configService = ConfigService.getInstance();
		// The ids dialog-1 and dialog-2 differ, so the config is shown to load into an owner other
		// than the one that saved it.
		IGeneratorConfig config = GeneratorService.getInstance().getNewGeneratorConfig("dialog-1", GeneratorFactory.GEN_REG);
		config.setPropertyValue(RegexGenerator.GEN_CONF_REG_PT, "[A-Z]{3}-\\d{4}");

		assertTrue(configService.saveSingleGeneratorConfig(config, "plates"));
		// The path is rebuilt here from the save directory plus the name and .xml, matching where
		// the save put the file.
		File file = Paths.get(configService.getDefaultGeneratorSaveDir(), "plates.xml").toFile();
		assertTrue(configService.getGeneratorFilenameFilter().accept(file));

		IGeneratorConfig loaded = configService.loadSingleGeneratorConfig("dialog-2", file.getPath());
		assertEquals(GeneratorFactory.GEN_REG, loaded.getConfigName());
		// The Java literal holds one backslash, so the stored pattern is [A-Z]{3}-\d{4} exactly.
		assertEquals("[A-Z]{3}-\\d{4}", loaded.getPropertyValue(RegexGenerator.GEN_CONF_REG_PT));
	}
}
