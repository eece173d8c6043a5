/*
 * Entity holding cached feed state for two feeds, social and profile, each kept as three strings:
 * ids, a paginator and a since value. CachedFeedDataDao maps each field to one column of the
 * CACHED_FEED_DATA table. The id is the primary key; it stays null until an insert assigns the row
 * id.
 */
package com.zaltebex.drawstory.model.archive.entities;

public class CachedFeedData {

    /**
     * A Long, so null can mean not yet stored; the DAO writes the generated row id here after
     * insert.
     */
    private Long id;

    /**
     * Stored as one TEXT column; this class does not parse or check its format.
     */
    private String socialFeedIds;
    private String profileFeedIds;
    private String socialFeedPaginator;
    private String profileFeedPaginator;
    private String socialFeedSince;
    private String profileFeedSince;

    /**
     * Leaves every field null, so nothing binds and every column is stored as NULL.
     */
    public CachedFeedData() {
    }

    public CachedFeedData(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that the DAO's readEntity passes in.
     */
    public CachedFeedData(Long id, String socialFeedIds, String profileFeedIds,
            String socialFeedPaginator, String profileFeedPaginator,
            String socialFeedSince, String profileFeedSince) {
        this.id = id;
        this.socialFeedIds = socialFeedIds;
        this.profileFeedIds = profileFeedIds;
        this.socialFeedPaginator = socialFeedPaginator;
        this.profileFeedPaginator = profileFeedPaginator;
        this.socialFeedSince = socialFeedSince;
        this.profileFeedSince = profileFeedSince;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSocialFeedIds() {
        return socialFeedIds;
    }

    public void setSocialFeedIds(String socialFeedIds) {
        this.socialFeedIds = socialFeedIds;
    }

    public String getProfileFeedIds() {
        return profileFeedIds;
    }

    public void setProfileFeedIds(String profileFeedIds) {
        this.profileFeedIds = profileFeedIds;
    }

    public String getSocialFeedPaginator() {
        return socialFeedPaginator;
    }

    public void setSocialFeedPaginator(String socialFeedPaginator) {
        this.socialFeedPaginator = socialFeedPaginator;
    }

    public String getProfileFeedPaginator() {
        return profileFeedPaginator;
    }

    public void setProfileFeedPaginator(String profileFeedPaginator) {
        this.profileFeedPaginator = profileFeedPaginator;
    }

    public String getSocialFeedSince() {
        return socialFeedSince;
    }

    public void setSocialFeedSince(String socialFeedSince) {
        this.socialFeedSince = socialFeedSince;
    }

    public String getProfileFeedSince() {
        return profileFeedSince;
    }

    public void setProfileFeedSince(String profileFeedSince) {
        this.profileFeedSince = profileFeedSince;
    }
}
