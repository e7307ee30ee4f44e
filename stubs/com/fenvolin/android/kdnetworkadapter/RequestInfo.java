package com.fenvolin.android.kdnetworkadapter;

import com.fenvolin.weishop.network.HttpMethod;

/** Stand-in for the network adapter's request description (outside code, not in the repository). */
public class RequestInfo {
    public final String url;
    public final HttpMethod httpMethod;

    private RequestInfo(Builder builder) {
        url = builder.url;
        httpMethod = builder.httpMethod;
    }

    public static class Builder {
        private String url;
        private HttpMethod httpMethod = HttpMethod.GET;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder httpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        public RequestInfo build() {
            return new RequestInfo(this);
        }
    }
}
