/*
 * Holds one service's number, name, llmType and instance rows as loaded by ServiceDao; the fields
 * are set once in the constructor.
 */
package kd.ai.aicc.core.domain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 算法服务, with its aicc_instance rows
 */
public class Service {

    private final String number;
    private final String name;
    private final String llmType;
    /**
     * The list is kept as passed, in query order; its first row is the one LocalClient calls.
     */
    private final List<DynamicObject> instances;

    public Service(String number, String name, String llmType, List<DynamicObject> instances) {
        this.number = number;
        this.name = name;
        this.llmType = llmType;
        this.instances = instances;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getLlmType() {
        return llmType;
    }

    public List<DynamicObject> getInstances() {
        return instances;
    }
}
