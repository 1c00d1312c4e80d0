/*
 * Holds a list of entries, each with a title, two start and end time pairs, a days list, a uname
 * list and a uid string, all stored without parsing or validation.
 */
package com.lanrefen.gusilu.bean;

import java.util.List;

public class AlarmBean {

    /**
     * Null until setList is called. getList returns the stored list itself, so changes made
     * through it show up here.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Field names keep snake_case and numeric suffixes, so any mapping that binds by field name
     * depends on these exact spellings. start_time1/end_time1 and start_time2/end_time2 are two
     * separate time pairs.
     */
    public static class ListBean {
        private String title;
        private String start_time1;
        private String end_time1;
        private String start_time2;
        private String end_time2;
        private List<String> days;
        private List<String> uname;
        private String uid;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStart_time1() {
            return start_time1;
        }

        public void setStart_time1(String start_time1) {
            this.start_time1 = start_time1;
        }

        public String getEnd_time1() {
            return end_time1;
        }

        public void setEnd_time1(String end_time1) {
            this.end_time1 = end_time1;
        }

        public String getStart_time2() {
            return start_time2;
        }

        public void setStart_time2(String start_time2) {
            this.start_time2 = start_time2;
        }

        public String getEnd_time2() {
            return end_time2;
        }

        public void setEnd_time2(String end_time2) {
            this.end_time2 = end_time2;
        }

        public List<String> getDays() {
            return days;
        }

        public void setDays(List<String> days) {
            this.days = days;
        }

        public List<String> getUname() {
            return uname;
        }

        public void setUname(List<String> uname) {
            this.uname = uname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

}
