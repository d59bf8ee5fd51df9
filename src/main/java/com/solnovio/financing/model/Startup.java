/*
 * Data model for a startup profile, held as public fields and extending EntityView, with getters
 * that filter or pick from its lists. The member and role getters scan members or roles in order
 * into a new list, and return null rather than an empty list when the source list is null or
 * empty. The media getters read productMedia in order to choose a cover image, a video cover
 * image, a video link or the photos. No getter changes the fields it reads.
 */
package com.solnovio.financing.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public class Startup extends EntityView {
    public Pattern pattern;

    public long   id;
    public String name;
    public String companyName;
    public String logo;
    public Integer degree;
    public Integer size;
    public String fundStage;
    public Const.FundState fundState;
    public String stageDesc;
    public String companyDesc;
    public String concept;
    public String product;
    public String website;
    public String technology;
    public String strategy;
    public String metrics;
    public boolean hidden;
    public boolean nearby;
    public Boolean community;
    public String relation;
    public String storyUrl;
    public String story;
    public String cover;
    public Integer completeness;
    public Long createdAt;

    public String address;
    public int    pbp;
    public String wechat;
    public String weibo;
    public int    pfund;
    public String plan;

    public Camp   camp;
    public Raising raising;
    public Integer credit;
    public Tag    residence;

    public Const.StartupType          type;
    public Const.StartupStage         stage;

    public int           portfolioCount;
    public String        portfolioSummary;
    public StartupStatistic    statistic;
    public int                 memberCount;
    public List<Milestone>     milestones;
    public List<User>          intros;
    public List<Traction>      tractions;
    public List<Role>          roles;
    public List<Startup>       relevants;
    public List<Role>          members;
    public List<Role>          founders;
    public List<Role>          investors;
    public List<Role>          customers;
    public List<User>          followers;
    public List<Spot>          spots;
    public List<Tag>           tags;
    public List<Long>          operatorIds;

    public List<Media>         productMedia;
    public List<Media>         planMedia;
    public List<Media>         tracMedia;
    public List<Address>       addrs;

    /**
     * Set for every instance, so code holding a mixed EntityView list can tell this entry is a
     * startup; User sets its own model field the same way.
     */
    public Const.EntityType model = Const.EntityType.Startup;

    /**
     * Keeps each member whose role equals any of the given types, in member order. If members is
     * non-empty and no types are passed, the result is an empty list, not null.
     */
    public List<Role> getMembersByTypes(Const.RoleType... types) {
        List<Role> ret = null;
        if (members != null && members.size() != 0) {
            ret = new ArrayList<>();
            for (Role r : members)
                if (ArrayUtils.contains(types, r.role))
                    ret.add(r);
        }
        return ret;
    }

    public List<Role> getMembersByType(Const.RoleType t) {
        List<Role> ret = null;
        if (members != null && members.size() != 0) {
            ret = new ArrayList<>();
            for (Role role : members) {
                if (role.role == t) ret.add(role);
            }
        }
        return ret;
    }

    /**
     * Keeps only members backed by a stored entity. A role is skipped when its member is null, a
     * User with a null or zero id, or a Startup with id 0; members of any other type pass.
     * Example: members for user id 5, user id 0 and a null member give only the first.
     */
    public List<Role> getRegistedMembers() {
        List<Role> ret = null;
        if (members != null && members.size() != 0) {
            ret = new ArrayList<>();
            for (Role member : members) {
                if (member.member == null) continue;
                if (member.member instanceof User && (((User)member.member).id == null || ((User)member.member).id == 0)) continue;
                if (member.member instanceof Startup && ((Startup)member.member).id == 0) continue;
                ret.add(member);
            }
        }
        return ret;
    }

    /**
     * Returns a new list holding the same Role objects, so adding to or removing from it leaves
     * members unchanged.
     */
    public List<Role> getMembers() {
        List<Role> ret = null;
        if (members != null && members.size() != 0) {
            ret = new ArrayList<>();
            for (Role role : members) {
                ret.add(role);
            }
        }
        return ret;
    }

    /**
     * Order of choice: a non-null cover field, then the first Photo flagged as cover, then the
     * first Photo, then null. Example: photos B, A(cover) give A; photos B, C give B; only videos
     * give null.
     */
    public String getCoverUrl() {
        if (this.cover != null) return this.cover;
        else if (productMedia != null && productMedia.size() > 0) {
            String noCoverPic = null;
            for (Media media : productMedia) {
                if (media.type == Const.MediaType.Photo) {
                    // media.cover is a Boolean, so the null check keeps a missing flag from being
                    // unboxed.
                    if (media.cover != null && media.cover) return media.link;
                    else if (noCoverPic == null) noCoverPic = media.link;
                }
            }
            return noCoverPic;
        } else return null;
    }

    /**
     * Counts only Photo media. It returns the first unflagged photo when some photo is flagged
     * cover or there is at most one unflagged photo; otherwise it returns the second unflagged
     * photo, since with cover null getCoverUrl shows the first. Example: A(cover), B, C gives B;
     * B, C gives C; B alone gives B; A(cover) alone gives null.
     */
    public String getVideoCoverUrl() {
        String ret;
        if (productMedia != null && productMedia.size() > 0) {
            String noCoverPic = null;
            String nextNoCoverPic = null;
            boolean hasCoverPic = false;
            for (int i = 0 ; i < productMedia.size() ; i += 1) {
                Media media = productMedia.get(i);
                if (media.type == Const.MediaType.Photo) {
                    if (media.cover != null && media.cover) hasCoverPic = true;
                    else if (noCoverPic == null) noCoverPic = media.link;
                    else if (nextNoCoverPic == null) nextNoCoverPic = media.link;
                }
            }
            if (hasCoverPic || (!hasCoverPic && nextNoCoverPic == null)) ret = noCoverPic;
            else ret = nextNoCoverPic;
        } else ret = null;
        return ret;
    }

    /**
     * Returns the link of the first Video in productMedia, or null when there is none.
     */
    public String getVideoUrl() {
        if (productMedia != null && productMedia.size() > 0) {
            for (Media media : productMedia) {
                if (media.type == Const.MediaType.Video) {
                    return media.link;
                }
            }
            return null;
        } else return null;
    }

    /**
     * Unlike the other list getters, an empty productMedia gives an empty list; only a null
     * productMedia gives null.
     */
    public List<Media> getProductImage() {
        List<Media> ret = null;
        if (productMedia != null) {
            ret = new ArrayList<>();
            for (Media media : productMedia) {
                if (media.type == Const.MediaType.Photo) ret.add(media);
            }
        }
        return ret;
    }

    /**
     * Same filter as getMembersByTypes, but over roles.
     */
    public List<Role> getRoleByType(Const.RoleType... types) {
        List<Role> ret = null;
        if (roles != null && roles.size() != 0) {
            ret = new ArrayList<>();
            for (Role r : roles)
                if (ArrayUtils.contains(types, r.role))
                    ret.add(r);
        }
        return ret;
    }

    public static class Address {
        public String detail;
        public Tag    residence;
        public String geo;
    }

    public static class Camp {
        public long         id;
        public String       cost;
        public String       capital;
        public String       requirement;
        public List<String> advantages;
        public int          open;
        public int          coop;
        public int          invest;
        public int          free;
        public boolean      applied;
    }
}
