/*
 * A lazily created singleton that forwards payment events to the gravity engine provider, in
 * either a short or a detailed form.
 */
package sdk.bridge;

import com.common.route.ge.GravityEngineProvider;

import router.ServiceLocator;

public class GravityEngineBridge {
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile GravityEngineBridge mInstance;
    /**
     * This field is static but set in the constructor, so the provider is looked up only once. A
     * null result stays null for the life of the class.
     */
    private static GravityEngineProvider provider;

    private GravityEngineBridge() {
        provider = ServiceLocator.getInstance().getProvider(GravityEngineProvider.class);
    }

    public static GravityEngineBridge getInstance() {
        if (mInstance == null) {
            synchronized (GravityEngineBridge.class) {
                // The second check inside the lock stops two threads from each building an
                // instance.
                if (mInstance == null) {
                    mInstance = new GravityEngineBridge();
                }
            }
        }
        return mInstance;
    }

    public void reportPayEvent(int price, String currencyType, String orderId,
                               String amount, String itemId) {
        if (provider != null) {
            provider.onPayEvent(price, currencyType, orderId, amount, itemId);
        }
    }

    public void reportPayEventDetailed(int price, String currencyType, String orderId,
                                       String amount, String itemId, int quantity,
                                       String description, String paymentProcedure){
        if (provider != null) {
            provider.onPayEvent(price, currencyType, orderId, amount, itemId,
                    quantity, description, paymentProcedure);
        }
    }
}
