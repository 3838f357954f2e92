/*
 * Combines one or two Entity records into a single named body; when a second entity is given, the
 * pair is marked shared. The entity with the lower list order becomes the parent, and the parent
 * supplies the list order and the IntelliChem and IntelliChlor entities. The display name joins
 * both names with " / ". Equality and hashing depend on the parent alone.
 */
package com.garvovex.nextgen.application.model;

import com.garvovex.nextgen.data.model.Entity;

public class BodyOfWater {
    private Entity parent;
    private Entity child;
    private String name;
    private Entity intellichem;
    private Entity intellichlor;
    private Integer listOrder;
    private boolean shared;

    /**
     * A null parent returns early, leaving every field null and shared false.
     */
    public BodyOfWater(Entity parent, Entity child) {
        //return if no parent
        if (parent == null) return;
        //if no child set name and parent
        if (child == null) {
            shared = false;
            this.parent = parent;
            this.name = parent.getName();
        } else {
            //if there is a child, then set shared to true
            this.shared = true;
            //order child and parent
            if (parent.getListOrder() < child.getListOrder()) {
                this.parent = parent;
                this.child = child;
            } else {
                this.parent = child;
                this.child = parent;
            }
            //set name to parent/child
            this.name = this.parent.getName() + " / " + this.child.getName();
        }
        //set or assign intelliChem, intellichlor, and listOrder from parent
        this.intellichem = this.parent.getIntelliChem();
        this.intellichlor = this.parent.getIntelliChlor();
        this.listOrder = this.parent.getListOrder();
    }

    public Entity getParent() {
        return parent;
    }

    public Entity getChild() {
        return child;
    }

    public Integer getListOrder() {
        return listOrder;
    }

    public Entity getIntellichem() {
        return intellichem;
    }

    public Entity getIntellichlor() {
        return intellichlor;
    }

    public String getName() {
        return name;
    }

    public Boolean containsBody(String bodyID) {
        boolean isParent = getParent().getObjectName().equals(bodyID);
        // Matches bodyID against the parent's object name first, then the child's if there is a
        // child.
        return isParent || (getChild() != null && getChild().getObjectName().equals(bodyID));
    }

    public boolean isShared() {
        return shared;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BodyOfWater that = (BodyOfWater) o;

        // Only parent is compared, so two bodies with the same parent but different children are
        // equal, consistent with hashCode.
        return !(parent != null ? !parent.equals(that.parent) : that.parent != null);

    }

    @Override
    public int hashCode() {
        return parent != null ? parent.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getName();
    }

}
