/*
 * Task states whose stored string value equals the constant's name, e.g. RUNNING gives "RUNNING".
 */
package kd.ai.aicc.core;

/**
 * 任务状态
 */
public enum TaskStatusEnum {
    CREATE("CREATE"), RUNNING("RUNNING"), SUCCESS("SUCCESS"), FAIL("FAIL");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
