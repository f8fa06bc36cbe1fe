/*
 * Produces area text (province, city, county or combinations) from rows that are loaded once from
 * area.csv into the shared areaList. The province and city settings narrow a per-instance
 * customAreaList through refillCustomAreaList, which runs on reset, in doInitLocalField and
 * whenever the city setting changes. doGenerate picks one row from that list and formats it
 * according to the area type setting. setProperty cascades resets: a new province resets the city
 * to random, and that reset refills the list, so the combos and the list stay in step.
 */
package com.norrolix.manager.service.generate.generator.impl;

import com.apifan.common.random.constant.Province;
import com.apifan.common.random.entity.Area;
import com.apifan.common.random.util.ResourceUtils;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.manager.service.generate.generator.AbstractGenerator;
import com.norrolix.sdk.generate.config.PropertyWidgetType;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class AreaGenerator extends AbstractGenerator {

	private static final Log log = LogFactory.getLog(AreaGenerator.class);

	/**
	 * areaList is static and shared by every instance; customAreaList belongs to each instance,
	 * so refilling it changes only what that instance draws from. It has no initializer: the
	 * super constructor's reset() fills it before field initializers would run.
	 */
	public static final List<Area> areaList = new ArrayList<>();
	
	public List<Area> customAreaList;

	public static final String GEN_CONF_AREA_TYPE = "areaType";
	public static final String GEN_CONF_AREA_PROVINCE = "areaProvince";
	public static final String GEN_CONF_AREA_CITY = "areaCity";

	public static final String AREA_RANDOM_PROVINCE = Messages.getMessage("manager.service.generate.generator.text.random_province");
	public static final String AREA_RANDOM_CITY = Messages.getMessage("manager.service.generate.generator.text.random_city");

	public static final String AREA_TYPE_PROVINCE_CITY_COUNTY = Messages.getMessage("manager.service.generate.generator.text.province_city_county");

	public static final String AREA_TYPE_PROVINCE_CITY = Messages.getMessage("manager.service.generate.generator.text.province_city");

	public static final String AREA_TYPE_PROVINCE = Messages.getMessage("manager.service.generate.generator.text.province");

	public static final String AREA_TYPE_CITY = Messages.getMessage("manager.service.generate.generator.text.city");

	public static final String AREA_TYPE_COUNTY = Messages.getMessage("manager.service.generate.generator.text.county");

	public static final String[] AREA_TYPE = { AreaGenerator.AREA_TYPE_PROVINCE_CITY_COUNTY,
			AreaGenerator.AREA_TYPE_PROVINCE_CITY, AreaGenerator.AREA_TYPE_PROVINCE, AreaGenerator.AREA_TYPE_CITY,
			AreaGenerator.AREA_TYPE_COUNTY };

	static {
		try {
			// Each non-empty line is split on commas into province, city, county and zip code. An
			// exception on any line, such as one with fewer than four columns, stops loading at
			// that point and is logged; rows added before it stay in areaList.
			List<String> areaLines = ResourceUtils.readLines("area.csv");
			if (CollectionUtils.isNotEmpty(areaLines)) {
				areaLines.forEach(i -> {
					if(StringUtils.isEmpty(i)) {
						return;
					}
					List<String> row = Splitter.on(",").splitToList(i);
					Area area = new Area();
					area.setProvince(row.get(0));
					area.setCity(row.get(1));
					area.setCounty(row.get(2));
					area.setZipCode(row.get(3));
					// For provinces whose name ends in 市, the first column is also stored as the
					// city and the second as the county, so these rows have the city equal to the
					// province.
					if (area.getProvince().matches(".*市$")) {
						area.setCity(row.get(0));
						area.setCounty(row.get(1));
					}
					areaList.add(area);
				});
			}
		} catch (Exception e) {
			log.error(Messages.getMessage("manager.service.generate.generator.text.area_init_hint"), e);
		}
	}

	public AreaGenerator() {
		super();
	}

	@Override
	public String getGeneratorName() {
		return "GEN_AREA";
	}

	@Override
	protected Object doGenerate() {
		// If the random pick yields null, null is returned without reading the area type.
		Area area = ResourceUtils.getRandomElement(customAreaList);
		if (area == null) {
			return null;
		}
		String province = area.getProvince();
		String city = area.getCity();
		String county = area.getCounty();
		// An area type that is not one of the five labels falls through to null.
		String genType = defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_TYPE).toString();
		if (AREA_TYPE_PROVINCE_CITY_COUNTY.equals(genType)) {
			if (province.matches(".*市$")) { // 直辖市去重，如北京市朝阳区
				return new StringBuilder(province).append(county).toString();
			}
			return new StringBuilder(province).append(city).append(county).toString();
		} else if (AREA_TYPE_PROVINCE_CITY.equals(genType)) {
			return new StringBuilder(province).append(city).toString();
		} else if (AREA_TYPE_PROVINCE.equals(genType)) {
			return province;
		} else if (AREA_TYPE_CITY.equals(genType)) {
			return city;
		} else if (AREA_TYPE_COUNTY.equals(genType)) {
			return county;
		}

		return null;
	}

	@Override
	protected void subInitKeys() {
		defaultGeneratorConfig.addKey(GEN_CONF_AREA_TYPE, AREA_TYPE_PROVINCE_CITY_COUNTY,
				Messages.getMessage("manager.service.generate.generator.text.area_type"), PropertyWidgetType.COMBO);
		defaultGeneratorConfig.addKey(GEN_CONF_AREA_PROVINCE, AREA_RANDOM_PROVINCE, AREA_TYPE_PROVINCE,
				PropertyWidgetType.COMBO);
		defaultGeneratorConfig.addKey(GEN_CONF_AREA_CITY, AREA_RANDOM_CITY, AREA_TYPE_CITY, PropertyWidgetType.COMBO);
	}

	@Override
	protected void subReset() {
		// Refilling with both random labels makes customAreaList a copy of the whole areaList.
		// This runs inside the super constructor, after the static block has already loaded
		// areaList.
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_AREA_TYPE);
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_AREA_PROVINCE);
		defaultGeneratorConfig.restoreDefaultValue(GEN_CONF_AREA_CITY);
		refillCustomAreaList(AREA_RANDOM_PROVINCE, AREA_RANDOM_CITY);
	}

	@Override
	protected boolean subWidgetEnable(String key) {
		// The province combo is disabled only for the province-only type. The city combo is
		// enabled only for the province-city-county or county types, and only once a specific
		// province is chosen.
		if (key.equals(GEN_CONF_AREA_PROVINCE)) {
			return !AREA_TYPE_PROVINCE.equals(defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_TYPE).toString());
		}
		if (key.equals(GEN_CONF_AREA_CITY)) {
			String genType = defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_TYPE).toString();
			if (AREA_TYPE_PROVINCE_CITY_COUNTY.equals(genType) || AREA_TYPE_COUNTY.equals(genType)) {
				return !defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_PROVINCE).equals(AREA_RANDOM_PROVINCE);
			}
			return false;
		}
		return true;
	}

	@Override
	protected String[] getOptions(String key) {
		if (key.equals(GEN_CONF_AREA_TYPE)) {
			return AreaGenerator.AREA_TYPE;
		}
		if (key.equals(GEN_CONF_AREA_PROVINCE)) {
			// A new array is built on each call: the random label followed by each Province name
			// in enum order.
			String[] provinces = new String[Province.values().length + 1];
			provinces[0] = AREA_RANDOM_PROVINCE;
			for (int i = 0; i < Province.values().length; i++) {
				provinces[i + 1] = Province.values()[i].getName();
			}
			return provinces;
		}
		if (key.equals(GEN_CONF_AREA_CITY)) {
			List<String> cities = new ArrayList<String>();
			cities.add(AREA_RANDOM_CITY);
			String provinceStr = defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_PROVINCE).toString();
			// Cities are taken in file order from rows whose province equals the stored value,
			// with duplicates dropped after the random-city label.
			areaList.stream().filter(area -> area.getProvince().equals(provinceStr)).map(Area::getCity).distinct()
					.forEach(cities::add);
			return cities.toArray(new String[0]);
		}
		return super.getOptions(key);
	}

	@Override
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if (GEN_CONF_AREA_TYPE.equals(key)) { // 切换区域类型时重置对应的省份或城市选择
			if (AREA_TYPE_PROVINCE.equals(value)) {
				setProperty(GEN_CONF_AREA_PROVINCE, AREA_RANDOM_PROVINCE);
			}
			if (AREA_TYPE_CITY.equals(value)) {
				setProperty(GEN_CONF_AREA_CITY, AREA_RANDOM_CITY);
			}
		}
		if (key.equals(GEN_CONF_AREA_PROVINCE)) {
			setProperty(GEN_CONF_AREA_CITY, AREA_RANDOM_CITY);
		}
		// Only a city change refills the list directly, using the current province. A province
		// change reaches this point through the city reset above.
		if (key.equals(GEN_CONF_AREA_CITY)) {
			refillCustomAreaList(defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_PROVINCE).toString(),
					value.toString());
		}

	}

	@Override
	protected void doInitLocalField() {
		refillCustomAreaList(defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_PROVINCE).toString(),
				defaultGeneratorConfig.getPropertyValue(GEN_CONF_AREA_CITY).toString());
	}

	/**
	 * Example: province X with the random city label gives every row of X, and province X with
	 * city Y gives only the rows of X whose city is Y. An empty or random province gives all rows
	 * and ignores the city.
	 */
	public void refillCustomAreaList(String province, String city) {
		customAreaList = new ArrayList<>();
		if (StringUtils.isEmpty(province) || province.equals(AreaGenerator.AREA_RANDOM_PROVINCE)) {
			customAreaList.addAll(areaList);
			return;
		}
		List<Area> tempAreaList = new ArrayList<>();
		areaList.stream().filter(area -> area.getProvince().equals(province)).forEach(tempAreaList::add);
		if(StringUtils.isEmpty(city) || city.equals(AreaGenerator.AREA_RANDOM_CITY)){
			customAreaList.addAll(tempAreaList);
		}else {
			tempAreaList.stream().filter(area -> area.getCity().equals(city)).forEach(customAreaList::add);
		}
	}

}
