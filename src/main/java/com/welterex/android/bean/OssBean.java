package com.welterex.android.bean;

/**
 * 阿里云 OSS STS 凭证, filled by fastjson from the "map" object of the STS response.
 */
public class OssBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Expiry as an ISO 8601 / GMT date string, for example "2026-12-17T15:00:00Z". It goes to
     * OSSFederationToken's String constructor, which parses that format.
     */
    private String expiration;
    /**
     * The same expiry in epoch seconds, compared with currentTimeMillis()/1000 by AliOss.
     */
    private long longExpiration;
    private String endPoint;
    private String bucket;

    public OssBean() {
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public long getLongExpiration() {
        return longExpiration;
    }

    public void setLongExpiration(long longExpiration) {
        this.longExpiration = longExpiration;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
