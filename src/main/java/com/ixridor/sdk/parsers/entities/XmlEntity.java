package com.ixridor.sdk.parsers.entities;

/**
 * Placeholder XmlParser keeps for an element that no class or property matched, holding its tag
 * name.
 */
public class XmlEntity {
    private final String name;

    public XmlEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
