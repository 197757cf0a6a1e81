/*
 * Holds one list row as plain mutable state that other code fills through the setters and reads
 * through the getters, with no checks, defaults or derived values of its own.
 */
package com.report.submission.model;

import java.util.List;

/**
 * One row of a list screen: a report, a proposal, a thanks or an article. active tells ItemAdapter
 * which screen a tap opens.
 */
public class Item {
    /**
     * The fields are package-private, so code in com.report.submission.model can read and write
     * them without the accessors; the ints stay 0 until set.
     */
    int active, id, status_code;
    /**
     * Every string field stays null until its setter runs, and no getter substitutes a value, so
     * callers that show these must handle null; lat and lng are kept as text, not numbers.
     */
    String subject, desc, address, status, lat, lng, color, desc_admin, code, cat_name, type, date1, date2;
    /**
     * setFiles keeps the caller's list itself, so later changes to that list show through
     * getFiles; getFiles returns null until a list is set.
     */
    List<String> files;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDesc_admin() {
        return desc_admin;
    }

    public void setDesc_admin(String desc_admin) {
        this.desc_admin = desc_admin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate1() {
        return date1;
    }

    public void setDate1(String date1) {
        this.date1 = date1;
    }

    public String getDate2() {
        return date2;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }
}
