/*
 * Describes the server's JSON replies as Gson-mapped inner classes of ServerData. @SerializedName
 * binds each field to a JSON key, and a plain getter returns the parsed value unchanged. Reply
 * types such as Request, Category, History, Date, Proile, Start and Register hold scalars plus
 * lists of smaller record types, and Report and Items are shared by more than one reply. A key
 * missing from a reply leaves a reference field null and a primitive field at zero, so callers
 * must check values before using them.
 */
package com.report.submission.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Serves only as a container for the reply classes and has no fields or methods of its own. Each
 * inner class is non-static, so creating one with new in Java code needs an enclosing ServerData
 * instance.
 */
public class ServerData {

/******************************************************************************** Request */
public class Request  {
    /**
     * A reply that can carry articles, category trees, organ and status lookups, report lists and
     * the texts for the not-saved prompt all at once. Each part is filled only when its key is
     * present in the JSON, so getters for the missing parts return null.
     */
    @SerializedName("articles") List<DateArticles> articles;
    @SerializedName("categories") List<Report> categories;
    /**
     * organs and statuses are single objects keyed by numeric strings, not arrays; DataOrgans and
     * DataStatuses map them.
     */
    @SerializedName("organs") DataOrgans organs;
    @SerializedName("statuses") DataStatuses statuses;
    @SerializedName("message") String message;
    @SerializedName("not_save_report_desc") String not_save_report_desc;
    @SerializedName("not_save_report_btn") String not_save_report_btn;
    /**
     * This is an Integer rather than an int, so a reply without a status key yields null, and
     * unboxing that value directly would throw.
     */
    @SerializedName("status") Integer status;
    @SerializedName("reports") List<DateRequest> reports;


    public List<Report> getCategories() {
        return categories;
    }

    public String getNot_save_report_btn() {
        return not_save_report_btn;
    }

    public DataOrgans getOrgans() {
        return organs;
    }

    public DataStatuses getStatuses() { return statuses; }

    public String getNot_save_report_desc() {
        return not_save_report_desc;
    }

    public List<DateArticles> getArticles() {
        return articles;
    }

    public Integer getStatus() {
        return status;
    }

    public List<DateRequest> getReports() {
        return reports;
    }

    public String getMessage() {
        return message;
    }

}

    /**
     * Maps the JSON object keys "1" to "20" onto fields str_1 to str_20, because a Java field
     * cannot be named by a bare number. Gson matches fields by the annotation, so declaration
     * order does not matter. Any key outside that range is ignored during parsing.
     */
    public class DataOrgans{
        /**
         * For example, the JSON {"3":"x"} sets only str_3 to "x", and every other str_N stays
         * null.
         */
        @SerializedName("9") String str_9;
        @SerializedName("8") String str_8;
        @SerializedName("7") String str_7;
        @SerializedName("6") String str_6;
        @SerializedName("5") String str_5;
        @SerializedName("4") String str_4;
        @SerializedName("3") String str_3;
        @SerializedName("2") String str_2;
        @SerializedName("1") String str_1;
        @SerializedName("19") String str_19;
        @SerializedName("20") String str_20;
        @SerializedName("18") String str_18;
        @SerializedName("17") String str_17;
        @SerializedName("16") String str_16;
        @SerializedName("15") String str_15;
        @SerializedName("11") String str_11;
        @SerializedName("10") String str_10;
        @SerializedName("12") String str_12;
        @SerializedName("13") String str_13;
        @SerializedName("14") String str_14;

        public String getStr_6() {
            return str_6;
        }

        public String getStr_7() {
            return str_7;
        }

        public String getStr_8() {
            return str_8;
        }

        public String getStr_9() {
            return str_9;
        }

        public String getStr_11() {
            return str_11;
        }

        public String getStr_12() {
            return str_12;
        }

        public String getStr_13() {
            return str_13;
        }

        public String getStr_14() {
            return str_14;
        }

        public String getStr_15() {
            return str_15;
        }

        public String getStr_16() {
            return str_16;
        }

        public String getStr_17() {
            return str_17;
        }

        public String getStr_18() {
            return str_18;
        }

        public String getStr_19() {
            return str_19;
        }

        public String getStr_20() {
            return str_20;
        }

        public String getStr_1() {
            return str_1;
        }

        public String getStr_2() {
            return str_2;
        }

        public String getStr_3() {
            return str_3;
        }

        public String getStr_4() {
            return str_4;
        }

        public String getStr_5() {
            return str_5;
        }

        public String getStr_10() {
            return str_10;
        }
    }

