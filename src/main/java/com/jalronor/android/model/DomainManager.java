/*
 * Ranks candidate server domains by configured priority plus observed request outcomes, and
 * rewrites a url into one copy per ranked domain or per domain of a CDN group. getDomainList
 * registers the backup and proxy domains from AppSettings in a shared map. onUrlSuccess and
 * onUrlFailed feed outcomes into those registered entries, and convertUrl uses the ranked list to
 * rewrite a url. One singleton holds the map, which is locked on every lookup.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DomainManager {
	private static DomainManager instance = new DomainManager();
	public static DomainManager getInstance() {
		return instance;
	}
	
	private HashMap<String, DomainExperence> domainExperiences = new HashMap<String, DomainExperence>();
	/**
	 * Outcomes are recorded only while Utility.ACTIVATED is set, and only for domains already
	 * registered by getDomainList, since this lookup creates no entries. Any Throwable is
	 * swallowed, so reporting never throws to the caller.
	 */
	public void onUrlSuccess(String url) { 
		if(Utility.ACTIVATED) {		
			try {
				DomainExperence de = getExperience(Utility.getDomain(url), false);
				if(de != null) {
					de.onSuccess();
				}
			} catch(Throwable e) {
				
			}
		}
	}
	
	public void onUrlFailed(String url) {
		if(Utility.ACTIVATED) {
			try {
				DomainExperence de = getExperience(Utility.getDomain(url), false);
				if(de != null) {
					de.onFail();
				}
			} catch(Throwable e) {
				
			}
		}
	}
	
	public ArrayList<String> getDomainList() {
		ArrayList<DomainExperence> sortados = new ArrayList<DomainExperence>();
		// Proxies get default scores that fall by 5 from 15, or from 20 when the backup is empty.
		// With a backup and proxies "a,b", the bonuses are backup 20, a 15 and b 10. A domain
		// repeated in the list keeps the last bonus and appears twice.
		int initialScore = 20;
		
		String backup = AppSettings.getServerDomain2();
		DomainExperence de = getExperience(backup, true);
		if(de != null) {
			de.setDefaultScore(20);
			initialScore = 15;
			sortados.add(de);
		}
		
		String negotiated = AppSettings.getServerProxyList();
		if(!Utility.stringIsEmpty(negotiated)) {
			String[] negociados = negotiated.split(",");
			for(int i = 0; i < negociados.length; i++) {
				de = getExperience(negociados[i].trim(), true);
				if(de != null) {
					de.setDefaultScore(initialScore);
					initialScore -= 5;
					sortados.add(de);
				}
			}
		}
		
		// Sorts by total score, highest first. Collections.sort is stable, so equal scores keep
		// the configured order.
		Collections.sort(sortados, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return ((DomainExperence)rhs).getScore() - ((DomainExperence)lhs).getScore();
			}
		});
		
		ArrayList<String> result = new ArrayList<String>();
		for(DomainExperence servidor : sortados) {
			result.add(servidor.getDomian());
		}		
		
		// With nothing registered, the backup value is returned alone, even when it is empty.
		if(result.size() == 0) {
			result.add(backup);
		}	
		
		return result;
	}

	/**
	 * Empty domains are never stored. Lookup and creation happen under the map lock, so concurrent
	 * callers share one entry per domain.
	 */
	private DomainExperence getExperience(String domain, boolean autoCreate) {
		if(Utility.stringIsEmpty(domain)) {
			return null;
		}
		
		DomainExperence de = null;
		synchronized (domainExperiences) {
			de = domainExperiences.get(domain);
			if(de == null && autoCreate) {
				de = new DomainExperence(domain);
				domainExperiences.put(domain, de);
			}
		}
		
		return de;
	}
	
	/**
	 * Needs at least two ranked domains and a url whose extracted domain is among them and appears
	 * between slashes. Every such occurrence is replaced by each ranked domain in turn, so the
	 * result includes the original url at its domain's rank. With the list [b, a] and a url
	 * holding /a/, it returns the /b/ form, then the /a/ form.
	 */
	public ArrayList<String> convertUrl(String url) {
		if(Utility.stringIsEmpty(url)) {
			return null;
		}
		
		ArrayList<String> domains = getDomainList();
		if(domains == null || domains.size() < 2) {
			return null;
		}
		
		String domain = Utility.getDomain(url);
		if(!Utility.stringIsEmpty(domain) && domains.contains(domain)) {
			if(url.contains("/" + domain + "/")) {
				ArrayList<String> result = new ArrayList<String>();
				for(String one : domains) {
					result.add(url.replace("/" + domain + "/", "/" + one + "/"));
				}
				return result;
			}
		}
		
		return null;
	}
	
	public ArrayList<String> convertCDNUrl(String url) {
		if(Utility.stringIsEmpty(url)) {
			return null;
		}
		
		ArrayList<ArrayList<String>> allList = new ArrayList<ArrayList<String>>();
		String cdnDomain = AppSettings.getCdnDomain();
		if(!Utility.stringIsEmpty(cdnDomain)) {
			// The CDN setting is a ';'-separated list of groups, each a ','-separated list of
			// domains. "a,b;c" gives groups [a, b] and [c], and blank entries are dropped.
			String[] group = cdnDomain.split(";");
			for(String line : group) {
				line = line.trim();
				if(!Utility.stringIsEmpty(line)) {
					String[] trueGroup = line.split(",");
					ArrayList<String> trueGroupList = new ArrayList<String>();
					for(String trueLine : trueGroup) {
						trueLine = trueLine.trim();
						if(!Utility.stringIsEmpty(trueLine)) {
							trueGroupList.add(trueLine);
						}
					}
					
					allList.add(trueGroupList);
				}
			}
		}
		
		// The first group that can rewrite the url wins. A group with only one domain never can.
		for(ArrayList<String> cdnServers : allList) {
			ArrayList<String> result = convertUrlToDomains(url, cdnServers);
			if(result != null) {
				return result;
			}
		}
		
		return null;
	}
	
	/**
	 * Applies the same rewrite rule as convertUrl to an explicit domain list.
	 */
	private static ArrayList<String> convertUrlToDomains(String url, ArrayList<String> domains) {		
		if(domains == null || domains.size() < 2) {
			return null;
		}
		
		String domain = Utility.getDomain(url);
		if(!Utility.stringIsEmpty(domain) && domains.contains(domain)) {
			if(url.contains("/" + domain + "/")) {
				ArrayList<String> result = new ArrayList<String>();
				for(String one : domains) {
					result.add(url.replace("/" + domain + "/", "/" + one + "/"));
				}
				return result;
			}
		}
		
		return null;
	}
}
