/*
 * Abstract description of a downloadable asset by type, id, version, dependencies and signed URL.
 */
package com.taldaro.asset;

public abstract class Asset {
    public abstract String type();

    public abstract String id();

    public abstract int version();

    public abstract String getDependencies();

    public abstract String getSignedURL();
}
