/*
 * Data model for a user profile, held as public fields and extending EntityView, with getters that
 * pick from its lists. getCurrentRole prefers the currentRole field over scanning roles.
 * getRoleByType filters roles by one type, and getFollowingStartups keeps only the startups among
 * followings. The two list getters return a new list, or null when the source list is null or
 * empty.
 */
package com.solnovio.financing.model;

import java.util.ArrayList;
import java.util.List;

public class User extends EntityView {
    public Long       id;
    public String     nick;
    public String     name;
    public String     photo;
    public String     cover;
    public Integer    degree;
    public String     concept;
    public String     achievement;
    public String     weibo;
    public String     description;
    public String     intro;
    public String     idCardNo;
    public Boolean    idCardNoVerified;
    public Boolean    idCardPicVerified;
    public int        completeness;
    public Long minInvestAmount;
    public Long maxInvestAmount;
    public Float minCommission;
    public Float maxCommission;
    public int level;
    public Long minBackAmount;
    public String backClause;
    public Integer dealsYr;

    public boolean nameVerified;
    public boolean leader;
    public String phone;
    public int credit;
    public Const.InvestorApply investorApply;

    public String wechat;
    public String linkedin;
    public int founder;
    public boolean nearby;
    public String relation;

    public String idCardPic;
    public String nameCardPic;

    public com.solnovio.financing.model.Tag residence;
    public Const.Gender gender;
    public Long createdAt;
    public String homepage;

    public List<User>     leaders;
    public List<EntityView> followings;
    public List<User>     backers;
    public List<EntityView> expRequires;
    public List<User>     followers;
    public List<User>     reviews;
    public List<Startup>   intros;
    public List<Startup>   leadings;
    public UserStatistic statistic;
    public List<Education> colleges;
    public List<com.solnovio.financing.model.Tag> tags;
    public List<Const.StartupStage> stageRequires;
    public List<Role> roles;

    public Integer mutualCount;
    public List<User> mutuals;
    public Role currentRole;

    public boolean refered;

    public Const.EntityType model = Const.EntityType.User;

    /**
     * Returns currentRole when set, else the first role flagged current, else null. The scan
     * result is not stored back into currentRole, so each call scans again.
     */
    public Role getCurrentRole() {

        if (this.currentRole != null) return this.currentRole;
        else if (this.roles != null && this.roles.size() != 0) {
            for (Role role : this.roles) {
                if (role.current) return role;
            }
        }
        return null;
    }
    /**
     * Compares with ==, which for enum constants matches equals. When roles is non-empty but
     * nothing matches, the result is an empty list.
     */
    public List<Role> getRoleByType(Const.RoleType type) {
        List<Role> ret = null;
        if (roles != null && roles.size() != 0) {
            ret = new ArrayList<>();
            for (Role r : roles)
                if (r.role == type)
                    ret.add(r);
        }
        return ret;
    }
    /**
     * followings mixes entity kinds, and this keeps the Startup instances in order. A followings
     * list holding only users gives an empty list, not null.
     */
    public List<Startup> getFollowingStartups() {
        List<Startup> ret = null;
        if (followings != null && followings.size() != 0) {
            ret = new ArrayList<>();
            for (EntityView e : followings) {
                if (e instanceof Startup) ret.add((Startup)e);
            }
        }
        return ret;
    }
}
