/*
 * Holds the reply shapes as static nested beans, one per call, each with public setters that the
 * JSON parser fills. A key missing from the reply leaves its field at the Java default: null for
 * strings, lists and nested beans, and 0 for int fields. Readers therefore check for null before
 * use. BaseResponsBean wraps a reply and carries its payload as text in result, which must be
 * parsed a second time to reach the fields of a payload bean.
 */
package com.welterex.android.bean;

import java.util.List;

/**
 * 接口返回数据实体. Every bean is filled by fastjson by field name, so each one needs a public
 * no-argument constructor and a setter for every field it reads.
 */
public class ApiResponseBean {

    /**
     * 接口域名
     */
    public static class WayBean {
        /**
         * The domain is kept exactly as sent. This bean adds no scheme or path and does no
         * checking.
         */
        private String domainName;

        public WayBean() {
        }

        public String getDomainName() {
            return domainName;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }
    }

    /**
     * 登录/注册返回. The bean is saved back as JSON, so saveTime also has a getter.
     */
    public static class LoginBean {
        /**
         * A reply without a sessionId key still parses, and the field is then null.
         */
        private String sessionId;
        /** 保存时间, System.currentTimeMillis() as a string */
        private String saveTime;

        public LoginBean() {
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSaveTime() {
            return saveTime;
        }

        /**
         * The string must be parsed before use, for example with Long.parseLong(saveTime). If
         * "1000" was saved and the current time is 61000, the login is 60000 ms (one minute) old.
         * A null saveTime makes that parse throw NumberFormatException.
         */
        public void setSaveTime(String saveTime) {
            this.saveTime = saveTime;
        }
    }

    /**
     * 验证码
     */
    public static class VerifyCodeBean {
        /**
         * Kept as a string, so a code such as "012345" keeps the leading zero that an int field
         * would drop.
         */
        private String wechatVerifyCode;

        public VerifyCodeBean() {
        }

        public String getWechatVerifyCode() {
            return wechatVerifyCode;
        }

        public void setWechatVerifyCode(String wechatVerifyCode) {
            this.wechatVerifyCode = wechatVerifyCode;
        }
    }

    /**
     * 通用返回. All fields are strings; a JSON object in result arrives as its JSON text.
     */
    public static class BaseResponsBean {
        /**
         * success and fail are strings, not booleans, so a check compares them with the text the
         * server sends. A reply missing either key leaves it null, so put the constant first, as
         * in constant.equals(getSuccess()), to avoid a NullPointerException.
         */
        private String success;
        private String fail;
        private String result;
        private String msgCode;
        private String msgContent;

        public BaseResponsBean() {
        }

        public String getSuccess() {
            return success;
        }

        public void setSuccess(String success) {
            this.success = success;
        }

        public String getFail() {
            return fail;
        }

        public void setFail(String fail) {
            this.fail = fail;
        }

        /**
         * To read a nested payload, parse this text again into the bean for that call, for example
         * MessageListBean. When the key is missing this returns null, which must be checked before
         * that second parse.
         */
        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }
    }

    /**
     * 首页 banner. interval is in seconds.
     */
    public static class HeaderImageBean {
        /**
         * A missing interval key leaves 0. A value of 5 means five seconds, so the delay in
         * milliseconds is 5 * 1000 = 5000.
         */
        private int interval;
        /**
         * Null, not an empty list, when the reply has no headurls key. The URLs keep the order of
         * the JSON array.
         */
        private List<String> headurls;

        public HeaderImageBean() {
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public List<String> getHeadurls() {
            return headurls;
        }

        public void setHeadurls(List<String> headurls) {
            this.headurls = headurls;
        }
    }

    /**
     * 首页文章标题
     */
    public static class HomeArticleTitle {
        private String title;

        public HomeArticleTitle() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 首页文章列表
     */
    public static class HomeArticleBean {
        /**
         * Null when the reply has no articles key. ABaseAdapter.addList accepts null and then
         * shows an empty list.
         */
        private List<Articles> articles;

        public HomeArticleBean() {
        }

        public List<Articles> getArticles() {
            return articles;
        }

        public void setArticles(List<Articles> articles) {
            this.articles = articles;
        }

        /**
         * One article row with three plain strings. contentUrl is neither checked nor resolved
         * here.
         */
        public static class Articles {
            private String head;
            private String outline;
            private String contentUrl;

            public Articles() {
            }

            public String getHead() {
                return head;
            }