    /**
     * Uses the same scheme as DataOrgans but covers only the keys "1" to "5" and "10". A reply
     * containing key "7" loses that entry, because this class has no matching field.
     */
    public class DataStatuses{

        /**
         * With {"10":"a","1":"b"}, getStr_10 returns "a", getStr_1 returns "b", and the other
         * getters return null.
         */
        @SerializedName("5") String str_5;
        @SerializedName("4") String str_4;
        @SerializedName("3") String str_3;
        @SerializedName("2") String str_2;
        @SerializedName("1") String str_1;
        @SerializedName("10") String str_10;

        public String getStr_10() {
            return str_10;
        }

        public String getStr_1() {
            return str_1;
        }

        public String getStr_2() {
            return str_2;
        }

        public String getStr_3() {
            return str_3;
        }

        public String getStr_4() {
            return str_4;
        }

        public String getStr_5() {
            return str_5;
        }
    }



    /**
     * One article record from Request.articles, holding minContent and content as separate strings
     * plus an image string. id is an Integer, so an article without an id gives null.
     */
    public class DateArticles{
    @SerializedName("id") Integer id;
    @SerializedName("title") String title;
    @SerializedName("minContent") String minContent;
    @SerializedName("content") String content;
    @SerializedName("link") String link;
    @SerializedName("image") String image;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMinContent() {
        return minContent;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}

    /**
     * One report record from Request.reports. status is kept as a String, and status_code is a
     * separate Integer, both taken straight from the JSON. category is a list of strings, while
     * cat_name is a single string.
     */
    public class DateRequest{
        @SerializedName("id") Integer id;
        @SerializedName("address") String address;
        @SerializedName("status") String status;
        @SerializedName("date2") String date2;
        @SerializedName("date1") String date1;
        @SerializedName("name") String name;
        @SerializedName("cat_name") String cat_name;
        @SerializedName("code") String code;
        /**
         * lng is declared before lat, but both map by key name, so field order here and key order
         * in the JSON do not matter.
         */
        @SerializedName("lng") String lng;
        @SerializedName("lat") String lat;
        @SerializedName("desc") String desc;
        @SerializedName("subject") String subject;
        @SerializedName("status_code") Integer status_code;
        @SerializedName("desc_admin") String desc_admin;
        @SerializedName("color") String color;
        /**
         * These lists stay null, not empty, when their key is absent, so iterate over them only
         * after a null check.
         */
        @SerializedName("files") List<String> files;
        @SerializedName("category") List<String> category;
        @SerializedName("organ") String organ;

        public String getDate1() {
            return date1;
        }

        public String getDate2() {
            return date2;
        }

        public String getCat_name() {
            return cat_name;
        }

        public Integer getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getOrgan() {
            return organ;
        }

        public List<String> getCategory() {
            return category;
        }

        public String getDesc_admin() {
            return desc_admin;
        }

        public String getColor() {
            return color;
        }

        public String getSubject() {
            return subject;
        }

        public String getDesc() {
            return desc;
        }

        public String getAddress() {
            return address;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public List<String> getFiles() {
            return files;
        }

        public String getStatus() {
            return status;
        }

        public Integer getStatus_code() {
            return status_code;
        }
    }


/******************************************************************************** Category */
public class Category {
    /**
     * A reply holding a titled category tree in categories and a list of Items under useful, with
     * useful_desc as a separate string.
     */
    @SerializedName("status") Integer status;
    @SerializedName("title") String title;
    @SerializedName("desc") String desc;
    /**
     * This uses the same Report tree as Request.categories, so code that walks one tree also works
     * on the other.
     */
    @SerializedName("categories") List<Report> categories;
    @SerializedName("useful") List<Items> useful;
    @SerializedName("useful_desc") String useful_desc;

    public Integer getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public List<Report> getCategories() {
        return categories;
    }

    public String getUseful_desc() {
        return useful_desc;
    }

    public List<Items> getUseful() {
        return useful;
    }
}

    /**
     * A category node whose children arrive as DataChilds in childes. The tree is only one level
     * deep, because DataChilds holds no further list.
     */
    public class Report {
        @SerializedName("id") Integer id;
        @SerializedName("name") String name;
        /**
         * The name childes is used in both the JSON and the Java field. If the field is renamed,
         * the annotation value must stay "childes".
         */
        @SerializedName("childes") List<DataChilds> childes;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<DataChilds> getChildes() {
            return childes;
        }
    }

