/*
 * Plain stand-in for the RongCloud IM SDK's customer service info: carries the nickname the
 * user is shown under in a customer service chat.
 */
package io.rong.imlib.model;

public class CSCustomServiceInfo {

    private final String nickName;

    private CSCustomServiceInfo(Builder builder) {
        this.nickName = builder.nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public static class Builder {

        private String nickName;

        public Builder() {
        }

        public Builder nickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public CSCustomServiceInfo build() {
            return new CSCustomServiceInfo(this);
        }
    }
}
