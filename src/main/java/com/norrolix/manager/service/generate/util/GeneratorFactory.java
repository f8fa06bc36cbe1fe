/*
 * Maps generator names to IGenerator classes, to their categories and to message keys for display
 * names, and builds new generator instances by name. The static block fills the three maps with
 * the 50 built-in generators and then with extension generators that the jar loader finds in a
 * configurable directory. A name's first registration is the one kept, so a built-in wins over an
 * extension of the same name. Callers use create to get a fresh instance, and use the display and
 * category helpers to label and group names; switch-based helpers convert the CATEGORY_ strings
 * and the GenCategory values both ways.
 */
package com.norrolix.manager.service.generate.util;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.service.generate.GeneratorService;
import com.norrolix.manager.service.generate.generator.impl.AddressGenerator;
import com.norrolix.manager.service.generate.generator.impl.AreaGenerator;
import com.norrolix.manager.service.generate.generator.impl.BankCardGenerator;
import com.norrolix.manager.service.generate.generator.impl.BinaryGenerator;
import com.norrolix.manager.service.generate.generator.impl.CompanyGenerator;
import com.norrolix.manager.service.generate.generator.impl.DmIntervalGenerator;
import com.norrolix.manager.service.generate.generator.impl.EmailGenerator;
import com.norrolix.manager.service.generate.generator.impl.EnumGenerator;
import com.norrolix.manager.service.generate.generator.impl.FilePathGenerator;
import com.norrolix.manager.service.generate.generator.impl.FixedGenerator;
import com.norrolix.manager.service.generate.generator.impl.ForeignKeyGenerator;
import com.norrolix.manager.service.generate.generator.impl.IDCardGenerator;
import com.norrolix.manager.service.generate.generator.impl.ImageGenerator;
import com.norrolix.manager.service.generate.generator.impl.IpAddressGenerator;
import com.norrolix.manager.service.generate.generator.impl.NameGenerator;
import com.norrolix.manager.service.generate.generator.impl.NickNameGenerator;
import com.norrolix.manager.service.generate.generator.impl.NumericalGenerator;
import com.norrolix.manager.service.generate.generator.impl.RegexGenerator;
import com.norrolix.manager.service.generate.generator.impl.TimeGenerator;
import com.norrolix.manager.service.generate.generator.impl.UUIDGenerator;
import com.norrolix.manager.service.generate.generator.impl.UrlGenerator;
import com.norrolix.manager.service.generate.util.impl.JarServiceLoader;
import com.norrolix.sdk.generate.IGenerator;
import com.norrolix.sdk.generate.config.GenCategory;
import com.norrolix.tool.Globals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GeneratorFactory {

	private static final Log log = LogFactory.getLog(GeneratorService.class);

	/**
	 * Maps each name to its generator class; create instantiates from here, and a name's first
	 * registration is the one kept.
	 */
	private static final Map<String,Class<? extends IGenerator>> registry = new HashMap<String,Class<? extends IGenerator>>();
	/**
	 * Keyed by class, not name, so two names that share one class share one category, and the
	 * later registration overwrites it; values are never null because register turns a null
	 * category into OTHERS.
	 */
	private static final Map<Class<? extends IGenerator>,GenCategory> category = new HashMap<Class<? extends IGenerator>,GenCategory>();
	/**
	 * Maps each name to the message key of its display name; extension generators are stored with
	 * a null key, and getGeneratorDisplayName then falls back to the raw name.
	 */
	private static final Map<String,String> nameKeys = new HashMap<String,String>();
	/**
	 * Used only by loadExtendGenerator to find extension generator classes.
	 */
	private static final IGeneratorJarLoader jarLoader = JarServiceLoader.getInstance();

	/**
	 * Registry keys of the built-in generators, which callers pass to create and to the lookup
	 * methods.
	 */
	public static final String GEN_FIX = "GEN_FIX";
	public static final String GEN_NULL = "GEN_NULL";
	public static final String GEN_INT = "GEN_INT";
	public static final String GEN_DEC = "GEN_DEC";
	public static final String GEN_AGE = "GEN_AGE";
	public static final String GEN_SEQ = "GEN_SEQ";
	public static final String GEN_FKY = "GEN_FKY";
	public static final String GEN_REG = "GEN_REG";
	public static final String GEN_TEXT = "GEN_TEXT";
	public static final String GEN_UUID = "GEN_UUID";
	public static final String GEN_ORDERNO = "GEN_ORDERNO";
	public static final String GEN_TRADENO = "GEN_TRADENO";
	public static final String GEN_BARCOD = "GEN_BARCOD";
	public static final String GEN_SKU = "GEN_SKU";
	public static final String GEN_MOBILE = "GEN_MOBILE";
	public static final String GEN_MAC = "GEN_MAC";
	public static final String GEN_ENUM = "GEN_ENUM";
	public static final String GEN_GENDER = "GEN_GENDER";
	public static final String GEN_ETHNIC = "GEN_ETHNIC";
	public static final String GEN_EDU = "GEN_EDU";
	public static final String GEN_MARRIAGE = "GEN_MARRIAGE";
	public static final String GEN_POSITION = "GEN_POSITION";
	public static final String GEN_PAYMENT = "GEN_PAYMENT";
	public static final String GEN_CARDTYPE = "GEN_CARDTYPE";
	public static final String GEN_DEPARTMENT = "GEN_DEPARTMENT";
	public static final String GEN_INDUSTRY = "GEN_INDUSTRY";
	public static final String GEN_COUNTRY = "GEN_COUNTRY";
	public static final String GEN_PRODUCTNAME = "GEN_PRODUCTNAME";
	public static final String GEN_PRODUCTTYPE = "GEN_PRODUCTTYPE";
	public static final String GEN_COLOR = "GEN_COLOR";
	public static final String GEN_SIZE = "GEN_SIZE";
	public static final String GEN_UNIT = "GEN_UNIT";
	public static final String GEN_UNIVERSITY = "GEN_UNIVERSITY";
	public static final String GEN_TIME = "GEN_TIME";
	public static final String GEN_INTERVAL = "GEN_INTERVAL";
	public static final String GEN_DATE = "GEN_DATE";
	public static final String GEN_DATETIME = "GEN_DATETIME";
	public static final String GEN_NAME = "GEN_NAME";
	public static final String GEN_IDCARD = "GEN_IDCARD";
	public static final String GEN_EMAIL = "GEN_EMAIL";
	public static final String GEN_NICKNAME = "GEN_NICKNAME";
	public static final String GEN_BANKCARD = "GEN_BANKCARD";
	public static final String GEN_COMPANY = "GEN_COMPANY";
	public static final String GEN_IP = "GEN_IP";
	public static final String GEN_ADDRESS = "GEN_ADDRESS";
	public static final String GEN_AREA = "GEN_AREA";
	public static final String GEN_URL = "GEN_URL";
	public static final String GEN_BINARY = "GEN_BINARY";
	public static final String GEN_IMG = "GEN_IMG";
	public static final String GEN_FILEPATH = "GEN_FILEPATH";

	/**
	 * String forms of the GenCategory values, converted by getCategoryFromName and getCategoryName
	 * and mapped to message keys by getCategoryDiaplsyName.
	 */
	public static final String CATEGORY_GENERIC = "CATEGORY_GENERIC";
	public static final String CATEGORY_TIME = "CATEGORY_TIME";
	public static final String CATEGORY_PERSONNEL = "CATEGORY_PERSONNEL";
	public static final String CATEGORY_PAYMENT = "CATEGORY_PAYMENT";
	public static final String CATEGORY_BUSINESS = "CATEGORY_BUSINESS";
	public static final String CATEGORY_LOCATION = "CATEGORY_LOCATION";
	public static final String CATEGORY_PRODUCT = "CATEGORY_PRODUCT";
	public static final String CATEGORY_COMPUTER = "CATEGORY_COMPUTER";
	public static final String CATEGORY_OTHERS = "CATEGORY_OTHERS";

	static {
		// 通用类
		register(GEN_FIX, FixedGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_fix");
		// These registrations run once, during class initialization, after the map fields above
		// are set because static initializers run in textual order; if this block were placed
		// above those fields it would hit null maps.
		register(GEN_NULL, FixedGenerator.NullGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_null");
		register(GEN_INT, NumericalGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_int");
		register(GEN_DEC, NumericalGenerator.DecimalGenerator.class,GenCategory.GENERIC, "manager.service.generate.generator.name.gen_dec");
		register(GEN_AGE, NumericalGenerator.AgeGenerator.class,GenCategory.PERSONNEL, "manager.service.generate.generator.name.gen_age");
		register(GEN_SEQ, NumericalGenerator.SequenceMultiThreadGenerator.class,GenCategory.GENERIC, "manager.service.generate.generator.name.gen_seq");

		register(GEN_FKY, ForeignKeyGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_fyk");
		register(GEN_REG, RegexGenerator.PlainRegexGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_reg");
		register(GEN_TEXT, RegexGenerator.RandomTextGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_text");


		register(GEN_UUID, UUIDGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_uuid");
		register(GEN_ORDERNO, RegexGenerator.OrderNoGenerator.class, GenCategory.PAYMENT, "manager.service.generate.generator.name.gen_orderno");
		register(GEN_TRADENO, RegexGenerator.TradeNoGenerator.class, GenCategory.PAYMENT, "manager.service.generate.generator.name.gen_tradeno");
		register(GEN_BARCOD, RegexGenerator.BarcodeGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_barcod");
		register(GEN_SKU, RegexGenerator.SkuGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_sku");

		register(GEN_MOBILE, RegexGenerator.MobileGenerator.class, GenCategory.PERSONNEL, "manager.service.generate.generator.name.gen_moblie");
		register(GEN_MAC, RegexGenerator.MacAddressGenerator.class,  GenCategory.COMPUTER,"manager.service.generate.generator.name.gen_mac");
		register(GEN_ENUM, EnumGenerator.PlainEnumGenerator.class, GenCategory.GENERIC, "manager.service.generate.generator.name.gen_enum");
		register(GEN_GENDER, EnumGenerator.GenderEnumGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_gender");
		register(GEN_ETHNIC, EnumGenerator.EthnicEnumGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_ethnic");

		register(GEN_EDU, EnumGenerator.EducationEnumGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_edu");
		register(GEN_MARRIAGE, EnumGenerator.MarriageEnumGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_marriage");
		register(GEN_POSITION, EnumGenerator.PositionEnumGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_position");
		register(GEN_PAYMENT, EnumGenerator.PaymentEnumGenerator.class, GenCategory.PAYMENT,"manager.service.generate.generator.name.gen_payment");
		register(GEN_CARDTYPE, EnumGenerator.CreditCardTypeEnumGenerator.class,  GenCategory.PAYMENT,"manager.service.generate.generator.name.gen_cardtype");

		register(GEN_DEPARTMENT, EnumGenerator.DepartmentEnumGenerator.class, GenCategory.BUSINESS,"manager.service.generate.generator.name.gen_department");
		register(GEN_INDUSTRY, EnumGenerator.IndustryEnumGenerator.class,  GenCategory.BUSINESS,"manager.service.generate.generator.name.gen_industry");


		register(GEN_COUNTRY, EnumGenerator.CountryEnumGenerator.class, GenCategory.LOCATION, "manager.service.generate.generator.name.gen_country");
		register(GEN_PRODUCTNAME, EnumGenerator.ProductNameEnumGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_productname");
		register(GEN_PRODUCTTYPE, EnumGenerator.ProductTypeEnumGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_producttype");


		register(GEN_COLOR, EnumGenerator.ColorEnumGenerator.class, GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_color");
		register(GEN_SIZE, EnumGenerator.SizeEnumGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_size");
		register(GEN_UNIT, EnumGenerator.UnitEnumGenerator.class,  GenCategory.PRODUCT,"manager.service.generate.generator.name.gen_unit");
		register(GEN_UNIVERSITY, EnumGenerator.UniversityEnumGenerator.class,  GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_university");


		register(GEN_TIME, TimeGenerator.class, GenCategory.TIME, "manager.service.generate.generator.name.gen_time");
		register(GEN_INTERVAL, DmIntervalGenerator.class, GenCategory.TIME,"manager.service.generate.generator.name.gen_interval");
		
		register(GEN_DATE, TimeGenerator.DateGenerator.class, GenCategory.TIME,"manager.service.generate.generator.name.gen_date");
		register(GEN_DATETIME, TimeGenerator.DateTimeGenerator.class,  GenCategory.TIME,"manager.service.generate.generator.name.gen_datetime");
		register(GEN_NAME, NameGenerator.class,  GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_name");
		register(GEN_IDCARD, IDCardGenerator.class,  GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_idcard");
		register(GEN_EMAIL, EmailGenerator.class, GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_email");
		register(GEN_NICKNAME, NickNameGenerator.class,  GenCategory.PERSONNEL,"manager.service.generate.generator.name.gen_nickname");
		register(GEN_BANKCARD, BankCardGenerator.class, GenCategory.PAYMENT,"manager.service.generate.generator.name.gen_bankcard");
		register(GEN_COMPANY, CompanyGenerator.class, GenCategory.BUSINESS,"manager.service.generate.generator.name.gen_company");
		register(GEN_IP, IpAddressGenerator.class, GenCategory.COMPUTER,"manager.service.generate.generator.name.gen_ip");
		register(GEN_ADDRESS, AddressGenerator.class, GenCategory.LOCATION,"manager.service.generate.generator.name.gen_address");
		register(GEN_AREA, AreaGenerator.class, GenCategory.LOCATION,"manager.service.generate.generator.name.gen_area");
		register(GEN_URL, UrlGenerator.class, GenCategory.COMPUTER,"manager.service.generate.generator.name.gen_url");
		register(GEN_BINARY, BinaryGenerator.class, GenCategory.GENERIC,"manager.service.generate.generator.name.gen_bninary");
		register(GEN_IMG, ImageGenerator.class, GenCategory.GENERIC,"manager.service.generate.generator.name.gen_img");
		register(GEN_FILEPATH, FilePathGenerator.class, GenCategory.COMPUTER,"manager.service.generate.generator.name.gen_filepath");

		// Runs after all the built-ins, so an extension that reuses a built-in name is skipped by
		// register instead of replacing it.
		loadExtendGenerator();
	}

	/**
	 * Blocks instantiation: all state is static and is filled during class initialization.
	 */
	private GeneratorFactory() {

	}

	/**
	 * Counts names, so after initialization this is the 50 built-ins plus each extension whose
	 * name was new.
	 */
	public static int getRegisteredGeneratorCount() {
		return registry.size();
	}

	public static void register(String generatorName,
			Class<? extends IGenerator> generatorClass, GenCategory genCat,
			String nameKey) {
		// A repeated name is ignored silently, so the first class registered under it stays, along
		// with its category and message key.
		if (registry.containsKey(generatorName)) {
			// 已经注册的生成器
			return;
		}

		registry.put(generatorName, generatorClass);
		// A null category becomes OTHERS, which keeps every value non-null for the equals call in
		// getCategoryMember.
		category.put(generatorClass, genCat != null ? genCat : GenCategory.OTHERS);
		nameKeys.put(generatorName, nameKey);
	}

	public static void loadExtendGenerator() {
		String jarDir = getExtendGeneratorJarFileDir();
		// Loading is skipped when no directory is configured.
		if(StringUtil.isNotEmpty(jarDir)){
			try {
				// Passes IGenerator as the service interface to look for under that directory.
				List<Class<?>> classList = jarLoader.loadFromPath(jarDir, IGenerator.class);
				for (Class<?> cls :classList) {
					// Each class needs an accessible no-argument constructor; this instance exists
					// only to read the generator's name and category, because create builds new
					// instances later.
					IGenerator generator = (IGenerator) cls.newInstance();
					// Registered with a null message key, so the display name is the generator
					// name itself.
					register(generator.getGeneratorName(), generator.getClass(), generator.getCategory(), null);
				}
			}catch(Exception e) {
				// A failing class ends the loop: classes before it stay registered and later ones
				// are not. Nothing is rethrown, so class initialization still completes.
				log.error(e);
				// 该方法里的错误只记录日志，不抛出异常
			}
		}
	}

	protected static String getExtendGeneratorJarFileDir() {
		// The DM_GEN_EXT_PATH system property takes precedence; when it is unset or empty, the
		// default from Globals is used.
		String pathString = System.getProperty("DM_GEN_EXT_PATH", null);
		if (StringUtil.isEmpty(pathString)) {
			pathString = Globals.GEN_EXT_GENERATOR_PATH;
		}

		if (pathString != null) {
			// 判断目录是否存在，如果不存在则自动创建一个
			Path path = Paths.get(pathString);
			// If the directory does not exist it is created along with any parents; a creation
			// failure is only logged, and the path is still returned to the loader.
			if (!Files.exists(path)) {
				try {
					Files.createDirectories(path);
				} catch (IOException e) {
					log.error(e);
				}
			}
		}
		return pathString;
	}


	public static IGenerator create(String generatorName)
			throws Exception {
		// Lookup is by the exact, case-sensitive name, e.g. GEN_UUID; an unregistered name gets an
		// IllegalArgumentException whose message is the localized alert followed by the name.
		Class<? extends IGenerator> generatorClass = registry.get(generatorName);
		if (generatorClass == null)
			throw new IllegalArgumentException(Messages
					.getMessage("manager.service.generate.factory.alert.unknown")
					+ generatorName
			);

		// Each call builds a new instance through the no-argument constructor, so callers never
		// share one generator object; reflective failures and exceptions thrown by the constructor
		// propagate to the caller.
		IGenerator generator = generatorClass.newInstance();

		return generator;
	}

	public static String getGeneratorDisplayName(String generatorName) {
		String nameKey = nameKeys.get(generatorName);
		// Only a stored, non-empty key is looked up; extensions, whose key is null, keep their raw
		// generator name as the display name.
		if (StringUtil.isNotEmpty(nameKey)) {
			return Messages.getMessage(nameKey);
		}
		return generatorName;
	}

	public static GenCategory getGeneratorCategory(String generatorName) {
		// Two lookups, name to class and then class to category; an unregistered name passes null
		// to category.get, so the result is null rather than OTHERS, as no built-in registration
		// uses a null class.
		return category.get(registry.get(generatorName));
	}

	public static String getCategoryDiaplsyName(String categoryName) {
		String catNameKey = "";
		// A String switch throws NullPointerException on null; any unrecognized name falls to the
		// others key, so "CATEGORY_X" and "CATEGORY_OTHERS" show the same text.
		switch (categoryName) {
		case GeneratorFactory.CATEGORY_GENERIC:
			catNameKey = "manager.service.generate.category.name.generic";
			break;
		case GeneratorFactory.CATEGORY_TIME:
			catNameKey = "manager.service.generate.category.name.time";
			break;
		case GeneratorFactory.CATEGORY_PERSONNEL:
			catNameKey = "manager.service.generate.category.name.personnel";
			break;
		case GeneratorFactory.CATEGORY_PAYMENT:
			catNameKey = "manager.service.generate.category.name.payment";
			break;
		case GeneratorFactory.CATEGORY_BUSINESS:
			catNameKey = "manager.service.generate.category.name.business";
			break;
		case GeneratorFactory.CATEGORY_LOCATION:
			catNameKey = "manager.service.generate.category.name.location";
			break;
		case GeneratorFactory.CATEGORY_PRODUCT:
			catNameKey = "manager.service.generate.category.name.product";
			break;
		case GeneratorFactory.CATEGORY_COMPUTER:
			catNameKey = "manager.service.generate.category.name.computer";
			break;
		case GeneratorFactory.CATEGORY_OTHERS:
		default:
			catNameKey = "manager.service.generate.category.name.others";
			break;
		}
		return Messages.getMessage(catNameKey);
	}

	public static GenCategory getCategoryFromName(String categoryName) {
		// Inverse of getCategoryName for the nine constants; null throws NullPointerException, and
		// because matching is exact any other string, such as "category_time" in lower case, maps
		// to OTHERS.
		switch (categoryName) {
		case GeneratorFactory.CATEGORY_GENERIC:
			return GenCategory.GENERIC;
		case GeneratorFactory.CATEGORY_TIME:
			return GenCategory.TIME;
		case GeneratorFactory.CATEGORY_PERSONNEL:
			return GenCategory.PERSONNEL;
		case GeneratorFactory.CATEGORY_PAYMENT:
			return GenCategory.PAYMENT;
		case GeneratorFactory.CATEGORY_BUSINESS:
			return GenCategory.BUSINESS;
		case GeneratorFactory.CATEGORY_LOCATION:
			return GenCategory.LOCATION;
		case GeneratorFactory.CATEGORY_PRODUCT:
			return GenCategory.PRODUCT;
		case GeneratorFactory.CATEGORY_COMPUTER:
			return GenCategory.COMPUTER;
		case GeneratorFactory.CATEGORY_OTHERS:
			return GenCategory.OTHERS;
		default:
			return GenCategory.OTHERS;
		}
	}
	public static String getCategoryName(GenCategory category) {
		// A null category throws NullPointerException from the enum switch; any GenCategory
		// constant without its own case returns CATEGORY_OTHERS.
		switch (category) {
		case GENERIC:
			return GeneratorFactory.CATEGORY_GENERIC;
		case TIME:
			return GeneratorFactory.CATEGORY_TIME;
		case PERSONNEL:
			return GeneratorFactory.CATEGORY_PERSONNEL;
		case PAYMENT:
			return GeneratorFactory.CATEGORY_PAYMENT;
		case BUSINESS:
			return GeneratorFactory.CATEGORY_BUSINESS;
		case LOCATION:
			return GeneratorFactory.CATEGORY_LOCATION;
		case PRODUCT:
			return GeneratorFactory.CATEGORY_PRODUCT;
		case COMPUTER:
			return GeneratorFactory.CATEGORY_COMPUTER;
		case OTHERS:
			return GeneratorFactory.CATEGORY_OTHERS;
		default:
			return GeneratorFactory.CATEGORY_OTHERS;
		}
	}

	public static String[] getCategoryMember(GenCategory genCat) {
		List<String> categorymembers = new ArrayList<String>();
		// Scans every registered name because categories are stored per class, not per name; the
		// output order follows HashMap iteration, not registration order.
		Set<Entry<String, Class<? extends IGenerator>>> entrySet = registry.entrySet();
		for (Entry<String, Class<? extends IGenerator>> entry : entrySet) {
			// The left side is never null because register stores a category with every class, so
			// a null genCat simply matches nothing.
			if (category.get(entry.getValue()).equals(genCat)) {
				categorymembers.add(entry.getKey());
			}
		}

		// Returns an empty array, not null, when no name matches.
		return categorymembers.toArray(new String[categorymembers.size()]);
	}
}