    /**
     * A leaf of a Report, holding only id and name.
     */
    public class DataChilds {
        @SerializedName("id") Integer id;
        @SerializedName("name") String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

/******************************************************************************** History */
public class History {
    /**
     * A reply holding a list of DateHistory entries. status here is a primitive int, so an absent
     * key reads as 0 rather than as null, unlike in Request.
     */
    @SerializedName("message") String message;
    @SerializedName("status") int status;
    @SerializedName("histories") List<DateHistory> histories;


    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public List<DateHistory> getHistories() {
        return histories;
    }

}

    /**
     * One history entry. date and time are separate strings returned unparsed, and desc,
     * admin_desc and other_desc are independent fields, any of which may be null.
     */
    public class DateHistory {
        @SerializedName("date") String date;
        @SerializedName("time") String time;
        @SerializedName("user") String user;
        @SerializedName("desc") String desc;
        @SerializedName("admin_desc") String admin_desc;
        @SerializedName("other_desc") String other_desc;

        public String getTime() { return time; }

        public String getDate() { return date; }

        public String getUser() { return user; }

        public String getDesc() { return desc; }

        public String getAdmin_desc() {
            return admin_desc;
        }

        public String getOther_desc() {
            return other_desc;
        }
    }


/******************************************************************************** Date */
public class Date {
    /**
     * A reply describing a single report with many of the same keys as DateRequest, plus message
     * and status_message. Unlike DateRequest, it has no id, name, category or organ.
     */
    @SerializedName("cat_name") String cat_name;
    @SerializedName("code") String code;
    /**
     * status is declared as an int here but as a String in DateRequest, so code that moves values
     * between the two classes must convert them.
     */
    @SerializedName("status") int status;
    @SerializedName("date2") String date2;
    @SerializedName("date1") String date1;
    @SerializedName("message") String message;
    @SerializedName("status_message") String status_message;
    @SerializedName("subject") String subject;
    @SerializedName("desc") String desc;
    @SerializedName("desc_admin") String desc_admin;
    @SerializedName("color") String color;
    @SerializedName("address") String address;
    @SerializedName("lat") String lat;
    @SerializedName("lng") String lng;
    /**
     * files holds raw strings exactly as sent, with no URL or path handling here, and is null when
     * the key is absent.
     */
    @SerializedName("files") List<String> files;
    /**
     * status_code is an Integer next to the int status, so the two behave differently when their
     * key is absent: null versus 0.
     */
    @SerializedName("status_code") Integer status_code;

    public String getCode() { return code; }

    public String getCat_name() { return cat_name; }

    public String getDate1() { return date1; }

    public String getDate2() { return date2; }

    public String getDesc_admin() { return desc_admin; }

    public String getColor() { return color; }

    public int getStatus() { return status; }

    public String getStatus_message() { return status_message; }

    public String getSubject() { return subject; }

    public String getDesc() { return desc; }

    public String getAddress() { return address; }

    public String getLat() { return lat; }

    public String getLng() { return lng; }

    public List<String> getFiles() { return files; }

    public Integer getStatus_code() {
        return status_code;
    }

    public String getMessage() { return message; }

}


/******************************************************************************** Proile */
public class Proile {
    /**
     * A profile reply. status and age are Integers, so a missing key yields null, and all the
     * other fields are passed through as strings.
     */
    @SerializedName("status") Integer status;
    @SerializedName("name") String name;
    @SerializedName("family") String family;
    @SerializedName("age") Integer age;
    @SerializedName("gender") String gender;
    @SerializedName("phone") String phone;
    @SerializedName("address") String address;
    @SerializedName("email") String email;


    public Integer getStatus() { return status; }

    public String getName() { return name; }

    public String getFamily() { return family; }

    public Integer getAge() { return age; }

    public String getGender() { return gender; }

    public String getPhone() { return phone; }

    public String getAddress() { return address; }

    public String getEmail() { return email; }
}


/******************************************************************************** Start */
public class Start {
    /**
     * A startup reply carrying flags, update prompt texts, texts named for the home screen, button
     * labels with their colour and icon strings, and two category lists, citizen_cats and
     * staff_cats.
     */
    @SerializedName("status") Integer status;
    /**
     * updated, is_staff, is_expert and update_forced are Boolean objects, so each is null when its
     * key is absent, and unboxing a null one in a condition throws NullPointerException.
     */
    @SerializedName("updated") Boolean updated;
    @SerializedName("is_staff") Boolean is_staff;
    @SerializedName("is_expert") Boolean is_expert;
    @SerializedName("message") String message;
    @SerializedName("title") String title;
    @SerializedName("description") String description;
    @SerializedName("logo") String logo;
    @SerializedName("logo2") String logo2;
    @SerializedName("update_title") String update_title;
    @SerializedName("update_desc") String update_desc;
    @SerializedName("update_btn_cancel") String update_btn_cancel;
    @SerializedName("update_btn_success") String update_btn_success;
    @SerializedName("update_link") String update_link;
    @SerializedName("update_forced") Boolean update_forced;
    @SerializedName("name_for_menu") String name_for_menu;

