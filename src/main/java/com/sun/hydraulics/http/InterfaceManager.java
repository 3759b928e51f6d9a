/*
 * Holds app-wide constants: web page addresses, the API base address, and a set of versioned file
 * names. Each file name joins a topic prefix, the shared version string and an extension, with
 * English variants inserting "_en" before ".xml". Changing version therefore renames every one of
 * these files at once, and changing Office_website_Url moves productUrl and whereToBuyUrl with it.
 */
package com.sun.hydraulics.http;

public class InterfaceManager {
	/**
	 * Used only as the suffix in the *_FILE_NAME constants below, for example CATEGORY_FILE_NAME
	 * is "category_" + version + ".xml".
	 */
	public static final String version="20191205142030";

	public static final String Office_website_Url =  "https://www.vendor.example";
	public static final String URL_AGREEMENT = "https://app.vendor.example/public/portal/agreement/index/type/1";
	public static final String URL_PRIVACY = "https://app.vendor.example/public/portal/agreement/index/type/2";
	/** Base of every API call; the JVM system property hydraulics.baseURL (ending in "/") overrides it. */
	public static final String baseURL = System.getProperty("hydraulics.baseURL", "https://app.vendor.example/api/public/");
	public static final String productUrl = Office_website_Url+"/zh/model/";
	public static final String whereToBuyUrl = Office_website_Url+"/zh/distributors";

	/**
	 * Each pair differs only by "_en": "category_" + version + "_en.xml" is the English twin of
	 * "category_" + version + ".xml".
	 */
	public static final String CATEGORY_FILE_NAME = "category_" + InterfaceManager.version +".xml";
	public static final String CATEGORY_EN_FILE_NAME = "category_" + InterfaceManager.version +"_en.xml";
	public static final String TOPICS_FILE_NAME = "topics_" + InterfaceManager.version +".xml";
	public static final String TOPICS_EN_FILE_NAME = "topics_" + InterfaceManager.version +"_en.xml";
	public static final String PRODUCT_FILE_NAME = "product_" + InterfaceManager.version +".xml";
	public static final String PRODUCT_EN_FILE_NAME = "product_" + InterfaceManager.version +"_en.xml";
	public static final String NEWS_FILE_NAME = "news_" + InterfaceManager.version +".xml";
	public static final String NEWS_EN_FILE_NAME = "news_" + InterfaceManager.version +"_en.xml";
	public static final String SETTING_FILE_NAME = "setting_" + InterfaceManager.version +".xml";
	public static final String SETTING_EN_FILE_NAME = "setting_" + InterfaceManager.version +"_en.xml";
}
