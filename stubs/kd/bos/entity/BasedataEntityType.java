package kd.bos.entity;

import java.util.Collection;

/**
 * Stand-in for the platform's entity metadata: the entity's name.
 */
public class BasedataEntityType {

    private final String name;

    public BasedataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BasedataEntityType getSubEntityType(Collection<String> properties) {
        return new BasedataEntityType(name);
    }
}
