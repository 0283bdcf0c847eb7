/*
 * Language option built from AudioLang data, where equality and hashing depend on langcode alone.
 * Two entries with the same code therefore match in sets and lists whatever their name or video
 * id.
 */
package com.youku.player.entity;

import com.youku.upsplayer.module.AudioLang;

import java.util.ArrayList;

public class LanguageBean {
	public String lang,langcode,videoid,langid;
	public boolean isplay;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((langcode == null) ? 0 : langcode.hashCode());
		result = prime * result + ((langcode == null) ? 0 : langcode.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LanguageBean other = (LanguageBean) obj;
		// Two null langcodes count as equal, which matches hashCode giving 0 for null.
		if (langcode == null) {
			if (other.langcode != null)
				return false;
		} else if (!langcode.equals(other.langcode))
			return false;
		return true;
	}
	
	/**
	 * Copies lang, langcode and vid from each non-null AudioLang and skips nulls, leaving langid
	 * and isplay at their defaults. A null array gives an empty list, not null.
	 */
	public static ArrayList<LanguageBean> convertLanguage(AudioLang[] langs) {
	    ArrayList<LanguageBean> languageList = new ArrayList<LanguageBean>();
	    
	    if (langs != null) {
	        LanguageBean languageBean;
	        for (AudioLang lang : langs) {
	            if (lang != null) {
	                languageBean = new LanguageBean();
	                languageBean.lang = lang.lang;
	                languageBean.langcode = lang.langcode;
	                languageBean.videoid = lang.vid;
	                languageList.add(languageBean);
	            }
	        }
	    }
	    
	    return languageList;
	}
}