            public void setHead(String head) {
                this.head = head;
            }

            public String getOutline() {
                return outline;
            }

            public void setOutline(String outline) {
                this.outline = outline;
            }

            public String getContentUrl() {
                return contentUrl;
            }

            public void setContentUrl(String contentUrl) {
                this.contentUrl = contentUrl;
            }
        }
    }

    /**
     * 消息列表. The page indexes are kept as the strings the server sends.
     */
    public static class MessageListBean {
        /**
         * Each index must be parsed before any arithmetic; for example, Integer.parseInt("2")
         * gives 2. A missing key leaves null, and Integer.parseInt(null) throws
         * NumberFormatException.
         */
        private String curIndex;
        private String lastIndex;
        private String nextIndex;
        /**
         * Null, not an empty list, when the page has no items key.
         */
        private List<Items> items;

        public MessageListBean() {
        }

        public String getCurIndex() {
            return curIndex;
        }

        public void setCurIndex(String curIndex) {
            this.curIndex = curIndex;
        }

        public String getLastIndex() {
            return lastIndex;
        }

        public void setLastIndex(String lastIndex) {
            this.lastIndex = lastIndex;
        }

        public String getNextIndex() {
            return nextIndex;
        }

        public void setNextIndex(String nextIndex) {
            this.nextIndex = nextIndex;
        }

        public List<Items> getItems() {
            return items;
        }

        public void setItems(List<Items> items) {
            this.items = items;
        }

        public static class Items {
            private String recordId;
            private String msgHeader;
            /**
             * Kept as the server's text. No date parsing happens in this bean, so sorting by time
             * means parsing this value first.
             */
            private String sentSuccessTime;

            public Items() {
            }

            public String getRecordId() {
                return recordId;
            }

            public void setRecordId(String recordId) {
                this.recordId = recordId;
            }

            public String getMsgHeader() {
                return msgHeader;
            }

            public void setMsgHeader(String msgHeader) {
                this.msgHeader = msgHeader;
            }

            public String getSentSuccessTime() {
                return sentSuccessTime;
            }

            public void setSentSuccessTime(String sentSuccessTime) {
                this.sentSuccessTime = sentSuccessTime;
            }
        }
    }

    /**
     * 消息详情
     */
    public static class MessageDetailBean {
        /**
         * These fields come from the detail payload. msgContent here is separate from the field of
         * the same name in BaseResponsBean, because each bean is filled from its own JSON object.
         */
        private String sentSuccessTime;
        private String orderNum;
        private String buildingName;
        private String msgContent;

        public MessageDetailBean() {
        }

        public String getSentSuccessTime() {
            return sentSuccessTime;
        }

        public void setSentSuccessTime(String sentSuccessTime) {
            this.sentSuccessTime = sentSuccessTime;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public void setBuildingName(String buildingName) {
            this.buildingName = buildingName;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }
    }

    /**
     * 个人中心
     */
    public static class MyCenterBean {
        /**
         * Each part is null when its key is missing, so getMyAccount() needs a null check before
         * calling getUserName() on it.
         */
        private MyAccount myAccount;
        private MyBase myBase;

        public MyCenterBean() {
        }

        public MyAccount getMyAccount() {
            return myAccount;
        }

        public void setMyAccount(MyAccount myAccount) {
            this.myAccount = myAccount;
        }

        public MyBase getMyBase() {
            return myBase;
        }

        public void setMyBase(MyBase myBase) {
            this.myBase = myBase;
        }

        public static class MyAccount {
            private String userName;
            private String mobile;
            private String referenceCode;
            private String headImgUrl;
            private String userId;

            public MyAccount() {
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getReferenceCode() {
                return referenceCode;
            }

            public void setReferenceCode(String referenceCode) {
                this.referenceCode = referenceCode;
            }

            public String getHeadImgUrl() {
                return headImgUrl;
            }

            public void setHeadImgUrl(String headImgUrl) {
                this.headImgUrl = headImgUrl;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }

        /**
         * Only company is read. Any other key in this object has no field to fill.
         */
        public static class MyBase {
            private String company;

            public MyBase() {
            }

            public String getCompany() {
                return company;
            }

            public void setCompany(String company) {
                this.company = company;
            }
        }
    }

    /**
     * 融云 token
     */
    public static class RCTokenBean {
        /**
         * The token is kept as received, with no format check. It is null when the reply has no
         * token key.
         */
        private String token;

        public RCTokenBean() {
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