    /**
     * Each element comes as a title plus colour and icon strings, for example report_me_title,
     * report_me_color and report_me_icon. They are passed through untouched, and no colour parsing
     * happens here.
     */
    @SerializedName("profile_title") String profile_title;
    @SerializedName("profile_color") String profile_color;
    @SerializedName("profile_icon") String profile_icon;
    @SerializedName("login_desc") String login_desc;
    @SerializedName("login_btn_unknown") String login_btn_unknown;
    @SerializedName("report_me_title") String report_me_title;
    @SerializedName("report_me_color") String report_me_color;
    @SerializedName("report_me_icon") String report_me_icon;
    @SerializedName("report_add_title") String report_add_title;
    @SerializedName("report_add_icon") String report_add_icon;
    @SerializedName("report_add_color") String report_add_color;
    @SerializedName("report_add_desc") String report_add_desc;
    @SerializedName("report_all_title") String report_all_title;
    @SerializedName("report_all_color") String report_all_color;
    @SerializedName("report_all_icon") String report_all_icon;
    @SerializedName("report_study_title") String report_study_title;
    @SerializedName("report_study_color") String report_study_color;
    @SerializedName("report_study_icon") String report_study_icon;
    @SerializedName("bg_header") String bg_header;
    @SerializedName("bg_body") String bg_body;

    @SerializedName("rule_title") String rule_title;
    @SerializedName("rule_desc") String rule_desc;
    @SerializedName("law_title") String law_title;
    @SerializedName("law_desc") String law_desc;

    @SerializedName("home_head") String home_head;
    @SerializedName("home_btn1_title") String home_btn1_title;
    @SerializedName("home_btn1_descriptions") String home_btn1_descriptions;
    @SerializedName("home_btn2_title") String home_btn2_title;
    @SerializedName("home_btn2_descriptions") String home_btn2_descriptions;

    @SerializedName("fire_report_id") Integer fire_report_id;
    @SerializedName("fire_report_name") String fire_report_name;

    /**
     * Both lists hold Items, the same id, name and icon record used by Category.useful.
     */
    @SerializedName("citizen_cats") List<Items> citizen_cats;
    @SerializedName("staff_cats") List<Items> staff_cats;

    @SerializedName("btn_help_title") String btn_help_title;
    @SerializedName("btn_help_descriptions") String btn_help_descriptions;

    /**
     * week and date are plain strings and are not parsed into any date type here.
     */
    @SerializedName("week") String week;
    @SerializedName("date") String date;

    @SerializedName("btn_suggest") String btn_suggest;
    @SerializedName("btn_suggest_color") String btn_suggest_color;
    @SerializedName("btn_suggest_icon") String btn_suggest_icon;
    @SerializedName("btn_fire") String btn_fire;
    @SerializedName("btn_fire_color") String btn_fire_color;
    @SerializedName("btn_fire_icon") String btn_fire_icon;
    @SerializedName("btn_referred") String btn_referred;
    @SerializedName("btn_referred_color") String btn_referred_color;
    @SerializedName("btn_referred_icon") String btn_referred_icon;
    @SerializedName("btn_destiny") String btn_destiny;
    @SerializedName("btn_destiny_color") String btn_destiny_color;
    @SerializedName("btn_destiny_icon") String btn_destiny_icon;
    @SerializedName("btn_news") String btn_news;
    @SerializedName("btn_news_color") String btn_news_color;
    @SerializedName("btn_news_icon") String btn_news_icon;
    @SerializedName("map_desc") String map_desc;


    public String getName_for_menu() {
        return name_for_menu;
    }

    public String getMap_desc() { return map_desc; }

    public String getBtn_suggest() { return btn_suggest; }

    public String getBtn_suggest_color() { return btn_suggest_color; }

    public String getBtn_suggest_icon() { return btn_suggest_icon; }

    public String getBtn_fire() { return btn_fire; }

    public String getBtn_fire_color() { return btn_fire_color; }

    public String getBtn_fire_icon() { return btn_fire_icon; }

    public String getBtn_referred() { return btn_referred; }

    public String getBtn_referred_color() { return btn_referred_color; }

    public String getBtn_referred_icon() { return btn_referred_icon; }

    public String getBtn_destiny() { return btn_destiny; }

