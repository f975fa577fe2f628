/*
 * A node of a choice tree. Each node stores its parent, and a parent lists its children through
 * addChild or setChildren. Creating a node with a parent does not add it to that parent's
 * children, so callers must link both ways themselves. toString returns the name, which is the
 * text an ArrayAdapter list shows.
 */
package org.hisp.dhis.client.sdk.ui.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a choice tree: an id and a name, an optional description and hint, a parent and
 * children.
 */
public class Picker {

    private final String id;
    private final String name;
    private final Picker parent;
    private String description = "";
    private String hint = "";
    /**
     * setChildren keeps the given list object itself, so later changes to that list show through
     * getChildren.
     */
    private List<Picker> children = new ArrayList<>();

    private Picker(String id, String name, Picker parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    /** A root: its id and name are the given text. */
    public static Picker create(String name) {
        return new Picker(name, name, null);
    }

    public static Picker create(String id, String name, Picker parent) {
        return new Picker(id, name, parent);
    }

    public boolean addChild(Picker child) {
        return children.add(child);
    }

    public List<Picker> getChildren() {
        return children;
    }

    public void setChildren(List<Picker> children) {
        this.children = children;
    }

    public Picker getParent() {
        return parent;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Null is stored as "" so readers never receive null; setHint does the same.
        this.description = description == null ? "" : description;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
    }

    @Override
    public String toString() {
        return name;
    }
}
