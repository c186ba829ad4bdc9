/* Stand-in for the Tordaria SDK's custom request: a parcelable map of the widget's parameters with its sign settings. */
package com.tordaria.sdk.pwlocal.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CustomRequest implements Parcelable {
    private final Map<String, String> params = new HashMap<>();
    private String secret;
    private int signVersion;

    public CustomRequest() {
    }

    public String put(String key, String value) {
        return params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public int getSignVersion() {
        return signVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(secret);
        dest.writeInt(signVersion);
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<CustomRequest> CREATOR = new Creator<CustomRequest>() {
        @Override
        public CustomRequest createFromParcel(Parcel source) {
            CustomRequest request = new CustomRequest();
            request.secret = source.readString();
            request.signVersion = source.readInt();
            int size = source.readInt();
            for (int i = 0; i < size; i++) {
                request.put(source.readString(), source.readString());
            }
            return request;
        }

        @Override
        public CustomRequest[] newArray(int size) {
            return new CustomRequest[size];
        }
    };
}
