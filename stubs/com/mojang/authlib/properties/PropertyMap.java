// Stand-in for Mojang authlib's PropertyMap: several properties under one name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PropertyMap {
    private final Map<String, List<Property>> map = new ConcurrentHashMap<>();

    public Collection<Property> get(String name) {
        // Returns a copy, so adding to the result leaves the map unchanged. authlib's PropertyMap
        // is a Guava multimap whose get returns a live view.
        return new ArrayList<>(map.getOrDefault(name, List.of()));
    }

    public boolean put(String name, Property property) {
        return map.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(property);
    }
}
