/*
 * Base for cached Room entities: cacheExpiry is a Date stored as milliseconds through
 * DateConverter, and getMaxExpiry gives a lifetime that subclasses override.
 */
package net.solnofen.android.rest.domain.response;

import android.arch.persistence.room.TypeConverters;

import java.util.Date;

public abstract class BaseResponse {

    @TypeConverters(DateConverter.class)
    public Date cacheExpiry;

    public Date getCacheExpiry() {
        return cacheExpiry;
    }

    public long getMaxExpiry() {
        // 60000 ms times 60 is 3,600,000 ms, one hour.
        return 60000*60;
    }

    public void setCacheExpiry(Date cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }
}
