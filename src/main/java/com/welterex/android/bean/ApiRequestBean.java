/*
 * Groups the request bodies as static nested beans, one per call, each a plain holder with a
 * no-argument constructor and a getter and setter per field. A caller fills a bean with setters
 * and then serializes it. A nested bean such as Smr or SystemMessageRecord becomes a nested JSON
 * object under its parent's getter name. No field has a default value, so any field that is not
 * set stays null.
 */
package com.welterex.android.bean;

/**
 * 接口请求参数实体. Each bean is sent as JSON with JSONObject.toJSONString, so the JSON keys follow
 * the getter names.
 */
public class ApiRequestBean {

    /**
     * 消息列表
     */
    public static class MessageListBean {
        /**
         * Paging values are held as strings, so page 1 goes out as the JSON string "1", not the
         * number 1.
         */
        private String pageIndex;
        private String pageSize;
        /**
         * With setPageIndex("1"), setPageSize("10") and an Smr whose messageType is "UNREAD", the
         * body carries "pageIndex":"1", "pageSize":"10" and "smr":{"messageType":"UNREAD"}.
         */
        private Smr smr;

        public MessageListBean() {
        }

        public String getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(String pageIndex) {
            this.pageIndex = pageIndex;
        }

        public String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public Smr getSmr() {
            return smr;
        }

        public void setSmr(Smr smr) {
            this.smr = smr;
        }

        public static class Smr {
            /** READ or UNREAD */
            private String messageType;

            public Smr() {
            }

            public String getMessageType() {
                return messageType;
            }

            public void setMessageType(String messageType) {
                this.messageType = messageType;
            }
        }
    }

    /**
     * 消息详情
     */
    public static class MessageDetailBean {
        /**
         * The record id sits one level down, so the body is
         * {"systemMessageRecord":{"recordId":...}} rather than a top-level recordId.
         */
        private SystemMessageRecord systemMessageRecord;

        public MessageDetailBean() {
        }

        public SystemMessageRecord getSystemMessageRecord() {
            return systemMessageRecord;
        }

        public void setSystemMessageRecord(SystemMessageRecord systemMessageRecord) {
            this.systemMessageRecord = systemMessageRecord;
        }

        public static class SystemMessageRecord {
            private String recordId;

            public SystemMessageRecord() {
            }

            public String getRecordId() {
                return recordId;
            }

            public void setRecordId(String recordId) {
                this.recordId = recordId;
            }
        }
    }

    /**
     * 修改个人信息. The keys are "userAccount" and "userbase".
     */
    public static class UpdateBrokerBean {
        private UserAccount userAccount;
        private UserBase userbase;

        public UpdateBrokerBean() {
        }

        public UserAccount getUserAccount() {
            return userAccount;
        }

        public void setUserAccount(UserAccount userAccount) {
            this.userAccount = userAccount;
        }

        /**
         * The getter name, with its lower-case b, sets the key. Renaming it to getUserBase would
         * change the key the server receives to "userBase".
         */
        public UserBase getUserbase() {
            return userbase;
        }

        public void setUserbase(UserBase userbase) {
            this.userbase = userbase;
        }

        public static class UserAccount {
            private String headImgUrl;

            public UserAccount() {
            }

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public void setHeadImgUrl(String headImgUrl) {
                this.headImgUrl = headImgUrl;
            }
        }

        public static class UserBase {
            /**
             * company, mobile and userName go out exactly as set. No format check, such as
             * Verification.isMobile, runs in this bean.
             */
            private String company;
            private String mobile;
            private String userName;

            public UserBase() {
            }

            public String getCompany() {
                return company;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }
        }
    }
}
