package com.ixraren.ottplayer.data.bean;

import java.util.List;
import java.util.Map;

/**
 * The phases of a variety show's episodes (VarietyUtils.calPhase): its years newest first, the
 * months of each year, and the index of the first episode of each year and month ("" + year +
 * month, in Date.getYear/getMonth form).
 */
public class VarietyPhasesBean {
    public List<String> years;
    public Map<String, List<String>> years_months;
    public Map<String, Integer> programIndex;
}
