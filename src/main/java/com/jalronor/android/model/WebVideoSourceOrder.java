/*
 * Ranks web video sources by two comma-separated orderings read from AppSettings, each with a
 * string-resource default: a site order and a "site_definition" source order. initData parses them
 * into static maps guarded by the class lock. getSourceIndex and getVdRange turn a source's site
 * name and definition into a rank where lower is preferred and 9999 means unranked. The public
 * getPlaySource* methods narrow a candidate list and pass it to getPlaySource, which tries
 * non-partner sources before partner ones through pickSource. Until initData has filled the maps,
 * every index is 9999 and every range is (-1, -1).
 */
package com.jalronor.android.model;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.partner.PartnerRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WebVideoSourceOrder {

    /**
     * Maps each full "site_vd" config entry to its position among the valid entries.
     */
    private static HashMap<String, Integer> sourceIndexMap = new HashMap();
    /**
     * Keyed by merged definition; holds the (lowest, highest) source-order positions for that
     * definition. After initData, the lowest position is widened to include every lower
     * definition.
     */
    private static SparseArray<Pair<Integer, Integer>> vdRangeMap = new SparseArray();
    private static HashMap<String, Integer> siteIndexMap = new HashMap();
    /**
     * The config strings last parsed; a section is rebuilt only when its config text differs from
     * these.
     */
    private static String lastSourceConfig = null;
    private static String lastSiteConfig = null;

    /**
     * With force false, both sections reread their config; with force true, a section rereads only
     * while its maps are empty. In either case nothing is rebuilt when the config is empty or
     * unchanged, so the existing maps stay in use.
     */
    public static synchronized void initData(boolean force) {
        Context context = Utility.getContext();
        if (context == null) return;

        if (!force || siteIndexMap.size() <= 0) {
            String config = AppSettings.getConfig("webvideositeorder", context.getString(R.string.webvideosite_order));
            if (!Utility.stringIsEmpty(config) && !config.equals(lastSiteConfig)) {
                lastSiteConfig = config;
                siteIndexMap.clear();
                // Trimmed, non-empty names get consecutive indexes: "a, b,,c" gives a=0, b=1, c=2.
                // A repeated name keeps its later index.
                String[] siteNames = config.split(",");
                if (siteNames != null) {
                    int order = 0;
                    for (String siteName : siteNames) {
                        siteName = siteName.trim();
                        if (Utility.stringIsEmpty(siteName)) continue;
                        siteIndexMap.put(siteName, order++);
                    }
                }
            }
        }

        if (!force || sourceIndexMap.size() <= 0 || vdRangeMap.size() <= 0) {
            String config = AppSettings.getConfig("webvideosourceorder", context.getString(R.string.webvideosource_order));
            if (!Utility.stringIsEmpty(config) && !config.equals(lastSourceConfig)) {
                String[] sources = config.split(",");
                if (sources == null) return;
                lastSourceConfig = config;
                sourceIndexMap.clear();
                vdRangeMap.clear();
                int order = 0;
                ArrayList<Integer> vds = new ArrayList();
                for (String source : sources) {
                    source = source.trim();
                    if (Utility.stringIsEmpty(source)) continue;
                    // Only entries with exactly one underscore count. Skipped entries do not
                    // advance order, so positions stay contiguous.
                    String[] pairs = source.split("_");
                    if (pairs == null || pairs.length != 2) continue;
                    // The key is the trimmed entry text, so getSourceIndex finds it only when the
                    // number is written exactly as String.valueOf(vd).
                    sourceIndexMap.put(source, order);
                    int vd = VideoDefinition.merge(Utility.parseInt(pairs[1]));
                    Pair<Integer, Integer> vdRange = vdRangeMap.get(vd);
                    int start = -1, end = -1;
                    if (vdRange != null) {
                        start = vdRange.first;
                        end = vdRange.second;
                    }
                    // Tracks the first and last position at which this merged definition appears.
                    // The null check above means vdRange is set whenever end is already
                    // non-negative.
                    start = start < 0 ? order : Math.min(start, order);
                    end = end < 0 ? order : Math.max(vdRange.second, order);
                    vdRangeMap.put(vd, new Pair(start, end));
                    if (!vds.contains(vd)) {
                        vds.add(vd);
                    }
                    order++;
                }
                // extend each definition's range start down to the ranges of lower definitions
                Iterator iterator = vds.iterator();
                // Example: entries at positions 0 and 2 have merged definition X, and position 1
                // has Y, with X < Y. X gets (0, 2) and Y first gets (1, 1). This loop then widens
                // Y to (0, 1).
                while (iterator.hasNext()) {
                    int vd = (Integer)iterator.next();
                    Pair<Integer, Integer> vdRange = vdRangeMap.get(vd);
                    int start = vdRange.first;
                    Iterator iterator2 = vds.iterator();
                    while (iterator2.hasNext()) {
                        int vd2 = (Integer)iterator2.next();
                        if (vd2 < vd) {
                            start = Math.min(start, vdRangeMap.get(vd2).first);
                        }
                    }
                    if (start != vdRange.first) {
                        vdRangeMap.put(vd, new Pair(start, vdRange.second));
                    }
                }
            }
        }
    }

    /**
     * Returns (-1, -1) when the merged definition never appears in the source order.
     */
    private static synchronized Pair<Integer, Integer> getVdRange(int vd) {
        vd = VideoDefinition.merge(vd);
        return vdRangeMap.get(vd, new Pair(-1, -1));
    }

    /**
     * Prefers the exact "site_vd" position. Otherwise it uses the last position of the source's
     * merged definition, so an unlisted site ranks at the end of its definition's block. With no
     * usable vd it returns 9999.
     */
    private static synchronized int getSourceIndex(String siteName, int vd) {
        if (!Utility.stringIsEmpty(siteName) && vd > 0) {
            String key = siteName + "_" + String.valueOf(vd);
            Integer order = sourceIndexMap.get(key);
            if (order != null) {
                return order;
            }
        }
        if (vd > 0) {
            Pair<Integer, Integer> vdRange = getVdRange(vd);
            if (vdRange.second >= 0) {
                return vdRange.second;
            }
        }
        return 9999;
    }

    /**
     * Empty or unlisted site names rank 9999, after every configured site.
     */
    public static synchronized int getSiteIndex(String siteName) {
        if (!Utility.stringIsEmpty(siteName)) {
            Integer order = siteIndexMap.get(siteName);
            if (order != null) {
                return order;
            }
        }
        return 9999;
    }

    /**
     * Narrows the candidates to web sources whose site name matches ignoring case. getPlaySource
     * returns null only for an empty list, so the full list is used only when no site matches.
     */
    public static PlaySource getPlaySourceWithSiteName(List<PlaySource> sources, String siteName, int vd) {
        if (sources == null || sources.size() == 0) return null;
        if (!Utility.stringIsEmpty(siteName)) {
            ArrayList<PlaySource> list = new ArrayList();
            for (PlaySource source : sources) {
                if (!(source instanceof WebVideoSource)) continue;
                WebVideoSource wvs = (WebVideoSource)source;
                if (siteName.equalsIgnoreCase(wvs.getSiteName())) {
                    list.add(wvs);
                }
            }
            PlaySource ps = getPlaySource(list, siteName, vd);
            if (ps != null) return ps;
        }
        return getPlaySource(sources, siteName, vd);
    }

    /**
     * Narrows the candidates to sources with the same merged definition. As with site name, the
     * full list is used only when none match.
     */
    public static PlaySource getPlaySourceWithVD(List<PlaySource> sources, String siteName, int vd) {
        if (sources == null || sources.size() == 0) return null;
        if (vd > 0) {
            ArrayList<PlaySource> list = new ArrayList();
            for (PlaySource source : sources) {
                int sourceVd = VideoDefinition.merge(vd);
                int targetVd = VideoDefinition.merge(source.vd);
                if (sourceVd == targetVd) {
                    list.add(source);
                }
            }
            PlaySource ps = getPlaySource(list, siteName, vd);
            if (ps != null) return ps;
        }
        return getPlaySource(sources, siteName, vd);
    }

    /**
     * Keeps only non-null sources whose experience estimate exceeds 10. There is no fallback, so
     * this returns null when none qualify.
     */
    public static PlaySource getPlaySourceWithValid(List<PlaySource> sources, String siteName, int vd) {
        if (sources == null || sources.size() == 0) return null;
        ArrayList<PlaySource> list = new ArrayList();
        for (PlaySource source : sources) {
            if (source != null && source.mExperence.getEstimate() > 10L) {
                list.add(source);
            }
        }
        return getPlaySource(list, siteName, vd);
    }

    /**
     * Partner sources are separated out and tried only after the others. pickSource returns null
     * only for an empty group, so partner sources are reached only when no non-partner source is
     * present.
     */
    public static PlaySource getPlaySource(List<PlaySource> sources, String siteName, int vd) {
        if (sources == null || sources.size() == 0) return null;
        List<PlaySource> onlinesources = new ArrayList();
        List<PlaySource> offlinesources = new ArrayList();
        for (PlaySource source : sources) {
            if (PartnerRouter.isPartnerSource(source)) {
                offlinesources.add(source);
            } else {
                onlinesources.add(source);
            }
        }

        PlaySource source = pickSource(onlinesources, siteName, vd);
        if (source != null) return source;
        source = pickSource(offlinesources, siteName, vd);
        if (source != null) return source;

        return sources.get(0);
    }

    /**
     * Tries, in order, an exact site and definition match, then the best-ranked source within the
     * requested definition's range, then the same within the configured default definition's
     * range, then nearest-rank fallbacks, and finally the first source.
     */
    private static PlaySource pickSource(List<PlaySource> sources, String siteName, int vd) {
        if (sources == null || sources.size() == 0) return null;

        // Returns the first web source, in list order, whose merged definition and site name
        // (case-sensitive) both match.
        if (!Utility.stringIsEmpty(siteName) && vd > 0) {
            for (PlaySource source : sources) {
                if (!(source instanceof WebVideoSource)) continue;
                int sourceVd = VideoDefinition.merge(vd);
                int targetVd = VideoDefinition.merge(source.vd);
                if (targetVd == sourceVd && siteName.equals(((WebVideoSource)source).getSiteName())) {
                    return source;
                }
            }
        }
        // Among web sources at or below the requested merged definition, picks the lowest rank
        // inside the range. Example: range (0, 3) with ranks 5, 2 and 1 skips 5 and picks 1. On
        // equal ranks the earlier source wins.
        if (vd > 0) {
            Pair<Integer, Integer> vdRange = getVdRange(vd);
            if (vdRange.first >= 0 && vdRange.second >= 0) {
                int startIndex = -1;
                // pick the lowest index within the definition's range
                PlaySource ps = null;
                for (PlaySource source : sources) {
                    if (!(source instanceof WebVideoSource)) continue;
                    if (VideoDefinition.merge(source.vd) <= VideoDefinition.merge(vd)) {
                        int order = getSourceIndex(((WebVideoSource)source).getSiteName(), source.vd);
                        if (order >= vdRange.first && order <= vdRange.second) {
                            if (startIndex < 0) {
                                ps = source;
                                startIndex = order;
                            } else if (order < startIndex) {
                                ps = source;
                                startIndex = order;
                            }
                        }
                    }
                }
                if (ps != null) {
                    return ps;
                }
            }
        }

        // The configured definition falls back to the user's video definition setting when the
        // config holds None.
        int tvd = AppSettings.getConfigInt("config_videodefinition", VideoDefinition.VideoDefinition_None.ordinal());
        if (tvd == VideoDefinition.VideoDefinition_None.ordinal()) {
            tvd = AppSettings.getVideoDefinition().ordinal();
        }
        //检测设定的的清晰度和将要选择的清晰度是否一致
        if (vd != tvd) {
            //检测设定的清晰度是否存在
            Pair<Integer, Integer> vdRange = getVdRange(tvd);
            // Same range search as above, but against the configured definition.
            if (vdRange.first >= 0 && vdRange.second >= 0) {
                int startIndex = -1;
                PlaySource ps = null;
                for (PlaySource source : sources) {
                    if (!(source instanceof WebVideoSource)) continue;
                    if (VideoDefinition.merge(source.vd) <= VideoDefinition.merge(tvd)) {
                        int order = getSourceIndex(((WebVideoSource)source).getSiteName(), source.vd);
                        if (order >= vdRange.first && order <= vdRange.second) {
                            if (startIndex < 0) {
                                ps = source;
                                startIndex = order;
                            } else if (order < startIndex) {
                                ps = source;
                                startIndex = order;
                            }
                        }
                    }
                }
                if (ps != null) {
                    return ps;
                }
            }
            // Later steps work from the configured definition rather than the requested one.
            vd = tvd;
        }
        if (vd > 0) {
            //选择最小值，如果没有则选择最大值
            Pair<Integer, Integer> vdRange = getVdRange(vd);

            // Considers every web source regardless of definition. It takes the lowest rank
            // strictly above the range start, or if none, the highest rank strictly below the
            // range end. Example: range (2, 4) with ranks 1, 3 and 9999 picks 3. With ranks 1 and
            // 2 only, it picks 2.
            if (vdRange.first >= 0 && vdRange.second >= 0) {
                PlaySource ps = null;
                int startIndex = -1;
                for (PlaySource source : sources) {
                    if (!(source instanceof WebVideoSource)) continue;
                    int order = getSourceIndex(((WebVideoSource)source).getSiteName(), source.vd);
                    if (order > vdRange.first) {
                        if (startIndex < 0) {
                            ps = source;
                            startIndex = order;
                        } else if (order < startIndex) {
                            ps = source;
                            startIndex = order;
                        }
                    }
                }
                if (ps == null) {
                    startIndex = -1;
                    for (PlaySource source : sources) {
                        if (!(source instanceof WebVideoSource)) continue;
                        int order = getSourceIndex(((WebVideoSource)source).getSiteName(), source.vd);
                        if (order < vdRange.second) {
                            if (startIndex < 0) {
                                ps = source;
                                startIndex = order;
                            } else if (order > startIndex) {
                                ps = source;
                                startIndex = order;
                            }
                        }
                    }
                }
                if (ps != null) {
                    return ps;
                }
            }
        }
        // Reached when no ranking applies, such as when no web sources are present or the
        // definition is absent from the source order.
        return sources.get(0);
    }
}
