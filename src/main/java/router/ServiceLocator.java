/*
 * Keeps one process-wide registry that maps an interface Class to its implementations, in
 * registration order. register appends a provider unless an equal one is already listed.
 * getProvider and getService return the first one registered, or null, and getProviders returns a
 * typed copy of all of them. register, getProvider and getProviders synchronize on the single
 * instance.
 */
package router;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务定位：按接口登记实现，按接口取出。
 */
public class ServiceLocator {

    private static final ServiceLocator instance = new ServiceLocator();

    private final Map<Class<?>, List<Object>> providers = new LinkedHashMap<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    public synchronized <T> void register(Class<T> type, T provider) {
        List<Object> list = providers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            providers.put(type, list);
        }
        // Duplicates are found with equals, so registering the same object twice keeps one entry.
        if (!list.contains(provider)) {
            list.add(provider);
        }
    }

    public synchronized <T> T getProvider(Class<T> type) {
        List<Object> list = providers.get(type);
        // type.cast checks the stored object against the requested class.
        return list == null || list.isEmpty() ? null : type.cast(list.get(0));
    }

    public <T> T getService(Class<T> type) {
        return getProvider(type);
    }

    public synchronized <T> List<T> getProviders(Class<T> type) {
        List<T> out = new ArrayList<>();
        List<Object> list = providers.get(type);
        if (list != null) {
            for (Object o : list) {
                out.add(type.cast(o));
            }
        }
        return out;
    }
}
