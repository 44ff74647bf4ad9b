/*
 * Gson parses this recursively: each children entry is another LocationInfo, so one answer yields
 * the whole tree. The boxed Long ids stay null when missing.
 */
package com.galrodor.lbs.indoorpositioning.api.model;

import java.util.List;

/**
 * A location with its map files, holding its child locations.
 */
public class LocationInfo {
    private Long id;
    private Long parentId;
    private String name;
    private String map2D;
    private String map3D;
    private List<LocationInfo> children;

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getMap2D() {
        return map2D;
    }

    public String getMap3D() {
        return map3D;
    }

    public List<LocationInfo> getChildren() {
        return children;
    }
}
