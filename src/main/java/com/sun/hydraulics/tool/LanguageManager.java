/*
 * Maps the language setting held by LanguageActivity to a code: "en" for English, otherwise "cn".
 */
package com.sun.hydraulics.tool;

import com.sun.hydraulics.module.setting.activity.LanguageActivity;

public class LanguageManager {

	public static String getCurrentLanguage() {
		if(LanguageActivity.isEnglish()){
			return "en";
		}
		return "cn";
	}

	public static boolean isEnglish(){
		return LanguageActivity.isEnglish();
	}
}
