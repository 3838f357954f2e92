package com.garvovex.nextgen.presentation.adapter;

import com.garvovex.nextgen.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of controller objects of one {@link EntityBucketType}: one dashboard row or one tab.
 * Plain fields only, so it travels between screens as Gson JSON.
 */
public class EntityBucket {

    private EntityBucketType entityBucketType;
    private List<Entity> entities = new ArrayList<>();

    public EntityBucket() {
    }

    public EntityBucket(EntityBucketType entityBucketType) {
        this.entityBucketType = entityBucketType;
    }

    public EntityBucketType getEntityBucketType() {
        return entityBucketType;
    }

    public void addEntity(Entity entity) {
        getEntities().add(entity);
    }

    /**
     * The live list; callers may add to it.
     */
    public List<Entity> getEntities() {
        if (entities == null) {
            entities = new ArrayList<>();
        }
        return entities;
    }

    /**
     * Returns null when the bucket is empty.
     */
    public Entity getFirstEntity() {
        return getEntities().isEmpty() ? null : entities.get(0);
    }

    /**
     * The spa body grouped behind the first body, or null when there is none.
     */
    public Entity getSpaEntity() {
        for (int i = 1; i < getEntities().size(); i++) {
            if (Entity.isSpa(entities.get(i))) {
                return entities.get(i);
            }
        }
        return null;
    }
}
