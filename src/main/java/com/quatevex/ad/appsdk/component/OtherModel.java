/*
 * Holds one record of text and number fields, with a plain getter and setter for each field and no
 * logic of its own. Nothing is checked or converted on set, so nulls and any string format pass
 * straight through to whoever reads the record. No rule links one field to another, and the
 * methods can be called in any order.
 */
package com.quatevex.ad.appsdk.component;

public class OtherModel {

    /**
     * Accessor names keep this field's spelling, leading underscore included, so the pair is
     * get_id and set_id; renaming the field means renaming both methods to keep them matched.
     */
    private String _id;
    private String campaignId;//相对应的CampaignId
    /**
     * Boxed Long rather than long, so this field and task_hour stay null until set; unboxing an
     * unset value into a primitive throws NullPointerException.
     */
    private Long task_moment;
    private Long task_hour;
    /**
     * Kept as free text; no date format is parsed or enforced here.
     */
    private String task_date;
    private String mac;
    private String ip;
    private String province;
    private String city;
    private String UA;
    private String media;
    private String manufacturer;

    /**
     * Three groups of method, type and URL follow, the second and third told apart only by the _2
     * and _3 suffixes; nothing requires a group to be filled completely, so any mix of set and
     * null members can occur.
     */
    private String monitoring_method;
    private String monitoring_type;
    private String monitoring_url;

    private String monitoring_method_2;
    private String monitoring_type_2;
    private String monitoring_url_2;

    private String monitoring_method_3;
    private String monitoring_type_3;
    private String monitoring_url_3;

    private String proxy_by;


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    /**
     * Returns the stored Long object as is, which may be null if setTask_moment was never called
     * or was given null.
     */
    public Long getTask_moment() {
        return task_moment;
    }

    public void setTask_moment(Long task_moment) {
        this.task_moment = task_moment;
    }

    public Long getTask_hour() {
        return task_hour;
    }

    public void setTask_hour(Long task_hour) {
        this.task_hour = task_hour;
    }

    public String getTask_date() {
        return task_date;
    }

    public void setTask_date(String task_date) {
        this.task_date = task_date;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The field name is all upper case, so its accessors are getUA and setUA rather than a
     * camel-case pair.
     */
    public String getUA() {
        return UA;
    }

    public void setUA(String UA) {
        this.UA = UA;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMonitoring_method() {
        return monitoring_method;
    }

    public void setMonitoring_method(String monitoring_method) {
        this.monitoring_method = monitoring_method;
    }

    public String getMonitoring_type() {
        return monitoring_type;
    }

    public void setMonitoring_type(String monitoring_type) {
        this.monitoring_type = monitoring_type;
    }

    public String getMonitoring_url() {
        return monitoring_url;
    }

    public void setMonitoring_url(String monitoring_url) {
        this.monitoring_url = monitoring_url;
    }

    public String getMonitoring_method_2() {
        return monitoring_method_2;
    }

    public void setMonitoring_method_2(String monitoring_method_2) {
        this.monitoring_method_2 = monitoring_method_2;
    }

    public String getMonitoring_type_2() {
        return monitoring_type_2;
    }

    public void setMonitoring_type_2(String monitoring_type_2) {
        this.monitoring_type_2 = monitoring_type_2;
    }

    public String getMonitoring_url_2() {
        return monitoring_url_2;
    }

    public void setMonitoring_url_2(String monitoring_url_2) {
        this.monitoring_url_2 = monitoring_url_2;
    }

    public String getMonitoring_method_3() {
        return monitoring_method_3;
    }

    public void setMonitoring_method_3(String monitoring_method_3) {
        this.monitoring_method_3 = monitoring_method_3;
    }

    public String getMonitoring_type_3() {
        return monitoring_type_3;
    }

    public void setMonitoring_type_3(String monitoring_type_3) {
        this.monitoring_type_3 = monitoring_type_3;
    }

    public String getMonitoring_url_3() {
        return monitoring_url_3;
    }

    public void setMonitoring_url_3(String monitoring_url_3) {
        this.monitoring_url_3 = monitoring_url_3;
    }

    public String getProxy_by() {
        return proxy_by;
    }

    /**
     * Like every setter in the class, this stores the argument unchanged and without validation,
     * so passing null clears the field.
     */
    public void setProxy_by(String proxy_by) {
        this.proxy_by = proxy_by;
    }
}
