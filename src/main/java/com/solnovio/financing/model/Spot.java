/*
 * Plain data record of a note attached to an entity, with its spot type, a related entity, an
 * audit state and an update time.
 */
package com.solnovio.financing.model;

public class Spot {
    public Long        id;
    public String      note;
    public Long        entityId;
    public Const.SpotType    type;
    public Const.EntityType  relType;
    public Long        relId;
    public Const.Audit       audit;
    public Long        updatedAt;
}
