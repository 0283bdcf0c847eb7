/*
 * Rewrites a video url so that it points at another CDN server. The constructor sets four location
 * fields (country, province, city, isp) from config or from defaults. replaceCdnIp combines those
 * fields with the url's mmsid to build cache keys, and looks up pipe-separated IP lists in the
 * order cpti, cp, ci. It then picks a random entry that contains an IPv4 address and puts it in
 * place of the url's current IP. Any missing piece or thrown error gives an empty string instead
 * of a url.
 */
package com.belnovio.videoparser;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *       cdn替换  
 */
 public final class CdnIpReplacer
{      
	  
    private String country="";        
    private String province="";        
    private String city="";        
    private String isp="";        
    /**
     * One cache reader per instance, reused by every replaceCdnIp call.
     */
    private  RemoteCacheParser cache = new RemoteCacheParser(); // 文件缓存(检测有效期)

   
     
    /**
     * Config ipinfo must be exactly four comma-separated fields; any other count leaves all four
     * fields empty rather than using the defaults.
     */
    public CdnIpReplacer()
    {  
        // Throwable is swallowed, so a failing config read leaves the fields as they were,
        // initially empty strings.
        try
        {
            String ipinfo = com.belnovio.android.common.BaseSetting.getConfig("config_ipinfo");
            if (!Utility.stringIsEmpty(ipinfo))
            {
                // Trailing empty fields are dropped by split, so "a,b,c," gives three fields and
                // all four stay empty.
                String[] vals = ipinfo.split("\\,");
                if (vals.length == 4)
                {
                    country = vals[0];
                    province = vals[1];
                    city = vals[2];
                    isp = vals[3];
                }
            }
            else
            {
                country = "中国";
                province = "";
                city = "";
                // Defaults apply only when the config value is empty.
                isp = "联通";
            }
        }
        catch (Throwable ex)
        {                
        }
    }
      
    
    /**
     *    根据cpti,cp,ci替换
     */
    public final String replaceCdnIp(String url)
    {    
        try
        {
            String currentIp = null;
            String mmsid = null;
            
            //取得当前所用的ip
            Pattern pattern = Pattern.compile("http://([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)/");
            
            // Only the first http host written as a dotted IPv4 address and followed by a slash
            // counts; a hostname or an https url returns "".
            Matcher matcher = pattern.matcher(url);
            if (matcher!= null && matcher.find() && matcher.groupCount() > 0)
                currentIp = matcher.group(1);
            else
                return "";
  
            //获取mmsid=  
            pattern = Pattern.compile("mmsid=([^&]+)");
            matcher = pattern.matcher(url);
            // The mmsid value runs up to the next "&" or the end of the url.
            if (matcher!= null && matcher.find() && matcher.groupCount() > 0)
                 mmsid = matcher.group(1);
            if (Utility.stringIsEmpty(mmsid))
            {
                return "";
            }
            
            //优先级别别cpti>cp>ci
            String cacheKey = "letvcdn_" + MD5Util.getMD5String(String.format("cpti:%s:%s:%s:%s:mmsid:%s",country,province,city,isp,mmsid));
            String ips = cache.queryCache(cacheKey, "letvcdn:cpti");
            String[] cpti_ips = null;           
            if (!Utility.stringIsEmpty(ips))
            {
                cpti_ips = ips.split("\\|");
            }
            
            String[] cp_ips = null;
            // The ips variable is reused, so each lower tier is queried only when every higher
            // tier gave nothing.
            if(null == cpti_ips ||  cpti_ips.length == 0) // 仅当cpti列表为空、或者没有数据时候才去获取cp的ip列表
            {
                cacheKey = "letvcdn_" + MD5Util.getMD5String(String.format("cp:%s:%s:mmsid:%s",country, province,mmsid));
                ips = cache.queryCache(cacheKey, "letvcdn:cp");
                if (!Utility.stringIsEmpty(ips))
                {
                    cp_ips = ips.split("\\|");
                }    
            }        
            
            String[] ci_ips = null;
            // ci is reached only when both cpti and cp came back empty.
            if((null == cpti_ips ||  cpti_ips.length == 0) && (null == cp_ips ||  cp_ips.length == 0)) // 仅当cpti,cp列表为空、或者没有数据时候才去获取ci的ip列表
            {
                cacheKey = "letvcdn_" + MD5Util.getMD5String(String.format("ci:%s:%s:mmsid:%s",country, isp,mmsid));
                ips = cache.queryCache(cacheKey, "letvcdn:ci");
                if (!Utility.stringIsEmpty(ips))
                {
                    ci_ips = ips.split("\\|");
                }
            }
            
            // If all three lists are null, candidateIps stays null and the method falls through to
            // return "".
            String[] candidateIps = null;
            if (null != cpti_ips &&  cpti_ips.length > 0) 
            {
                candidateIps = cpti_ips;
            }
            else if (null != cp_ips &&  cp_ips.length > 0) 
            {
                candidateIps = cp_ips;
            }
            else if (null != ci_ips &&  ci_ips.length > 0) 
            {
                candidateIps = ci_ips;
            }

            if(null != candidateIps && candidateIps.length > 0)
            {
                // 提取出可用的ip 
                List<String> availableIps = new ArrayList<String>();
                // The unanchored pattern also accepts entries with extra text around the address.
                pattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
                for(int i=0; i<candidateIps.length; i++)
                {
                    String item = candidateIps[i];
                    matcher = pattern.matcher(item);
                    // find() accepts entries merely containing an IPv4 address, so the whole
                    // entry, not just the match, is substituted.
                    if (matcher!= null && matcher.find())
                    {
                        availableIps.add(item);     
                    }
                }
                // If no entry contained an address, the method returns "" rather than the
                // unchanged url.
                if(availableIps.size() > 0)
                {
                    // A new Random seeded from nanoTime picks an index from 0 to size-1; with
                    // three entries that is 0, 1 or 2.
                    String finalIp = availableIps.get(new java.util.Random(System.nanoTime()).nextInt(availableIps.size()));                    
                    // replace swaps every occurrence of the current IP in the url, not only the
                    // host.
                    url = url.replace(currentIp, finalIp);
                    // Any cips parameter is removed since it referred to the old server.
                    url = url.replaceAll("&cips=[^&]+", "");
                    return url;
                }
            }
                                      
        }
        catch (Throwable tr)
        {
            // The stack trace is printed and control falls through to the empty result.
            tr.printStackTrace();
        }
        return "";
    }
    
}