    public String getBtn_destiny_color() { return btn_destiny_color; }

    public String getBtn_destiny_icon() { return btn_destiny_icon; }

    public String getBtn_news() { return btn_news; }

    public String getBtn_news_color() { return btn_news_color; }

    public String getBtn_news_icon() { return btn_news_icon; }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }

    public Boolean getIs_staff() {
        return is_staff;
    }

    public Boolean getIs_expert() {
        return is_expert;
    }

    public List<Items> getStaff_cats() {
        return staff_cats;
    }

    public List<Items> getCitizen_cats() {
        return citizen_cats;
    }

    public Integer getFire_report_id() {
        return fire_report_id;
    }

    public String getFire_report_name() {
        return fire_report_name;
    }

    public String getHome_btn1_title() { return home_btn1_title; }

    public String getHome_btn1_descriptions() { return home_btn1_descriptions; }

    public String getHome_btn2_title() { return home_btn2_title; }

    public String getHome_btn2_descriptions() { return home_btn2_descriptions; }

    public Boolean getUpdated() { return updated; }

    public String getHome_head() { return home_head; }

    public String getRule_title() { return rule_title; }

    public String getRule_desc() { return rule_desc; }

    public String getLaw_title() { return law_title; }

    public String getLaw_desc() { return law_desc; }

    public String getLogo2() { return logo2; }

    public String getBg_header() { return bg_header; }

    public String getBg_body() { return bg_body; }

    public String getReport_add_title() { return report_add_title; }

    public String getReport_add_icon() { return report_add_icon; }

    public String getReport_add_color() { return report_add_color; }

    public String getReport_add_desc() { return report_add_desc; }

    public String getReport_me_title() { return report_me_title; }

    public String getReport_me_color() { return report_me_color; }

    public String getReport_me_icon() { return report_me_icon; }

    public String getReport_all_title() { return report_all_title; }

    public String getReport_all_color() { return report_all_color; }

    public String getReport_all_icon() { return report_all_icon; }

    public String getReport_study_title() { return report_study_title; }

    public String getReport_study_color() { return report_study_color; }

    public String getReport_study_icon() { return report_study_icon; }

    public String getProfile_title() { return profile_title; }

    public String getProfile_color() { return profile_color; }

    public String getProfile_icon() { return profile_icon; }

    public String getLogin_desc() { return login_desc; }

    public String getLogin_btn_unknown() { return login_btn_unknown; }

    public Integer getStatus() { return status; }

    public String getUpdate_title() { return update_title; }

    public String getUpdate_desc() { return update_desc; }

    public String getUpdate_btn_cancel() { return update_btn_cancel; }

    public String getUpdate_btn_success() { return update_btn_success; }

    public String getUpdate_link() { return update_link; }

    public Boolean getUpdate_forced() { return update_forced; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getLogo() { return logo; }

    public String getMessage() { return message; }

    public String getBtn_help_title() { return btn_help_title; }

    public String getBtn_help_descriptions() {
        return btn_help_descriptions;
    }
}

    /**
     * A small id, name and icon record shared by Start.citizen_cats, Start.staff_cats and
     * Category.useful. icon is kept as a raw string.
     */
    public class Items{
        @SerializedName("id") Integer id;
        @SerializedName("name") String name;
        @SerializedName("icon") String icon;

        public String getIcon() { return icon; }

        public Integer getId() {
            return id;
        }

        public String getName() { return name; }

    }

/******************************************************************************** Register */
public class Register {
    /**
     * A registration reply carrying user_token plus several other values. Every numeric field here
     * (status, my_folder, removed and secure) is an Integer, so each may be null when its key is
     * missing.
     */
    @SerializedName("status") Integer status;
    @SerializedName("user_token") String user_token;
    @SerializedName("my_folder") Integer my_folder;
    @SerializedName("removed") Integer removed;
    @SerializedName("temp") String temp;
    @SerializedName("icon_url") String icon_url;
    @SerializedName("message") String message;
    @SerializedName("address") String address;
    @SerializedName("main") String main;
    @SerializedName("help") String help;
    @SerializedName("description") String description;
    @SerializedName("secure") Integer secure;


    public Integer getMy_folder() {
        return my_folder;
    }

    public String getAddress() { return address; }

    public String getIcon_url() {
        return icon_url;
    }

    public String getTemp() {
        return temp;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public Integer getRemoved() {
        return removed;
    }

    public String getHelp() {
        return help;
    }

    public Integer getStatus() { return status; }

    public String getMessage() { return message; }

    public Integer getSecure() { return secure; }

    public String getUser_token() { return user_token; }

}

}
