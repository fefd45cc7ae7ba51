package event;

/**
 * APM 事件的类型：日志文件名里的类型名、上报的业务类型与崩溃类型（0 Java 崩溃，1 捕获的 Java 异常，
 * 2 Native 崩溃，3 U3D 异常，4 ANR，-1 非异常）
 */
public enum EventType2 {
    CRASH_JAVA("javacrash", "crash", 0),
    OOM("oom", "crash", 0),
    EXCEPTION_JAVA("javaerror", "error", 1),
    CRASH_NATIVE("nativecrash", "crash", 2),
    ERROR_U3D("u3derror", "error", 3),
    ANR("anr", "anr", 4),
    BIG_IMAGE("bigimage", "performance", -1);

    public final String typeName;
    public final String businessType;
    public final int crashType;

    EventType2(String typeName, String businessType, int crashType) {
        this.typeName = typeName;
        this.businessType = businessType;
        this.crashType = crashType;
    }
}
