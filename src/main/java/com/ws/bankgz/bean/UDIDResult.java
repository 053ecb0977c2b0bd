/*
 * Holds an ID card recognition answer. Gson fills its fields by name, so the names must match the
 * answer's keys. It is Serializable so it can travel in an Intent. The result and order fields are
 * read-only, while the card fields also have setters, so they can be changed after parsing.
 */
package com.ws.bankgz.bean;

import java.io.Serializable;

/**
 * The identity SDK's ID card recognition answer, parsed by Gson; passed between screens.
 */
public class UDIDResult implements Serializable {
    /**
     * A key with no matching field is ignored, and a field with no matching key stays null.
     */
    private String ret_code;
    private String ret_msg;
    private String oid_authorder;
    private String id_name;
    private String id_no;
    private String addr_card;
    private String branch_issued;
    private String date_birthday;
    private String flag_sex;
    private String start_card;
    private String state_id;
    private String url_frontcard;
    private String url_backcard;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public String getOid_authorder() {
        return oid_authorder;
    }

    public String getId_name() {
        return id_name;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getAddr_card() {
        return addr_card;
    }

    public void setAddr_card(String addr_card) {
        this.addr_card = addr_card;
    }

    public String getBranch_issued() {
        return branch_issued;
    }

    public void setBranch_issued(String branch_issued) {
        this.branch_issued = branch_issued;
    }

    public String getDate_birthday() {
        return date_birthday;
    }

    public void setDate_birthday(String date_birthday) {
        this.date_birthday = date_birthday;
    }

    public String getFlag_sex() {
        return flag_sex;
    }

    public void setFlag_sex(String flag_sex) {
        this.flag_sex = flag_sex;
    }

    public String getStart_card() {
        return start_card;
    }

    public void setStart_card(String start_card) {
        this.start_card = start_card;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getUrl_frontcard() {
        return url_frontcard;
    }

    public String getUrl_backcard() {
        return url_backcard;
    }
}
