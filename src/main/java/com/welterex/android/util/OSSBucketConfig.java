/*
 * Holds the content type that AliOss sets on each upload.
 */
package com.welterex.android.util;

public class OSSBucketConfig {
    /**
     * PNG图片类型
     */
    public static final String CONTENT_TYPE_PNG = "image/png";

}
