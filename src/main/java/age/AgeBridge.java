package age;

import com.common.route.age.AgeOptionListener;
import com.common.route.age.AgeProvider;

import router.ServiceLocator;

/**
 * Reaches the age gate registered with the service locator.
 */
public class AgeBridge {
    public static void setAgeOptionListener(AgeOptionListener listener) {
        AgeProvider provider = ServiceLocator.getInstance().getService(AgeProvider.class);
        if (provider != null) {
            provider.setAgeOptionListener(listener);
        }
    }
}
